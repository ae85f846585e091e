/*
 * Reports the outcome of a card write to the server, then rereads the card and redraws the
 * fragment. WriteCardTask starts it with the write result. doInBackground sends the reader's load
 * data as hex and returns an empty string on success or an error message. onPostExecute closes the
 * waiting dialog, which has stayed open since the load button was pressed.
 */
package cn.net.allario.android.activity.fee.frag;

import android.os.AsyncTask;
import android.util.Log;

import cn.hy.android.sdk.jft.nfc.JxNcCardData;
import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.account.NfcCardReader;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

final class ReportLoadResultTask extends AsyncTask<Void, Void, String> {

    @Override
    protected final String doInBackground(Void... params) {
        return reportLoadResult();
    }

    /**
     * Errors are chosen in the same order as in the other card tasks: the reader's error text
     * first, then the server's info. The fixed fallback covers a null response, empty messages and
     * any exception.
     */
    private static String reportLoadResult() {
        try {
            FepRecvData data = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.14", "/open/icSaveResultNotify",
                    StringUtils.bytesToHexString(NfcCardReader.Holder.getInstance().nfcHelper.getCardLoadData(), ""));
            if (data != null) {
                if (data.getResult() == 1) {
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
            Log.e("ReportLoadResultTask", "report load result failed", ex);
        }
        return "上报圈存结果执行失败!";
    }

    @Override
    protected final void onPostExecute(String errInfo) {
        frag.dismissWaitingDialog();
        if (StringUtils.isEmpty(errInfo)) {
            // The report is sent even when the write result is 0. Only after the server accepts it
            // does a 0 show the write-failed toast.
            if (result == 0) {
                frag.baseActivity.showToast("圈存写卡失败!");
            } else {
                // A fresh card read must succeed and yield card data before refreshCard redraws
                // the screen and queries the pending load again.
                if (NfcCardReader.Holder.getInstance().nfcHelper.QueryCpuBaseInfo(3)) {
                    JxNcCardData data = NfcCardReader.Holder.getInstance().nfcHelper.getJxNcCardData();
                    if (data != null) {
                        frag.refreshCard();
                    } else {
                        frag.baseActivity.showToast("查询卡数据失败。请重新挥卡。");
                    }
                } else {
                    frag.baseActivity.showToast("查询卡失败:" + NfcCardReader.Holder.getInstance().nfcHelper.getErrInfo());
                }
            }
        } else {
            frag.baseActivity.showToast(errInfo);
        }
    }

    final WalletLoadFrag frag;
    private final int result;

    ReportLoadResultTask(WalletLoadFrag walletLoadFrag, int writeResult) {
        frag = walletLoadFrag;
        result = writeResult;
    }

}
