/*
 * Shows an NFC card's electronic wallet and drives loading money onto it. refreshCard fills in the
 * number, balance and transaction records from the reader's current card data, then reads load
 * info from the card and starts QueryLoadInfoTask, which adds the pending amounts and decides
 * which action buttons appear. The load button starts a chain on the same reader:
 * LoadCard_GetCardInfo, then WriteCardTask, which writes the card, then ReportLoadResultTask,
 * which rereads the card and calls refreshCard again. The recharge button passes a FeeTarget built
 * from magicNo to dispatchMessage. The fragment, the tasks and the reader singleton share magicNo
 * and the view fields.
 */
package cn.net.allario.android.activity.fee.frag;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.hy.android.sdk.jft.nfc.JxNcCardData;
import cn.net.allario.activity.R;
import cn.net.allario.android.account.NfcCardReader;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ListItemR1C2View;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.fee.model.FeeTarget;

import java.util.HashMap;

/**
 * 电子钱包圈存
 */
public class WalletLoadFrag extends BaseFragment {
    /**
     * Holds the card number from the last successful load-info query; while it is empty, the
     * recharge button does nothing. refreshCard clears it before each query so that a number from
     * an earlier card is not reused.
     */
    String magicNo = "";

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_wallet_load;
    }

    @Override
    protected final void initViews() {
        btnGoRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    if (StringUtils.isNotEmpty(magicNo)) {
                        FeeTarget item = new FeeTarget();
                        // The target is a wallet fee for this card, handed on under the key item.
                        item.feeId = FeeType.FEE_WALLET.code;
                        item.setUserId(magicNo);
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("item", item);
                        dispatchMessage("ok", data);
                    }
                } catch (Exception ex) {
                }
            }
        });

        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // The load needs the server, so no card access is tried when
                    // checkNetwork(false) fails.
                    if (baseActivity.checkNetwork(false)) {
                        showWaitingDialog("圈存操作中,请匆移卡...");
                        boolean rt = false;
                        // An exception from the reader dismisses the dialog and returns at once,
                        // so no task starts.
                        try {
                            rt = NfcCardReader.Holder.getInstance().nfcHelper.LoadCard_GetCardInfo();
                        } catch (Exception ex) {
                            dismissWaitingDialog();
                            baseActivity.showToast("请勿移动绿卡!");
                            return;
                        }

                        if (!rt) {
                            dismissWaitingDialog();
                            baseActivity.showToast(NfcCardReader.Holder.getInstance().nfcHelper.getErrInfo());
                        } else {
                            // One-slot array shared with WriteCardTask for the server value. The
                            // waiting dialog stays open until ReportLoadResultTask or an earlier
                            // failure closes it.
                            final String[] ss = new String[]{""};
                            WriteCardTask task = new WriteCardTask(WalletLoadFrag.this, ss);
                            task.execute();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
        lytRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // When useRecordMenu is false, a tap only toggles the inline list that refreshCard
                // built. Otherwise the records are shown in a popup menu instead.
                if (useRecordMenu) {
                    lytRecordContent.setVisibility(View.GONE);
                    JxNcCardData data = NfcCardReader.Holder.getInstance().nfcHelper.getJxNcCardData();
                    if (data != null) {
                        if (data.lastOperRecordNums > 0) {
                            PopupMenu menuPop = new PopupMenu(baseActivity, "电子钱包交易记录:");
                            if (data.lastOperRecords.length == 1) {
                                String s = data.lastOperRecords[0];
                                // Each record is comma-separated, and limit -1 keeps trailing
                                // empty fields. Fields 1 and 3 form the label and field 2 picks
                                // the icon: for r0,r1,扣款,r3 the label is r1, a space, and r3
                                // right-aligned in ten characters. A record whose field 2 matches
                                // neither text adds no item.
                                String[] oneRecords = s.split(",", -1);
                                s = String.format("%s %10s", oneRecords[1], oneRecords[3]);

                                if ("扣款".equals(oneRecords[2])) {
                                    menuPop.add(1, s, false).setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.del));
                                }
                                if ("充值".equals(oneRecords[2])) {
                                    menuPop.add(1, s, false).setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.add));
                                }
                            } else {
                                for (int i = 1; i <= data.lastOperRecords.length; i++) {
                                    String s = data.lastOperRecords[i - 1];
                                    String[] oneRecords = s.split(",", -1);
                                    s = String.format("%s %10s", oneRecords[1], oneRecords[3]);

                                    if ("扣款".equals(oneRecords[2])) {
                                        menuPop.add(i, s, false).setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.del));
                                    }
                                    if ("充值".equals(oneRecords[2])) {
                                        menuPop.add(i, s, false).setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.add));
                                    }
                                }
                            }
                            menuPop.show();
                        }
                    }
                } else {
                    if (lytRecordContent.getVisibility() == View.VISIBLE) {
                        lytRecordContent.setVisibility(View.GONE);
                    } else {
                        lytRecordContent.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Every card-dependent section starts hidden until refreshCard or QueryLoadInfoTask
        // reveals it.
        lytCardNo.setVisibility(View.GONE);
        lytCardFunction.setVisibility(View.GONE);
        lytLoad1.setVisibility(View.GONE);
        lytLoad2.setVisibility(View.GONE);
        lytRecordContent.setVisibility(View.GONE);
        lytCheck.setVisibility(View.GONE);
    }

    @Override
    protected final void releaseResources() {

    }

    @Override
    protected final void loadData() {

    }

    @Override
    protected final void onShow() {

    }

    @Override
    protected final void onHide() {

    }

    /**
     * Touches views and calls execute, so it runs on the UI thread, and it needs card data already
     * in the reader. It first hides every section and empties the record list so that nothing from
     * an earlier card remains. Next it fills in what the card data alone provides, then starts the
     * server query. Any exception, such as a card number shorter than eight characters or a record
     * with fewer than four fields, ends in the catch at the bottom.
     */
    public final void refreshCard() {
        try {
            lytCardNo.setVisibility(View.GONE);
            lytCardFunction.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the buttons' space. QueryLoadInfoTask relies on this
            // reset when it decides whether to show the function row.
            btnGoRecharge.setVisibility(View.INVISIBLE);
            btnLoad.setVisibility(View.INVISIBLE);

            lytLoad1.setVisibility(View.GONE);
            lytLoad2.setVisibility(View.GONE);
            vRecordSelector.setVisibility(View.GONE);
            lytRecordContent.setVisibility(View.GONE);
            lytRecordContent.removeAllViews();
            lytCheck.setVisibility(View.GONE);

            JxNcCardData data = NfcCardReader.Holder.getInstance().nfcHelper.getJxNcCardData();
            if (data == null) {
                dispatchMessage("卡数据不完整!");
                return;
            }

            magicNo = "";
            String cpuCardNoHead = "洪城一卡通";
            // cards with this prefix are shown without the brand suffix
            if (data.cardNo.substring(0, 8).equals("33000020")) {
                cpuCardNoHead = "";
            }
            // The name shows the card number after its first eight characters; for 1234567890 that
            // is 90.
            tvWalletName.setText(data.cardNo.substring(8));
            if (!cpuCardNoHead.isEmpty()) {
                tvWalletName.append("(");
                tvWalletName.append(cpuCardNoHead);
                tvWalletName.append(")");
            }

            tvWalletBalance.setText(StringUtils.formatNumber((double) data.balance / 100, "0.00"));
            tvWalletBalance.append("元");

            tvRecordNums.setText(String.valueOf(data.lastOperRecordNums));
            tvRecordNums.append("条");

            // The record selector shows for any card with records, but the inline list is built
            // only when useRecordMenu is false.
            if (data.lastOperRecordNums > 0) {
                vRecordSelector.setVisibility(View.VISIBLE);
                if (!useRecordMenu) {
                    if (data.lastOperRecords.length == 1) {
                        String s = data.lastOperRecords[0];
                        String[] oneRecords = s.split(",", -1);
                        // Each row has two lines: field 1, then field 2 with field 3 right-aligned
                        // in twelve characters.
                        s = String.format("%s\n%s %12s", oneRecords[1], oneRecords[2], oneRecords[3]);

                        ListItemR1C2View lineItem = new ListItemR1C2View(baseActivity, "1", s, 80, true, true, true);
                        lytRecordContent.addView(lineItem.getViewGroup());
                    } else {
                        for (int i = 1; i <= data.lastOperRecords.length; i++) {
                            String s = data.lastOperRecords[i - 1];
                            String[] oneRecords = s.split(",", -1);
                            s = String.format("%s\n%s %12s", oneRecords[1], oneRecords[2], oneRecords[3]);

                            // Every row except the last uses the six-argument constructor. The
                            // last row, like a lone record, uses the seven-argument one.
                            if (i < data.lastOperRecords.length) {
                                ListItemR1C2View lineItem = new ListItemR1C2View(baseActivity, String.valueOf(i), s, 80, true, false);
                                lytRecordContent.addView(lineItem.getViewGroup());
                            } else {
                                ListItemR1C2View lineItem = new ListItemR1C2View(baseActivity, String.valueOf(i), s, 80, true, true, true);
                                lytRecordContent.addView(lineItem.getViewGroup());
                            }
                        }
                    }
                }
            }
            // Without a network, the card details stay on screen but no load info is queried, so
            // the load and recharge buttons stay hidden.
            if (baseActivity.checkNetwork(false)) {
                magicNo = "";
                showWaitingDialog("查询中...");
                boolean rt = false;
                try {
                    // The card must be read here before QueryLoadInfoTask sends its query data. A
                    // failure or an exception closes the dialog and stops.
                    rt = NfcCardReader.Holder.getInstance().nfcHelper.QueryLoadInfo_GetCardInfo();
                } catch (Exception ex) {
                    dismissWaitingDialog();
                    baseActivity.showToast("查询待圈存信息失败!");
                    return;
                }

                if (!rt) {
                    dismissWaitingDialog();
                    baseActivity.showToast(NfcCardReader.Holder.getInstance().nfcHelper.getErrInfo());
                } else {
                    final String[] ss = new String[]{""};
                    QueryLoadInfoTask task = new QueryLoadInfoTask(WalletLoadFrag.this, ss);
                    task.execute();
                }
            }
        } catch (Exception ex) {
            dispatchMessage("卡数据不规范!");
        }
    }

    @BindView(R.id.lyt_card_no)
    LinearLayout lytCardNo;
    @BindView(R.id.tv_card_tailer)
    TextView tvCardTailer;
    @BindView(R.id.lyt_card_function)
    LinearLayout lytCardFunction;

    @BindView(R.id.btn_go_recharge)
    Button btnGoRecharge;
    @BindView(R.id.btn_load)
    Button btnLoad;

    @BindView(R.id.lyt_load1)
    LinearLayout lytLoad1;
    @BindView(R.id.tv_wallet_load1)
    TextView tvWalletLoad1;
    @BindView(R.id.tv_wallet_load2)
    TextView tvWalletLoad2;
    @BindView(R.id.lyt_load2)
    LinearLayout lytLoad2;
    @BindView(R.id.tv_wallet_balance)
    TextView tvWalletBalance;
    @BindView(R.id.lyt_record)
    LinearLayout lytRecord;
    @BindView(R.id.tv_record_nums)
    TextView tvRecordNums;
    @BindView(R.id.v_record_selector)
    View vRecordSelector;
    @BindView(R.id.lyt_record_content)
    LinearLayout lytRecordContent;
    @BindView(R.id.lyt_card_info)
    LinearLayout lytCardInfo;
    @BindView(R.id.tv_wallet_name)
    TextView tvWalletName;
    @BindView(R.id.lyt_check)
    LinearLayout lytCheck;
    @BindView(R.id.iv_greencard_check)
    ImageView ivGreencardCheck;
    @BindView(R.id.tv_greencard_check)
    TextView tvGreencardCheck;

    /**
     * Chooses a popup menu (true) or the inline list (false) for transaction records.
     */
    private boolean useRecordMenu = false;
}
