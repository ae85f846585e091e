/*
 * Submits the new postcode through AccountManager.updatePostCode on a background thread, then on
 * the UI thread either redraws the postcode row or shows a tip built from the StateValue the
 * background step produced.
 */
package cn.net.allario.android.activity.user.frag;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.result.StateValue;

/**
 * 设置邮政编码
 *
 */
final class SavePostcodeTask extends AsyncTask {

    final PersonFrag frag;
    final String value;

    SavePostcodeTask(PersonFrag frag, String value) {
        super();
        this.frag = frag;
        this.value = value;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
        return this.savePostcode();
    }


    @Override
    protected final void onPostExecute(Object o) {
        StateValue result = (StateValue) o;
        // On success the row is redrawn from userInfo.accountSecurity.postCode rather than from
        // the value that was submitted.
        if (result.empty) {
            this.frag.setRowText(this.frag.crAccountPostcode, this.frag.userInfo.accountSecurity.postCode);
        } else {
            this.frag.baseActivity.showPayResultTip(result);
        }
    }

    private StateValue savePostcode() {
        StateValue value = new StateValue("");
        try {
            // A return of 0 swaps in AccountManager's resultMessage, any other return keeps the
            // initial StateValue, and an exception sets 设置执行失败 on it.
            if (AccountManager.getInstance().updatePostCode(this.value) == 0) {
                value = AccountManager.getInstance().resultMessage;
            }
        } catch (Exception ex) {
            value.setValue("设置执行失败");
        }

        return value;
    }
}
