/*
 * Carries out the middle step of loading money onto the card, after the load button has read it.
 * It sends the bytes from getCardMacData as hex to the server and keeps the returned value in the
 * shared one-slot array. It then writes that value to the card on the UI thread. A write result of
 * zero or more passes to ReportLoadResultTask, which closes the waiting dialog; a negative result
 * or any error closes it here.
 */
package cn.net.allario.android.activity.fee.frag;

import android.os.AsyncTask;
import android.util.Log;

import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.account.NfcCardReader;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

final class WriteCardTask extends AsyncTask<Void, Void, String> {

    @Override
    protected final String doInBackground(Void... params) {
        return writeCard();
    }

    /**
     * Returns an empty string on success. Otherwise it returns the reader's error text, then the
     * server's info, then the fixed fallback, which also covers a null response and exceptions.
     */
    private String writeCard() {
        try {
            FepRecvData data = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.13", "/open/icSaveReqest",
                    StringUtils.bytesToHexString(NfcCardReader.Holder.getInstance().nfcHelper.getCardMacData(), ""));
            if (data != null) {
                if (data.getResult() == 1) {
                    ss[0] = data.getBase().getString("rv");
                    return "";
                } else {
                    String errInfo = NfcCardReader.Holder.getInstance().nfcHelper.getErrInfo();
                    if (StringUtils.isEmpty(errInfo)) {
                        errInfo = data.getInfo();
                        if (StringUtils.isNotEmpty(errInfo)) {
                            return errInfo;
                        }
                    } else {
                        return errInfo;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("WriteCardTask", "writeCard failed", ex);
        }
        return "执行圈存校验操作失败!";
    }

    @Override
    protected final void onPostExecute(String errInfo) {
        if (StringUtils.isEmpty(errInfo)) {
            // The dialog stays open on this path because the report task that follows dismisses
            // it.
            int result = NfcCardReader.Holder.getInstance().nfcHelper.LoadCard_Write(ss[0]);
            if (result < 0) {
                frag.dismissWaitingDialog();
                frag.baseActivity.showToast(NfcCardReader.Holder.getInstance().nfcHelper.getErrInfo());
            } else {
                ReportLoadResultTask task = new ReportLoadResultTask(frag, result);
                task.execute();
            }
        } else {
            frag.dismissWaitingDialog();
            frag.baseActivity.showToast(errInfo);
        }
    }

    final String[] ss;
    final WalletLoadFrag frag;

    WriteCardTask(WalletLoadFrag walletLoadFrag, String[] results) {
        frag = walletLoadFrag;
        ss = results;
    }


}
