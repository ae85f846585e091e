/*
 * Drives a payment screen: it lists the current order, shows reward deductions (coupon, red
 * packet, points) and the two account kinds that can pay, and submits the payment in the
 * background. All state is read from and written to the shared PayAccounts singleton, whose
 * context must already hold the order before showOrderInfo runs. showOrderInfo rebuilds the order
 * rows and then calls refreshPayView, which redraws every payment row and recomputes payFee. The
 * account rows change the selection in PayAccounts and redraw; the pay button sets payPassword,
 * shows a waiting dialog and starts a PayTask, whose result code decides what the screen does
 * next.
 */
package cn.net.allario.android.activity.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.PayAccounts;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ListItemR1C2View;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.constant.PayChannel;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.model.bill.FeeBill;
import cn.net.allario.android.model.bill.FeeCharge;
import cn.net.allario.android.model.bill.FeeOrder;
import cn.net.allario.android.model.bill.FeeTransfer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose widgets are bound by id from R.layout.frag_pay_mode; every handler below reads
 * the same PayAccounts instance rather than keeping its own copy of the selection.
 */
public class PayModeFrag extends BaseFragment {
    @BindView(R.id.lyt_order_info) LinearLayout lytOrderInfo;
    @BindView(R.id.lyt_pay) LinearLayout lytPay;
    @BindView(R.id.tv_pay_title) TextView tvPayTitle;
    @BindView(R.id.lyt_reward_coupon) LinearLayout lytRewardCoupon;
    @BindView(R.id.tv_coupon_use) TextView tvCouponUse;
    @BindView(R.id.v_coupon_selector) View vCouponSelector;
    @BindView(R.id.lyt_reward_redpacket) LinearLayout lytRewardRedpacket;
    @BindView(R.id.tv_redpacket_balance) TextView tvRedpacketBalance;
    @BindView(R.id.tv_redpacket_use) TextView tvRedpacketUse;
    @BindView(R.id.v_redpacket_selector) View vRedpacketSelector;
    @BindView(R.id.lyt_reward_points) LinearLayout lytRewardPoints;
    @BindView(R.id.tv_points_balance) TextView tvPointsBalance;
    @BindView(R.id.tv_points_use1) TextView tvPointsUse1;
    @BindView(R.id.tv_points_use2) TextView tvPointsUse2;
    @BindView(R.id.v_points_selector) View vPointsSelector;
    @BindView(R.id.lyt_pay_reward) LinearLayout lytPayReward;
    @BindView(R.id.tv_reg_account) TextView tvRegAccount;
    @BindView(R.id.lyt_pay_reg_account) LinearLayout lytPayRegAccount;
    @BindView(R.id.tv_reg_account_balance) TextView tvRegAccountBalance;
    @BindView(R.id.v_pay_reg_account_selector) View vPayRegAccountSelector;
    @BindView(R.id.tv_card_account) TextView tvCardAccount;
    @BindView(R.id.lyt_pay_card_account) LinearLayout lytPayCardAccount;
    @BindView(R.id.tv_card_account_balance) TextView tvCardAccountBalance;
    @BindView(R.id.v_pay_card_account_selector) View vPayCardAccountSelector;
    @BindView(R.id.btn_pay) Button btnPay;
    @BindView(R.id.tv_pay_remainder) TextView tvPayRemainder;
    @BindView(R.id.lyt_pay_result) RelativeLayout lytPayResult;

