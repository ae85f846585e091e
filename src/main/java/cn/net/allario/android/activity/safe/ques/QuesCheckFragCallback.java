/*
 * Handles the question-check fragment in SafeQuesSetActivity: a plain message is toasted and
 * returns to manage, while "ok" picks the next step from the activity's bussMode.
 */
package cn.net.allario.android.activity.safe.ques;

import cn.net.allario.android.activity.base.FragmentCallback;

import java.util.HashMap;

final class QuesCheckFragCallback
  implements FragmentCallback
{
  final SafeQuesSetActivity activity;

  QuesCheckFragCallback(SafeQuesSetActivity activity)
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
    if ("ok".equals(actionName))
    {
      // "switch_ok" returns to manage, "reset" opens the SMS check with checked true, and "close"
      // turns the manage fragment's switch off; any other mode does nothing.
      switch (activity.bussMode) {
      case "switch_ok": 
        activity.showManageFrag();
        break;
      case "reset": 
        SafeQuesSetActivity.showSmsCheck(activity, true);
        break;
      case "close": 
        activity.quesManageFrag.toggleSwitch(false);
        break;
      default:
        break;
      }
    }
  }
}
