/*
 * Recharges a wallet card, using either a typed ten-character card suffix and amount or a saved
 * frequent item that fills both fields and submits at once. submitRecharge validates the fields
 * and writes the full card number onto the shared FeeService pay target. It then converts the
 * amount into rechargeAmount and stops if the conversion changes the amount or if a login is
 * needed. Otherwise requestRecharge calls applyElectricWallet on a background task and routes the
 * result code. updateView refills the form from the shared FeeService state, and the NFC tip
 * follows the WalletActivity's nfcAdapter.
 */
package cn.net.allario.android.activity.fee.frag;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.activity.fee.WalletActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.c.g.account.AccountInfo;
import cn.net.allario.android.result.fee.FeeQueryResult;

import java.util.List;

public class WalletRechargeWithFreqFrag extends BaseFreqFrag {
    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.lyt_card_no)
    LinearLayout lytCardNo;
    @BindView(R.id.et_card_no)
    EditFormatText etCardNo;
    @BindView(R.id.iv_select_dest_card)
    ImageView ivSelectDestCard;

    @BindView(R.id.lyt_pay_money)
    LinearLayout lytPayMoney;
    @BindView(R.id.et_pay_money)
    EditFormatText etPayMoney;
    @BindView(R.id.btn_go_pay)
    Button btnGoPay;

    @BindView(R.id.lyt_check)
    LinearLayout lytCheck;
    @BindView(R.id.iv_greencard_check)
    ImageView ivGreencardCheck;
    @BindView(R.id.tv_greencard_check)
    TextView tvGreencardCheck;

    @BindView(R.id.lv_freq)
    ListView lvFreq;
    @BindView(R.id.lyt_freq)
    LinearLayout lytFreq;
    @BindView(R.id.iv_common_delete)
    ImageView ivCommonDelete;

    /**
     * submitRecharge sets this value and the background submit reads it. It is in hundredths of
     * the shown amount, since submitRecharge divides it by 100 for display.
     */
    private long rechargeAmount;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_wallet_recharge_withfreq;
    }

    @Override
    protected void initViews() {
        // The field holds only the suffix. submitRecharge rejects any value whose length is not 10
        // and then adds the nine-character prefix.
        etCardNo.setInputMode("number", 10, 10);
        ivSelectDestCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only a logged-in session gets a card menu, and an empty card list shows
                    // nothing. Any exception is swallowed, so the tap then does nothing.
                    if (AccountManager.getInstance().isLoggedIn()) {
                        List<AccountInfo> items = AccountManager.getInstance().loginSession.getAllCards();
                        if (items.size() == 0) return;
                        PopupMenu popupMenu = new PopupMenu(baseActivity, "选择充值绿卡");
                        for (int i = 0; i < items.size(); i++) {
                            AccountInfo account = items.get(i);
                            // Each entry uses its list index as id and the account id as title.
                            // Its subtitle shows creditAmount divided by 100 to two decimals, so
                            // 12345 shows as 123.45.
                            PopupMenuItem pmi = popupMenu.add(i, account.accountId, "待圈存金额：" +
                                    StringUtils.formatNumber((double) account.creditAmount / 100, "0.00"), false);
                            pmi.setValue(account.accountId);
                            if (account.verified) {
                                pmi.setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.kahao));
                            } else {
                                pmi.setIcon(ContextCompat.getDrawable(baseActivity, R.drawable.myjftcard));
                            }
                        }
                        popupMenu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
                            @Override
                            public int onPopupMenuItemClick(PopupMenuItem item) {
                                try {
                                    // Drops the first nine characters of the chosen account id,
                                    // the same length as the prefix that submitRecharge puts back.
                                    etCardNo.setText(item.getValue().substring(9));
                                } catch (Exception e) {}
                                return 1;
                            }
                        });
                        popupMenu.show();
                    }
                } catch (Exception e) {
                }
            }
        });
        etPayMoney.setInputMode("money0", 1, 4);
        btnGoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    submitRecharge();
                } catch (Exception e) {
                }
            }
        });
        ivGreencardCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only when NFC is off does the tap clear the tip and open the system NFC
                    // settings. refreshNfcTip rewrites the tip when onShow or onHide runs. A null
                    // nfcAdapter throws here, and the catch turns the tap into a no-op.
                    if (!((WalletActivity) baseActivity).nfcAdapter.isEnabled()) {
                        tvGreencardCheck.setText("");
                        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    }
                } catch (Exception e) {
                }
            }
        });
        initList();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onShow() {
        refreshNfcTip();
    }

    @Override
    protected void onHide() {
        refreshNfcTip();
    }

    /**
     * With no NFC adapter the tip is left as it is. Otherwise the tip says either to hold the card
     * to the back of the phone or to tap the icon to turn NFC on.
     */
    public void refreshNfcTip() {
        if (((WalletActivity) baseActivity).nfcAdapter != null) {
            if (((WalletActivity) baseActivity).nfcAdapter.isEnabled()) {
                tvGreencardCheck.setText("可将卡片贴在手机背面");
            } else {
                tvGreencardCheck.setText("点击图标去开启NFC");
            }
        }
    }

    /**
     * Any exception while filling the form, such as one from a null field in the shared state, is
     * replaced by a message about nonconforming project data.
     */
    public void updateView() {
        try {
            updateTimeState();
            if (((WalletActivity) baseActivity).nfcAdapter != null) {
                lytCheck.setVisibility(View.VISIBLE);
                refreshNfcTip();
            } else {
                lytCheck.setVisibility(View.GONE);
            }
            if (AccountManager.getInstance().loginSession.getAllCards().size() > 0) {
                ivSelectDestCard.setVisibility(View.VISIBLE);
            } else {
                ivSelectDestCard.setVisibility(View.GONE);
            }
            // A stored id longer than nine characters loses its first nine to give the suffix, so
            // a 19-character id yields the ten characters that submitRecharge accepts. A shorter
            // id clears the field.
            if (FeeService.Holder.getInstance().payState.config.target.userId.length() > 9) {
                etCardNo.setText(FeeService.Holder.getInstance().payState.config.target.userId.substring(9));
            } else {
                etCardNo.setText("");
            }
            etPayMoney.setText(FeeService.Holder.getInstance().payState.getAmountText());
            loadFreqList();
        } catch (Exception e) {
            dispatchMessage("项目数据不规范");
        }
    }

    /**
     * A non-null periodDesc is shown as a tip and disables the pay button. A null periodDesc hides
     * the tip and enables the button.
     */
    private void updateTimeState() {
        String tip = FeeService.Holder.getInstance().project.periodDesc;
        if (tip != null) {
            tvTime.setText(tip);
            tvTime.setVisibility(View.VISIBLE);
            btnGoPay.setEnabled(false);
        } else {
            tvTime.setVisibility(View.GONE);
            btnGoPay.setEnabled(true);
        }
    }

    /**
     * The checks run in this order, and any failure returns: network, card suffix, amount, amount
     * adjustment, then login. requestRecharge starts only when all of them pass.
     */
    public void submitRecharge() {
        baseActivity.hideSoftInput();
        if (baseActivity.checkNetwork(false)) {
            String cardSuffix = etCardNo.getValue();
            // The value and the raw text are checked separately. Empty raw text gets the prompt to
            // enter the serial, and any other bad input gets the prompt to enter it correctly.
            if (StringUtils.isEmpty(cardSuffix) || (cardSuffix.length() != 10)) {
                if (StringUtils.isEmpty(etCardNo.getText().toString())) {
                    baseActivity.showToast("请输入缴费通绿卡卡序号！");
                } else {
                    baseActivity.showToast("请正确输入缴费通绿卡卡序号！");
                }
                return;
            }
            // 完整卡号 = 固定前缀 + 10位卡序号
            String cardNo = "866108031" + cardSuffix;
            String rechargeType1 = etPayMoney.getValue();
            if ("".equals(rechargeType1)) {
                if (StringUtils.isEmpty(etPayMoney.getText().toString())) {
                    baseActivity.showToast("请输入充值金额！");
                } else {
                    baseActivity.showToast("请正确输入充值金额！");
                }
                return;
            }
            // The card number is stored on the fee target before the amount checks. It stays
            // stored even if a later step returns.
            FeeService.Holder.getInstance().payState.config.target.setUserId(cardNo);
            rechargeAmount = FeeService.Holder.getInstance().clampToYuan(100, 100000, rechargeType1);

            // Long division drops the remainder, so 15000 gives "150" and 12345 gives "123". The
            // field is rewritten with this figure and the cursor is moved to its end.
            String moneyString = String.valueOf(rechargeAmount / 100);
            etPayMoney.setText(moneyString);
            etPayMoney.setSelection(etPayMoney.length());
            // If the converted figure differs from what was typed, the user sees the adjusted
            // figure and must tap again. For example, typing 150 with rechargeAmount 15000
            // compares 150.0 with 150.0 and goes on.
            if (Double.parseDouble(rechargeType1) != Double.parseDouble(moneyString)) {
                baseActivity.showToast("充值金额按规则做了调整,请再次确认,谢谢!");
                return;
            }
            // Login opens with the same request tag that requestRecharge uses for result code 3.
            if (FeeService.Holder.getInstance().getFeeType().enabled && !AccountManager.getInstance().isLoggedIn()) {
                openActivityWithExtra(LoginActivity.class, "req", "greencard_fee_reqpay");
                return;
            }
            requestRecharge();
        }
    }

    @Override
    protected void onFreqItemSelected(FeeQueryResult item) {
        // Nothing happens unless prepare accepts the item's request. Here the stored id is used
        // only at exactly 19 characters, nine of prefix plus ten of suffix, while updateView
        // accepts any id longer than nine. The form is then submitted at once through the same
        // checks as the pay button.
        if (FeeService.Holder.getInstance().prepare(item.request)) {
            updateTimeState();
            String authInfo = FeeService.Holder.getInstance().payState.config.target.userId;
            if (StringUtils.isNotEmpty(authInfo) && (authInfo.length() == 19)) {
                etCardNo.setText(authInfo.substring(9));
            } else {
                etCardNo.setText("");
            }
            etPayMoney.setText(FeeService.Holder.getInstance().payState.getAmountText());
            submitRecharge();
        }
    }

    /**
     * For the result code, 1 dispatches "ok" and 3 opens login with the request tag. Every other
     * code, including -1 when applyElectricWallet throws, shows the pay info from the shared pay
     * state.
     */
    public void requestRecharge() {
        if (baseActivity.checkNetwork(false)) {
            showWaitingDialog("申请充值...");
            new AsyncTask() {
                @Override
                protected void onPostExecute(Object o) {
                    Integer result = (Integer) o;
                    dismissWaitingDialog();
                    switch (result) {
                        default: {
                            baseActivity.showPayResultTip(FeeService.Holder.getInstance().payState.payInfo);
                        }
                        break;
                        case 1: {
                            dispatchMessage("ok", null);
                        }
                        break;
                        case 3: {
                            openActivityWithExtra(LoginActivity.class, "req", "greencard_fee_reqpay");
                        }
                        break;
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return submit();
                }

                private Integer submit() {
                    int result = -1;
                    try {
                        result = FeeService.Holder.getInstance().applyElectricWallet(rechargeAmount);
                    } catch (Exception e) {
                    }
                    return result;
                }
            }.execute();
        }
    }

    @Override
    protected void releaseResources() {
    }

    /**
     * These three getters give BaseFreqFrag the bound section layout, list and delete icon.
     */
    @Override
    protected LinearLayout getFreqLayout() {
        return lytFreq;
    }

    @Override
    protected ListView getFreqListView() {
        return lvFreq;
    }

    @Override
    protected ImageView getDeleteIcon() {
        return ivCommonDelete;
    }
}