    /**
     * Written on the UI thread just before a PayTask starts and read by that task's
     * doInBackground; it holds the entered key, or "0" when no password dialog is shown.
     */
    String payPassword;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_pay_mode;
    }

    @Override
    protected final void initViews() {
        lytRewardCoupon.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
            }
        });

        lytRewardRedpacket.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
            }
        });

        lytRewardPoints.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
            }
        });

        // The result panel starts hidden; nothing in this class makes it visible again.
        lytPayResult.setVisibility(View.GONE);

        // With zero registered accounts a tap does nothing; with one, it selects index 0; with
        // several, it opens a single-choice dialog. Any exception is swallowed, so a failed
        // selection leaves the screen unchanged.
        lytPayRegAccount.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                try {
                    if (PayAccounts.InstanceHolder.getInstance().getRegAccountCount() > 0) {
                        if (PayAccounts.InstanceHolder.getInstance().getRegAccountCount() == 1) {
                            // Skips selecting and redrawing when this channel is already active,
                            // so a second tap never deselects the account.
                            if (PayAccounts.InstanceHolder.getInstance().payMethod != PayChannel.PAY_REG_ACCOUNT) {
                                PayAccounts.InstanceHolder.getInstance().selectRegAccount(0);
                                refreshPayView();
                            }
                        } else {
                            // Rows are titled by each map's "name" value, and the radio button is
                            // checked where the map's "id" equals regAccountId.
                            SingleChoiceAdapter adapter = new SingleChoiceAdapter(
                                    baseActivity,
                                    PayAccounts.InstanceHolder.getInstance().regAccounts,
                                    "name",
                                    PayAccounts.InstanceHolder.getInstance().regAccountId);
                            CommonDialog.showSelectOneDlg(baseActivity, "选择支付的缴费通账户：", adapter,
                                    new DialogInterface.OnClickListener() {
                                        public final void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // selectRegAccount reports whether the selection was
                                                // applied; the rows are redrawn only when it returns
                                                // true.
                                                if (PayAccounts.InstanceHolder.getInstance().selectRegAccount(which)) {
                                                    refreshPayView();
                                                }
                                            } catch (Exception ignored) { }
                                            // Placed after the try so the dialog closes even when
                                            // the selection throws.
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                } catch (Exception ignored) { }
            }
        });

        // Same flow as the registered-account row, but for card accounts, with rows titled by
        // their "id" value and matched against cardAccountId.
        lytPayCardAccount.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                try {
                    if (PayAccounts.InstanceHolder.getInstance().getCardAccountCount() > 0) {

                        if (PayAccounts.InstanceHolder.getInstance().getCardAccountCount() == 1) {
                            if (PayAccounts.InstanceHolder.getInstance().payMethod != PayChannel.PAY_CARD_ACCOUNT) {
                                PayAccounts.InstanceHolder.getInstance().selectCardAccount(0);
                                refreshPayView();
                            }
                        } else {
                            SingleChoiceAdapter adapter = new SingleChoiceAdapter(
                                    baseActivity,
                                    PayAccounts.InstanceHolder.getInstance().cardAccounts,
                                    "id",
                                    PayAccounts.InstanceHolder.getInstance().cardAccountId);
                            CommonDialog.showSelectOneDlg(baseActivity, "选择支付的缴费通卡：", adapter,
                                    new DialogInterface.OnClickListener() {
                                        public final void onClick(DialogInterface dialog, int which) {
                                            try {
                                                if (PayAccounts.InstanceHolder.getInstance().selectCardAccount(which)) {
                                                    refreshPayView();
                                                }
                                            } catch (Exception ignored) { }
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                } catch (Exception ignored) { }
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // With no payment channel chosen, only a toast is shown and nothing is submitted.
                if (PayAccounts.InstanceHolder.getInstance().payMethod == null) {
                    baseActivity.showToast("请选择支付方式！");
                } else {
                    try {
                        if (AccountManager.getInstance().isUserLogin()) {
                            // loginSession is cast to UserInfo; alipaySwitchOn decides whether a
                            // password must be entered before paying.
                            if (((UserInfo)AccountManager.getInstance().loginSession).alipaySwitchOn) {
                                baseActivity.showPayPasswordDialog(new StringCallback() {
                                    public void onResult(String key) {
                                        // Submission happens only inside this callback, so the
                                        // waiting dialog and the task start after the dialog hands
                                        // back a key.
                                        payPassword = key;
                                        showWaitingDialog("支付中，请稍候");
                                        onSubmitPayment();
                                    }
                                });
                            } else {
                                // Without the password switch, the literal "0" is what
                                // payWithPassword receives.
                                payPassword = "0";
                                showWaitingDialog("支付中，请稍候");
                                onSubmitPayment();
                            }
                        } else {
                            // Users who are not logged in pay the same way, with "0" and no
                            // password dialog.
                            payPassword = "0";
                            showWaitingDialog("支付中，请稍候");
                            onSubmitPayment();
                        }
                    } catch (Exception ignored) { }
                }
            }
        });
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

    @Override
    protected final void releaseResources() {
    }

    /**
     * Needs PayAccounts.context to be set; otherwise it only dispatches a message. The row order
     * is: header (bank name and description), the fee-specific rows, the amount row, and finally
     * the payment rows drawn by refreshPayView.
     */
    public final void showOrderInfo() {
        if (PayAccounts.InstanceHolder.getInstance().context == null) {
            dispatchMessage("没有订单!");
            return;
        }

        // Clearing first lets repeated calls rebuild the list without duplicating rows.
        lytOrderInfo.removeAllViews();

        ListItemR1C2View view = new ListItemR1C2View(
                baseActivity,
                PayAccounts.InstanceHolder.getInstance().context.getBankName(),
                PayAccounts.InstanceHolder.getInstance().context.getDescription(),
                true,
                false);
        lytOrderInfo.addView(view.getViewGroup());

        // Only when the title is "fee" is the context treated as a FeeBill. The casts that follow
        // to FeeOrder, FeeTransfer and FeeCharge depend on the context object being of those
        // types, and a ClassCastException here is not caught by this method.
        if ("fee".equals(PayAccounts.InstanceHolder.getInstance().context.title)) {
            final FeeBill feeBill = (FeeBill) PayAccounts.InstanceHolder.getInstance().context;

            // The amount-due row is added only for fee type codes below 100.
            if (feeBill.config.target.feeId < 100) {
                // The amount due comes from the config's own text with "元" appended, not from
                // context.amount.
                view = new ListItemR1C2View(
                        baseActivity,
                        "应缴费",
                        ((FeeOrder) PayAccounts.InstanceHolder.getInstance().context).config.getFeeMoneyText() + "元",
                        true,
                        false);
                // Right-aligns the second column so the money value sits at the row's right edge.
                view.setColGravity(2, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                lytOrderInfo.addView(view.getViewGroup());
            }

            // For the oil-card fee type, the transfer's note fills the appointment-date row; an
            // empty note shows as an empty string.
            if (FeeType.FEE_OILCARD.code == feeBill.config.target.feeId) {
                FeeTransfer feeTransfer = (FeeTransfer) PayAccounts.InstanceHolder.getInstance().context;
                view = new ListItemR1C2View(baseActivity, "签单预约日期", StringUtils.isNotEmpty(feeTransfer.note) ? feeTransfer.note : "", true, false);
                lytOrderInfo.addView(view.getViewGroup());
            }

            // 手机充值
            if (FeeType.FEE_MOBILE_RECHARGE.code == feeBill.config.target.feeId) {
                // The recharge row has an empty title and shows the fee item's summary text.
                FeeCharge feeCharge = (FeeCharge) PayAccounts.InstanceHolder.getInstance().context;
                view = new ListItemR1C2View(baseActivity, "", feeCharge.feeItem.summary(), true, false);
                lytOrderInfo.addView(view.getViewGroup());
            }
        }

        // 支付金额
        String s = StringUtils.formatNumber((double) PayAccounts.InstanceHolder.getInstance().context.amount / 100, "0.00");
        // context.amount is in cents; for example, 12345 divided by 100 and formatted with "0.00"
        // gives "123.45元".
        view = new ListItemR1C2View(baseActivity, "支付金额", s + "元", true, true, false);
        view.setColGravity(2, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        lytOrderInfo.addView(view.getViewGroup());

        // Failures in refreshPayView are swallowed, so the order rows stay on screen even when the
        // payment rows cannot be drawn.
        try {
            refreshPayView();
        } catch (Exception ignored) {}
    }

    /**
     * Shows or hides each reward and account row to match the current PayAccounts state. It also
     * recomputes PayAccounts.payFee as a side effect.
     */
    private void refreshPayView() {
        // A null result for the null mode means no channel exists at all; the method returns
        // before lytPay is made visible.
        if (PayAccounts.InstanceHolder.getInstance().getAccountsByMode(null) == null) {
            dispatchMessage("没有可用的支付方式!");
            return;
        }

        String s;
        // Set by whichever reward rows are shown; it decides whether the whole reward section is
        // shown.
        boolean bRewardAvail = false;

        if (PayAccounts.InstanceHolder.getInstance().getAccountsByMode(PayChannel.PAY_COUPON) != null) {
            lytRewardCoupon.setVisibility(View.VISIBLE);
            tvCouponUse.setText("减￥");
            // couponCount is treated as cents; 1000 is shown as "减￥10.00元".
            tvCouponUse.append(StringUtils.formatNumber((double)PayAccounts.InstanceHolder.getInstance().couponCount / 100, "0.00") + "元");
            bRewardAvail = true;
        } else {
            lytRewardCoupon.setVisibility(View.GONE);
        }

        // The red-packet string is split on "-", and its second field is the balance in cents; a
        // field of 2500 shows "余额￥25.00元". The limit of -1 keeps empty trailing fields, and a
        // missing second field throws to the caller's catch.
        s = PayAccounts.InstanceHolder.getInstance().getAccountsByMode(PayChannel.PAY_REDPACKET);
        if (s != null) {
            lytRewardRedpacket.setVisibility(View.VISIBLE);

            String[] array = s.split("-", -1);
            tvRedpacketBalance.setText("余额￥");
            tvRedpacketBalance.append(StringUtils.formatNumber((double)Long.parseLong(array[1]) / 100, "0.00") + "元");
            tvRedpacketUse.setText("减￥");
            tvRedpacketUse.append(StringUtils.formatNumber((double)PayAccounts.InstanceHolder.getInstance().redPacketAmount / 100, "0.00") + "元");
            bRewardAvail = true;
        } else {
            lytRewardRedpacket.setVisibility(View.GONE);
        }

        s = PayAccounts.InstanceHolder.getInstance().getAccountsByMode(PayChannel.PAY_POINTS);
        if (s != null) {
            lytRewardPoints.setVisibility(View.VISIBLE);

            // The second "-" field is shown as-is as the available point count. pointsCount, in
            // cents, is the money deducted, and pointsAmount is the number of points used.
            String[] array = s.split("-", -1);
            tvPointsBalance.setText("可用");
            tvPointsBalance.append(array[1] + "点");
            tvPointsUse1.setText("减￥");
            tvPointsUse1.append(StringUtils.formatNumber((double)PayAccounts.InstanceHolder.getInstance().pointsCount / 100, "0.00") + "元");
            tvPointsUse2.setText("使用");
            tvPointsUse2.append(PayAccounts.InstanceHolder.getInstance().pointsAmount + "点");
            bRewardAvail = true;
        } else {
            lytRewardPoints.setVisibility(View.GONE);
        }

        if (bRewardAvail) {
            lytPayReward.setVisibility(View.VISIBLE);
        } else {
            lytPayReward.setVisibility(View.GONE);
        }

        // remaining amount after coupon, red packet and points deductions
        PayAccounts payAccounts = PayAccounts.InstanceHolder.getInstance();
        // The amount still to pay is the order amount minus all three deductions, clamped at zero.
        // For example, 5000 − 1000 − 500 − 300 = 3200, shown as "还需支付32.00元". Deductions that add
        // up to more than the amount give 0, not a negative fee.
        payAccounts.payFee = payAccounts.context.amount - payAccounts.couponCount - payAccounts.redPacketAmount - payAccounts.pointsCount;
        if (payAccounts.payFee < 0L) payAccounts.payFee = 0L;
        s = StringUtils.formatNumber((double) payAccounts.payFee / 100, "0.00");
        tvPayRemainder.setText("还需支付" + s + "元");

        // As used below, key 2 holds the registered account's title, key 1 its balance and key 0
        // the card balance.
        SparseArray<String> payDisplay = PayAccounts.InstanceHolder.getInstance().getPayDisplay();

        if (PayAccounts.InstanceHolder.getInstance().getRegAccountCount() == 0) {
            lytPayRegAccount.setVisibility(View.GONE);
        } else {
            lytPayRegAccount.setVisibility(View.VISIBLE);
            // The selected channel shows its name and balance with a "hit" drawable: a light arrow
            // when several accounts exist (a tap opens the chooser) or a checked box when there is
            // only one. An unselected row has its text cleared and shows the plain arrow or
            // checkbox.
            if (PayAccounts.InstanceHolder.getInstance().payMethod == PayChannel.PAY_REG_ACCOUNT) {
                tvRegAccount.setText(payDisplay.get(2));
                tvRegAccountBalance.setText("可用金额");
                tvRegAccountBalance.append(payDisplay.get(1) + "元");

                if (PayAccounts.InstanceHolder.getInstance().getRegAccountCount() > 1) {
                    vPayRegAccountSelector.setBackgroundResource(R.drawable.arrow_2_light_hit);
                } else {
                    vPayRegAccountSelector.setBackgroundResource(R.drawable.checkbox_hit);
                }
            } else {
                tvRegAccount.setText("");
                tvRegAccountBalance.setText("");

                if (PayAccounts.InstanceHolder.getInstance().getRegAccountCount() > 1) {
                    vPayRegAccountSelector.setBackgroundResource(R.drawable.arrow_2_hit);
                } else {
                    vPayRegAccountSelector.setBackgroundResource(R.drawable.checkbox);
                }
            }
        }

        if (PayAccounts.InstanceHolder.getInstance().getCardAccountCount() == 0) {
            lytPayCardAccount.setVisibility(View.GONE);
        } else {
            lytPayCardAccount.setVisibility(View.VISIBLE);
            if (PayAccounts.InstanceHolder.getInstance().payMethod == PayChannel.PAY_CARD_ACCOUNT) {
                // The card row shows cardAccountId itself as the label, where the registered row
                // uses payDisplay.
                tvCardAccount.setText(PayAccounts.InstanceHolder.getInstance().cardAccountId);
                tvCardAccountBalance.setText("可用金额");
                tvCardAccountBalance.append(payDisplay.get(0) + "元");

                if (PayAccounts.InstanceHolder.getInstance().getCardAccountCount() > 1) {
                    vPayCardAccountSelector.setBackgroundResource(R.drawable.arrow_2_light_hit);
                } else {
                    vPayCardAccountSelector.setBackgroundResource(R.drawable.checkbox_hit);
                }
            } else {
                tvCardAccount.setText("");
                tvCardAccountBalance.setText("");

                if (PayAccounts.InstanceHolder.getInstance().getCardAccountCount() > 1) {
                    vPayCardAccountSelector.setBackgroundResource(R.drawable.arrow_2_hit);
                } else {
                    vPayCardAccountSelector.setBackgroundResource(R.drawable.checkbox);
                }
            }
        }

        // Reached only after every row has been set, so the pay section never appears half-drawn;
        // the early return above leaves it untouched.
        lytPay.setVisibility(View.VISIBLE);
    }

    private void onSubmitPayment() {
        // Each submission creates a new task, since an AsyncTask instance can be executed only
        // once.
        new PayTask(this).execute(new Void[0]);
    }

    /**
     * Caches a row's three views in the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        TextView titleView;
        TextView descView;
        RadioButton radioButton;
    }

    /**
     * Backs the account chooser dialog. Each map gives a title under keyName and a description
     * under "desc"; the radio button only reflects the stored selection, and the actual choice
     * arrives as the dialog's "which" index.
     */
    private final class SingleChoiceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int layoutId;
        private List<Map<String, String>> items;
        private String keyName;
        private String selectedValue;

        SingleChoiceAdapter(
                Context context,
                List<Map<String, String>> items,
                String keyName,
                String selectedValue) {

            this.inflater = LayoutInflater.from(context);
            this.layoutId = R.layout.view_list_item_card_single_choice;
            this.items = items;
            this.keyName = keyName;
            this.selectedValue = selectedValue;
        }

        public final int getCount() {
            // items must be non-null; its size is the row count of the dialog.
            return items.size();
        }

        public final Object getItem(int position) {
            return items.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            if (convertView == null) {
                // Inflated without a parent; the list attaches the returned view itself.
                View view = inflater.inflate(layoutId, null);

                // 创建一个ViewHolder
                holder = new ViewHolder();

                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.descView = (TextView) view.findViewById(R.id.tv_desc);
                holder.radioButton = (RadioButton) view.findViewById(R.id.radio);

                view.setTag(holder);

                convertView = view;
            } else {
                // A recycled view already carries the ViewHolder set by this adapter, so the cast
                // holds as long as rows come only from this adapter.
                holder = (ViewHolder)convertView.getTag();
            }
            // 设置标题和描述
            Map<String, String> item = items.get(position);
            holder.titleView.setText(item.get(keyName));
            holder.descView.setText(item.get("desc"));

            // selectedValue must be non-null. Both branches set the check state, so a recycled row
            // never keeps the state of its previous item.
            if (selectedValue.equals(item.get("id"))) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Runs payWithPassword off the UI thread and then acts on the returned code; it keeps a strong
     * reference to the fragment it updates.
     */
    static final class PayTask extends AsyncTask {
        final PayModeFrag frag;

        PayTask(PayModeFrag payModefrag) {
            super();
            frag = payModefrag;
        }

        /**
         * Returns the code from payWithPassword. Any exception, including one from
         * syncFrequentItems after a payment has already returned a code, turns the result into -1.
         */
        protected final Object doInBackground(Object[] params) {
            int i;
            try {
                i = PayAccounts.InstanceHolder.getInstance().payWithPassword(frag.payPassword);
                AccountManager.getInstance().syncFrequentItems(false);
            } catch (Exception ignored) {
                return -1;
            }
            return i;
        }

        /**
         * Runs on the UI thread and always dismisses the waiting dialog first. Code 1 updates the
         * selected account's balance and dispatches "ok", 2 shows the hint from PayAccounts, 3
         * opens the login screen, and any other value, including -1, shows a failure toast.
         */
        protected final void onPostExecute(Object obj) {
            Integer integer = (Integer) obj;
            try {
                frag.dismissWaitingDialog();
                switch (integer) {
                    case 1:
                        HashMap hashmap = new HashMap();
                        if (PayAccounts.InstanceHolder.getInstance().payMethod == PayChannel.PAY_CARD_ACCOUNT) {
                            hashmap.put("mode", "card");
                            if (PayAccounts.InstanceHolder.getInstance().extraInfo.containsKey(PayChannel.PAY_CARD_ACCOUNT.code)) {
                                String s = PayAccounts.InstanceHolder.getInstance().extraInfo.get(PayChannel.PAY_CARD_ACCOUNT.code);
                                // extraInfo for the card channel is split on "|"; from the first
                                // segment, the third "-" field is the new balance in cents, so
                                // 8800 shows as 88.00.
                                long cardBalance = Long.parseLong(s.split("\\|", -1)[0].split("-", -1)[2]);
                                frag.tvCardAccountBalance.setText("\u5361\u4F59\u989D");
                                frag.tvCardAccountBalance.append(StringUtils.formatNumber((double) cardBalance / 100D, "0.00") + "\u5143");
                            }
                        }
                        if (PayAccounts.InstanceHolder.getInstance().payMethod == PayChannel.PAY_REG_ACCOUNT) {
                            hashmap.put("mode", "reg");
                            if (PayAccounts.InstanceHolder.getInstance().extraInfo.containsKey(PayChannel.PAY_REG_ACCOUNT.code)) {
                                String s = PayAccounts.InstanceHolder.getInstance().extraInfo.get(PayChannel.PAY_REG_ACCOUNT.code);
                                // For the registered account, the second "-" field of the first
                                // "|" segment holds the balance in cents.
                                long regBalance = Long.parseLong(s.split("\\|", -1)[0].split("-", -1)[1]);
                                frag.tvRegAccountBalance.setText("\u8D26\u6237\u4F59\u989D");
                                frag.tvRegAccountBalance.append(StringUtils.formatNumber((double) regBalance / 100D, "0.00") + "\u5143");
                            }
                        }
                        // Dispatched only after the balance text has been refreshed, so listeners
                        // see the updated screen.
                        frag.dispatchMessage("ok", null);
                        break;

                    case 2:
                        frag.baseActivity.showPayResultTip(PayAccounts.InstanceHolder.getInstance().hint);
                        break;

                    case 3:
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
}
