/*
 * Handles the tip dialog's second button: it finishes the CardRealNameTip step directly, without
 * contacting the server, so the startup queue can move on.
 */
package cn.net.allario.android.activity;

import android.content.DialogInterface;

final class RealNameTipDismissListener
        implements DialogInterface.OnClickListener {

    final IndexActivity activity;
    final String taskTag;

    RealNameTipDismissListener(IndexActivity activity, String eventId) {
        this.activity = activity;
        this.taskTag = eventId;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finishEventTask(taskTag);
    }
}
