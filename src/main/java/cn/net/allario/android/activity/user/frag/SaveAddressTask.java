/*
 * Submits the new mailing address through AccountManager.updateAddress on a background thread,
 * then on the UI thread either redraws the address row or shows a tip built from the StateValue
 * the background step produced.
 */
package cn.net.allario.android.activity.user.frag;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.result.StateValue;

/**
 * 设置寄送地址
 *
 */
final class SaveAddressTask extends AsyncTask {

    final PersonFrag frag;
    final String value;

    SaveAddressTask(PersonFrag frag, String value) {
        super();
        this.frag = frag;
        this.value = value;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
        return this.saveAddress();
    }


    @Override
    protected final void onPostExecute(Object o) {
        StateValue result = (StateValue) o;
        // On success the row is redrawn from userInfo.accountSecurity.address, not from the value
        // that was submitted.
        if (result.empty) {
            this.frag.setRowText(this.frag.crAccountAddr, this.frag.userInfo.accountSecurity.address);
        } else {
            this.frag.baseActivity.showPayResultTip(result);
        }
    }


    private StateValue saveAddress() {
        StateValue value = new StateValue("");
        try {
            // A return of 0 swaps in AccountManager's resultMessage, any other return keeps the
            // initial StateValue, and an exception sets 设置执行失败 on it.
            if (AccountManager.getInstance().updateAddress(this.value) == 0) {
                value = AccountManager.getInstance().resultMessage;
            }
        } catch (Exception ex) {
            value.setValue("设置执行失败");
        }

        return value;
    }
}
