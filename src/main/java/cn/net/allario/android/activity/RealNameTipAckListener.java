/*
 * Handles the tip dialog's first button: when online, it starts RealNameCheckTask, which finishes
 * CardRealNameTip; when offline, ensureNetwork queues CheckNetwork instead.
 */
package cn.net.allario.android.activity;

import android.content.DialogInterface;

final class RealNameTipAckListener
        implements DialogInterface.OnClickListener {

    final IndexActivity activity;

    RealNameTipAckListener(IndexActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.activity.ensureNetwork()) {
            RealNameCheckTask checkTask = new RealNameCheckTask(
                    this.activity);
            checkTask.execute();
        }
    }
}
