/*
 * Passed to handlePayResult by the SafeQues step. It opens the set-question screen when
 * checkSecurityQuestion returned 1 and the check screen for any other positive code, passing the
 * step id as the "event_type" extra. The step stays open until IndexActivity receives a "SafeQues"
 * event with value "finish".
 */
package cn.net.allario.android.activity;

import android.content.Intent;

import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.activity.safe.ques.CheckSafeQuesWhenLoginActivity;
import cn.net.allario.android.activity.safe.ques.SetSafeQuesWhenLoginActivity;

final class SafeQuesCallback implements
        StringCallback {

    final IndexActivity activity;

    /**
     * The positive code from checkSecurityQuestion; only 1 picks the set screen.
     */
    final int mode;
    final String taskTag;

    SafeQuesCallback(IndexActivity activity, int mode, String eventId) {
        this.activity = activity;
        this.mode = mode;
        this.taskTag = eventId;
    }

    @Override
    public final void onResult(String errmsg) {
        // 操作
        if (this.mode == 1) {
            Intent intent = new Intent(this.activity,
                    SetSafeQuesWhenLoginActivity.class);
            intent.putExtra("event_type", this.taskTag);
            this.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(this.activity,
                    CheckSafeQuesWhenLoginActivity.class);
            intent.putExtra("event_type", this.taskTag);
            this.activity.startActivity(intent);
        }
    }
}
