/*
 * Fetches the pending load amounts for the card in the NFC reader and shows them in a
 * WalletLoadFrag. refreshCard reads the card and then starts this task. doInBackground sends the
 * reader's query bytes as hex to the server and puts the returned value in the shared one-slot
 * array. onPostExecute, on the UI thread, hands that value back to the reader and fills in the
 * amounts, the card tail and the action buttons.
 */
package cn.net.allario.android.activity.fee.frag;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cn.hy.android.sdk.jft.nfc.JxNcCardData;
import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.account.NfcCardReader;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

final class QueryLoadInfoTask extends AsyncTask<Void, Void, String> {
    @Override
    protected final String doInBackground(Void... params) {
        return queryLoadInfo();
    }

    /**
     * A non-empty return is an error message. When the server reports failure, the reader's own
     * error text comes first, then the server's info. A null response, two empty messages or any
     * exception fall through to the fixed fallback message at the end.
     */
    private String queryLoadInfo() {
        try {
            FepRecvData data = ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.12", "/open/icAmountQuery",
                    StringUtils.bytesToHexString(NfcCardReader.Holder.getInstance().nfcHelper.getCardQueryData(), ""));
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
            Log.e("QueryLoadInfoTask", "query load info failed", ex);
        }
        return "执行查询待圈存信息失败！";
    }

    @Override
    protected final void onPostExecute(String errInfo) {
        frag.dismissWaitingDialog();
        if (StringUtils.isEmpty(errInfo)) {
            // The server value goes back to the reader before getJxNcCardData is read. A false
            // result shows the reader's error text and nothing else.
            if (NfcCardReader.Holder.getInstance().nfcHelper.QueryLoadInfo_Result(ss[0])) {
                JxNcCardData data = NfcCardReader.Holder.getInstance().nfcHelper.getJxNcCardData();
                if (data != null) {
                    // Amounts are kept in hundredths: needLoad 12345 is shown as 123.45 followed
                    // by the currency suffix.
                    frag.tvWalletLoad1.setText(StringUtils.formatNumber((double) data.needLoad / 100, "0.00"));
                    frag.tvWalletLoad1.append("元");
                    frag.tvWalletLoad2.setText(StringUtils.formatNumber((double) data.canLoad / 100, "0.00"));
                    frag.tvWalletLoad2.append("元");
                    frag.lytLoad1.setVisibility(View.VISIBLE);
                    frag.lytLoad2.setVisibility(View.VISIBLE);

                    frag.magicNo = data.magicNo;
                    if (StringUtils.isNotEmpty(frag.magicNo)) {
                        // Only a 19-character number gets a tail; substring(9) keeps its last 10
                        // characters.
                        if (frag.magicNo.length() == 19) {
                            frag.tvCardTailer.setText(frag.magicNo.substring(9));
                            frag.lytCardNo.setVisibility(View.VISIBLE);
                        }
                    }

                    if (data.canLoad > 0) {
                        frag.btnLoad.setVisibility(View.VISIBLE);
                    }

                    // Worked case: needLoad 5000 plus balance 90000 gives 95000, which is under
                    // 100000, so the recharge button appears. A sum of exactly 100000 keeps it
                    // hidden.
                    int money = data.needLoad + data.balance;
                    if (money < 100000) {
                        frag.btnGoRecharge.setVisibility(View.VISIBLE);
                    }

                    // refreshCard sets both buttons INVISIBLE before it starts this task, so these
                    // checks see only what this result turned on.
                    if (frag.btnLoad.getVisibility() == View.VISIBLE || frag.btnGoRecharge.getVisibility() == View.VISIBLE) {
                        frag.lytCardFunction.setVisibility(View.VISIBLE);
                    }

                } else {
                    frag.baseActivity.showToast("没有查询到卡数据");
                }
            } else {
                frag.baseActivity.showToast(NfcCardReader.Holder.getInstance().nfcHelper.getErrInfo());
            }

        } else {
            frag.baseActivity.showToast(errInfo);
        }
    }

    private final WalletLoadFrag frag;
    private final String[] ss;

    QueryLoadInfoTask(WalletLoadFrag frag, String[] results) {
        this.frag = frag;
        ss = results;
    }
}
