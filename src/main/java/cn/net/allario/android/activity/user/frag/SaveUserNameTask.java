/*
 * Submits the new real name through AccountManager.updateRealName on a background thread, then on
 * the UI thread either redraws the real-name row or shows a tip built from the StateValue the
 * background step produced.
 */
package cn.net.allario.android.activity.user.frag;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.result.StateValue;

/**
 * 设置真实姓名
 *
 */
final class SaveUserNameTask extends AsyncTask {

    final PersonFrag frag;
    final String value;

    SaveUserNameTask(PersonFrag frag, String value) {
        super();
        this.frag = frag;
        this.value = value;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
        return this.saveUserName();
    }


    @Override
    protected final void onPostExecute(Object o) {
        StateValue result = (StateValue) o;
        try {
            // Passes realName to setRowText as stored, without the first-character masking
            // refreshInfo applies; exceptions here are caught and ignored.
            if (result.empty) {
                this.frag.setRowText(this.frag.crAccountUname, this.frag.userInfo.accountSecurity.realName);
            } else {
                this.frag.baseActivity.showPayResultTip(result);
            }
        } catch (Exception ex) {

        }
    }


    private StateValue saveUserName() {
        StateValue value = new StateValue("");
        try {
            // A return of 0 swaps in AccountManager's resultMessage, any other return keeps the
            // initial StateValue, and an exception sets 设置执行失败 on it.
            if (AccountManager.getInstance().updateRealName(this.value) == 0) {
                value = AccountManager.getInstance().resultMessage;
            }
        } catch (Exception ex) {
            value.setValue("设置执行失败");
        }

        return value;
    }
}
