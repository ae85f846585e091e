/*
 * Handles the result fragment: a plain message is toasted and SafeQuesSetActivity returns to the
 * manage fragment; action messages are ignored.
 */
package cn.net.allario.android.activity.safe.ques;

import cn.net.allario.android.activity.base.FragmentCallback;

import java.util.HashMap;

final class SafeResultFragCallback
  implements FragmentCallback
{
  final SafeQuesSetActivity activity;

  SafeResultFragCallback(SafeQuesSetActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onMessage(String message)
  {
    activity.showToast(message);
    activity.showManageFrag();
  }
  
  @Override
  public void onMessage(String actionName, HashMap<String, Object> actionParams) {}
}
