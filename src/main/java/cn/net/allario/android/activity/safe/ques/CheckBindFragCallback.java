/*
 * Routes the SMS-check fragment's messages back into SafeQuesSetActivity: a plain message is
 * toasted and returns to the manage fragment, "ok" moves on to the question-setup step, and "prev"
 * goes back to manage.
 */
package cn.net.allario.android.activity.safe.ques;

import cn.net.allario.android.activity.base.FragmentCallback;

import java.util.HashMap;

final class CheckBindFragCallback
  implements FragmentCallback
{
  final SafeQuesSetActivity activity;

  CheckBindFragCallback(SafeQuesSetActivity activity)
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
  public void onMessage(String actionName, HashMap<String, Object> actionParams)
  {
    switch (actionName)
    {
    case "ok": 
      SafeQuesSetActivity.showSetFrag(activity);
      break;
    case "prev": 
      activity.showManageFrag();
      break;
    default:
      break;
    }
  }
}
