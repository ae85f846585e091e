/*
 * Submits the new ID number through AccountManager.updateIdCard on a background thread, then on
 * the UI thread either redraws the ID row or shows a tip built from the StateValue the background
 * step produced.
 */
package cn.net.allario.android.activity.user.frag;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.result.StateValue;

/**
 * 设置身份证
 *
 */
final class SaveIdCardTask extends AsyncTask {

    final PersonFrag frag;
    final String value;

    SaveIdCardTask(PersonFrag frag, String value) {
        super();
        this.frag = frag;
        this.value = value;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
        return this.saveIdCard();
    }


    @Override
    protected final void onPostExecute(Object o) {
        StateValue result = (StateValue) o;
        // On success the row shows userInfo.accountSecurity.certCode as stored, without the
        // 18-character masking refreshInfo applies.
        if (result.empty) {
            this.frag.setRowText(this.frag.crAccountCredentialsId, this.frag.userInfo.accountSecurity.certCode);
        } else {
            this.frag.baseActivity.showPayResultTip(result);
        }
    }


    private StateValue saveIdCard() {
        StateValue value = new StateValue("");
        try {
            // A return of 0 swaps in AccountManager's resultMessage, any other return keeps the
            // initial StateValue, and an exception sets 设置执行失败 on it.
            if (AccountManager.getInstance().updateIdCard(this.value) == 0) {
                value = AccountManager.getInstance().resultMessage;
            }
        } catch (Exception ex) {
            value.setValue("设置执行失败");
        }

        return value;
    }
}
