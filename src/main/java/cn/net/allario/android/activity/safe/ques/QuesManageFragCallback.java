/*
 * Handles the manage fragment in SafeQuesSetActivity, setting the activity's title and bussMode
 * before routing onward. A plain message is toasted and closes the activity. "ques" takes title
 * and buss_mode from the params; "reset" prepares a verify record to choose between the SMS check
 * and the question check, and other modes go straight to setup. "close" goes to the question
 * check.
 */
package cn.net.allario.android.activity.safe.ques;

import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.base.FragmentCallback;

import java.util.HashMap;

final class QuesManageFragCallback
  implements FragmentCallback
{
  final SafeQuesSetActivity activity;

  QuesManageFragCallback(SafeQuesSetActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onMessage(String message)
  {
    activity.showToast(message);
    activity.finish();
  }
  
  @Override
  public void onMessage(String actionName, HashMap<String, Object> actionParams)
  {
    switch (actionName) {
    case "ques": 
      if (actionParams != null)
      {
        activity.title = ((String)actionParams.get("title"));
        activity.bussMode = ((String)actionParams.get("buss_mode"));
        // Example: with buss_mode "reset", a record whose canResend() is true shows the SMS check
        // unchecked, false shows the question check, and a null record shows the manager's
        // message. Each break leaves the switch, so showSetFrag runs only for non-reset modes.
        if ("reset".equals(activity.bussMode))
        {
          try
          {
            activity.questionSet = SecurityManager.InstanceHolder.getInstance().prepareVerifyRecord("7", "1");
            if (activity.questionSet == null)
            {
              activity.showToast(SecurityManager.InstanceHolder.getInstance().message);
              break;
            }
            if (activity.questionSet.canResend())
            {
              SafeQuesSetActivity.showSmsCheck(activity, false);
              break;
            }
            SafeQuesSetActivity.showCheckFrag(activity);
            break;
          }
          catch (Exception e)
          {
            break;
          }
        }
        SafeQuesSetActivity.showSetFrag(activity);
      }
      break;
    case "close": 
      activity.title = "停用安全问题";
      activity.bussMode = "close";
      SafeQuesSetActivity.showCheckFrag(activity);
      break;
    default:
      break;
    }
  }
}
