/*
 * Sends the real-name tip reply in the background after the user acknowledges the tip.
 * onPostExecute finishes CardRealNameTip whatever the reply was, so the step ends whether it
 * succeeded, failed or threw.
 */
package cn.net.allario.android.activity;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountManager;

final class RealNameCheckTask extends AsyncTask {
    final IndexActivity activity;

    RealNameCheckTask(IndexActivity activity) {
        this.activity = activity;
    }

    protected final Object doInBackground(Object[] params) {
        return queryRealNameState();
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.activity.finishEventTask("CardRealNameTip");
    }

    /**
     * Gives 1 when the reply succeeds and 0 on failure or exception.
     */
    private static Integer queryRealNameState() {
        int result = 0;
        try {
            boolean x = AccountManager.getInstance()
                    .replyRealNameTip();
            if (x) {
                result = 1;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
