/*
 * Submits the new login name through AccountManager.updateUserName on a background thread, then on
 * the UI thread either redraws the login-name row or shows a tip built from the StateValue the
 * background step produced.
 */
package cn.net.allario.android.activity.user.frag;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.result.StateValue;

/**
 * 设置登录名
 */
final class SaveLoginNameTask extends AsyncTask {

    final PersonFrag frag;
    final String value;

    SaveLoginNameTask(PersonFrag frag, String value) {
        super();
        this.frag = frag;
        this.value = value;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
        return this.saveLoginName();
    }


    @Override
    protected final void onPostExecute(Object o) {
        StateValue result = (StateValue) o;
        // Unlike the address, ID and postcode tasks, an exception while updating the row or
        // showing the tip is caught and ignored here.
        try {
            if (result.empty) {
                this.frag.setRowText(this.frag.crAccountLname, this.frag.userInfo.userName);
            } else {
                this.frag.baseActivity.showPayResultTip(result);
            }
        } catch (Exception ex) {

        }
    }

    private StateValue saveLoginName() {
        StateValue value = new StateValue("");
        try {
            // A return of 0 swaps in AccountManager's resultMessage, any other return keeps the
            // initial StateValue, and an exception sets 设置执行失败 on it.
            if (AccountManager.getInstance().updateUserName(this.value) == 0) {
                value = AccountManager.getInstance().resultMessage;
            }
        } catch (Exception ex) {
            value.setValue("设置执行失败");
        }

        return value;
    }
}
