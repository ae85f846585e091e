package cn.net.allario.android.activity.pay;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.PayAccounts;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.PayChannel;

import java.util.HashMap;

/**
 * Runs the payment off the UI thread using frag.payPassword, then updates the fragment with the
 * result code.
 */
final class PayModeFrag$7 extends AsyncTask {
    final PayModeFrag frag;

    PayModeFrag$7(PayModeFrag payModefrag) {
        super();
        frag = payModefrag;
    }

    protected final Object doInBackground(Object[] params) {
        int i;
        try {
            i = PayAccounts.InstanceHolder.getInstance().payWithPassword(frag.payPassword);
            // Frequent items are synced only when payWithPassword returns without throwing.
            AccountManager.getInstance().syncFrequentItems(false);
        } catch (Exception ignored) {
            // Any exception becomes -1, which falls to the default failure toast.
            return -1;
        }
        return i;
    }

    protected final void onPostExecute(Object obj) {
        Integer integer = (Integer) obj;
        try {
            // Closes the dialog opened before the task started, before any outcome is handled.
            frag.dismissWaitingDialog();
            switch (integer) {
                case 1:
                    HashMap hashmap = new HashMap();
                    if (PayAccounts.InstanceHolder.getInstance().payMethod == PayChannel.PAY_CARD_ACCOUNT) {
                        hashmap.put("mode", "card");
                        if (PayAccounts.InstanceHolder.getInstance().extraInfo.containsKey(PayChannel.PAY_CARD_ACCOUNT.code)) {
                            String s = PayAccounts.InstanceHolder.getInstance().extraInfo.get(PayChannel.PAY_CARD_ACCOUNT.code);
                            // The first "|" segment must hold at least three "-" fields. Field 2
                            // is the card balance in cents. A malformed entry throws, and the rest
                            // of this case, including the "ok" message, is skipped.
                            long cardBalance = Long.parseLong(s.split("\\|", -1)[0].split("-", -1)[2]);
                            frag.tvCardAccountBalance.setText("\u5361\u4F59\u989D");
                            frag.tvCardAccountBalance.append(StringUtils.formatNumber((double) cardBalance / 100D, "0.00") + "\u5143");
                        }
                    }
                    if (PayAccounts.InstanceHolder.getInstance().payMethod == PayChannel.PAY_REG_ACCOUNT) {
                        hashmap.put("mode", "reg");
                        if (PayAccounts.InstanceHolder.getInstance().extraInfo.containsKey(PayChannel.PAY_REG_ACCOUNT.code)) {
                            String s = PayAccounts.InstanceHolder.getInstance().extraInfo.get(PayChannel.PAY_REG_ACCOUNT.code);
                            // Field 1 of the first "|" segment is the registered account balance
                            // in cents.
                            long regBalance = Long.parseLong(s.split("\\|", -1)[0].split("-", -1)[1]);
                            frag.tvRegAccountBalance.setText("\u8D26\u6237\u4F59\u989D");
                            frag.tvRegAccountBalance.append(StringUtils.formatNumber((double) regBalance / 100D, "0.00") + "\u5143");
                        }
                    }
                    frag.dispatchMessage("ok", null);
                    break;

                case 2:
                    // Result 2 shows the hint that PayAccounts holds.
                    frag.baseActivity.showPayResultTip(PayAccounts.InstanceHolder.getInstance().hint);
                    break;

                case 3:
                    // Result 3 sends the user to the login screen.
                    frag.openActivity(LoginActivity.class);
                    break;

                default:
                    frag.baseActivity.showToast("\u652F\u4ED8\u5931\u8D25\uFF01");
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}
