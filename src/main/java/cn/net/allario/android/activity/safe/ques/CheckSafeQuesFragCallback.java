/*
 * Handles the verify fragment's messages for CheckSafeQuesWhenLoginActivity: plain messages become
 * toasts, "ok" closes the activity, and "prev" goes through the activity's back handling, which
 * asks before logging out.
 */
package cn.net.allario.android.activity.safe.ques;

import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.IndexActivityEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

final class CheckSafeQuesFragCallback
  implements FragmentCallback
{
  final CheckSafeQuesWhenLoginActivity activity;

  CheckSafeQuesFragCallback(CheckSafeQuesWhenLoginActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onMessage(String message)
  {
    activity.showToast(message);
  }
  
  @Override
  public void onMessage(String actionName, HashMap<String, Object> actionParams)
  {
    switch (actionName) {
    case "ok": 
      // An IndexActivityEvent carrying that type and "finish" is posted only when the launching
      // intent supplied a non-empty event_type extra; a null or empty value skips straight to
      // closing.
      if (StringUtils.isNotEmpty(activity.eventType)) {
        EventBus.getDefault().post(new IndexActivityEvent(activity.eventType, "finish"));
      }
      activity.finish();
      break;
    case "prev": 
      activity.onBackPressed();
      break;
    default:
      break;
    }
  }
}
