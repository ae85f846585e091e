/*
 * Lets the user pick one of the logged-in user's stored bank cards for a recharge, then submit it.
 * Tapping the card row builds a popup from the session's card list; the chosen entry's code goes
 * into selectedBankCode and the row is redrawn by showBankInfo. The next button copies the card
 * into the shared recharge state held by the RechargeManager singleton, asks for a pay password
 * when needed, and calls submitBankCard. submitBankCard runs the submission on a background task
 * and turns its integer result into a message, a tip or a toast. Moves between steps only through
 * dispatchMessage calls.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.constant.BankInfo;
import cn.net.allario.android.c.g.account.CardInfo;
import cn.net.allario.android.result.account.UserInfo;

import java.util.List;

/** 选择银行卡 */
public class SelectBankCardFrag extends BaseFragment {
    @BindView(R.id.tv_dest) TextView tvDest;
    @BindView(R.id.lyt_bank_id) LinearLayout lytBankId;
    @BindView(R.id.iv_card) ImageView ivCard;
    @BindView(R.id.tv_bank_name) TextView tvBankName;
    @BindView(R.id.tv_bank_desc) TextView tvBankDesc;
    /**
     * Unlike the other bound views, vSelector and tvNewBank are public, so code outside the class
     * can show, hide or restyle them.
     */
    @BindView(R.id.v_selector) public View vSelector;
    @BindView(R.id.tv_new_bank) public TextView tvNewBank;
    @BindView(R.id.btn_recharge1) Button btnPrev;
    @BindView(R.id.btn_recharge2) Button btnNext;

    /**
     * Public and initially empty; set from the popup choice and read by the popup check marks and
     * by the next button.
     */
    public String selectedBankCode = "";

    @Override protected final int getLayoutId() { return R.layout.frag_recharge_src; }
    /**
     * The BaseFragment lifecycle hooks do nothing here; all work starts from the listeners set in
     * initViews.
     */
    @Override protected final void releaseResources() {}
    @Override protected final void loadData() {}
    @Override protected final void onShow() {}
    @Override protected final void onHide() {}

    @Override
    protected final void initViews() {
        // INVISIBLE hides the destination text but keeps its space, so the rest of the layout does
        // not move.
        this.tvDest.setVisibility(View.INVISIBLE);

        /* 1. 新卡片 */
        this.tvNewBank.setOnClickListener(new View.OnClickListener() { @Override public final void onClick(View v) {
            // A retryCount of -1 marks that the next step works with a card not taken from the
            // list.
            RechargeManager.RechargeManagerHolder.getInstance().rechargeState.retryCount = -1;
            SelectBankCardFrag.this.dispatchMessage("new_bank_card", null);
        }});

        /* 2. 选择银行卡 */
        this.lytBankId.setOnClickListener(new View.OnClickListener() { @Override public final void onClick(View v) {
            try {
                // Switching cards is refused while the state is of the SMS-code kind and its
                // countdown still has time left.
                if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.isCodeKind() && RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getRemainingMillis() > 0) {
                    SelectBankCardFrag.this.baseActivity.showToast("手机校验短信已经发送，暂时不能修改银行卡，请稍候再试");
                    return;
                }
                // The login check comes first, so getCardLimit is read only for a logged-in
                // session.
                if (!AccountManager.getInstance().isUserLogin() || AccountManager.getInstance().loginSession.getCardLimit() <= 1)
                    return; //银行卡数目小于2，没必要弹出

                final PopupMenu popMenu = new PopupMenu(SelectBankCardFrag.this.baseActivity, "选择银行卡");
                // The session is cast to UserInfo; any other type throws ClassCastException, which
                // ends in the failure toast below.
                final List<CardInfo> bankcards = ((UserInfo)AccountManager.getInstance().loginSession).bankCards;

                for (int i = 0; i < bankcards.size(); i++) {
                    final CardInfo bankcard = bankcards.get(i);
                    // An entry is enabled when the card balance is negative or at least the
                    // recharge amount. For an amount of 5000, balances of 8000 or -1 enable it and
                    // 3000 disables it.
                    final boolean enabled = bankcard.getBalanceCents() < 0 || bankcard.getBalanceCents() >= RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getAmount();
                    // The entry whose code equals selectedBankCode is checked. A failure anywhere
                    // in this loop is reported by the catch below, and no popup appears.
                    final PopupMenuItem menuItem = popMenu.add(i, bankcard.getDisplayName(), bankcard.getLimitText(), bankcard.bankCode.equals(SelectBankCardFrag.this.selectedBankCode));

                    // The icon bitmap is looked up by bank name and wrapped with the activity's
                    // resources so it gets the screen's density.
                    menuItem.setIcon(new BitmapDrawable((SelectBankCardFrag.this.baseActivity.getResources()), (BankInfo.getBankIcon(SelectBankCardFrag.this.baseActivity, bankcard.bankName))));
                    // The stored code is the only link from a chosen item back to its card; the
                    // listener reads it with getValue.
                    menuItem.setValue(bankcard.bankCode);
                    menuItem.setEnable(enabled);
                }

                popMenu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() { @Override public final int onPopupMenuItemClick(PopupMenuItem item) {
                    // The choice is kept even for a disabled entry; the check below only adds a
                    // warning toast.
                    SelectBankCardFrag.this.selectedBankCode = item.getValue();
                    SelectBankCardFrag.this.showBankInfo(SelectBankCardFrag.this.selectedBankCode);
                    if (!item.isEnable())
                        SelectBankCardFrag.this.baseActivity.showToast("请注意，该卡当日可支付余额小于待充金额!");

                    return 1;
                }});
                popMenu.show();
            } catch (Exception ex) { SelectBankCardFrag.this.baseActivity.showToast("执行失败"); }
        }});

        /* 3. 返回 */
        this.btnPrev.setOnClickListener(new View.OnClickListener() { @Override public final void onClick(View v) {
            SelectBankCardFrag.this.dispatchMessage("");
        }});

        /* 4 下一步 */
        this.btnNext.setOnClickListener(new View.OnClickListener() { @Override public final void onClick(View v) {
            try {
                // If the same card was already submitted, resubmission is skipped and the flow goes
                // straight to the SMS check step.
                if (StringUtils.isNotEmpty(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.idNumber) && SelectBankCardFrag.this.selectedBankCode.equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardInfo.bankCode)) {
                    SelectBankCardFrag.this.dispatchMessage("bank_card_check", null);
                    return;
                }
                final CardInfo cardInfo = ((UserInfo)AccountManager.getInstance().loginSession).findBankCard(SelectBankCardFrag.this.selectedBankCode);

                // The card is put into the shared state before the password dialog, so it is
                // already in place when submitBankCard runs from that callback.
                RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardInfo = cardInfo;
                // When a check is needed, the pay-password result becomes ticket before
                // submitting. Otherwise "0" is used.
                if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.isWaitingKind())
                    SelectBankCardFrag.this.baseActivity.showPayPasswordDialog(new StringCallback() { @Override public final void onResult(String password) {
                        // Submission happens only when the dialog calls back with a password;
                        // closing it without a result submits nothing.
                        RechargeManager.RechargeManagerHolder.getInstance().rechargeState.ticket = password;
                        SelectBankCardFrag.this.submitBankCard();
                    }});
                else {
                    RechargeManager.RechargeManagerHolder.getInstance().rechargeState.ticket = "0";
                    SelectBankCardFrag.this.submitBankCard();
                }
            } catch (Exception ex) { SelectBankCardFrag.this.baseActivity.showToast("执行失败"); }
        }});
    }

    /**
     * Redraws the card row with the icon, display name and limit text for the given code, taken
     * from the logged-in session. It returns without change when no card matches or the matched
     * card's code is empty. Any exception, such as a session that is not a UserInfo, is swallowed,
     * so the row keeps its previous contents.
     */
    public final void showBankInfo(final String newBankCode) {
        try {
            final CardInfo bankcard = ((UserInfo)AccountManager.getInstance().loginSession).findBankCard(newBankCode);

            if ((null == bankcard) || (StringUtils.isEmpty(bankcard.bankCode))) return;
            SelectBankCardFrag.this.ivCard.setImageBitmap(BankInfo.getBankIcon(SelectBankCardFrag.this.baseActivity, bankcard.bankName));
            SelectBankCardFrag.this.tvBankName.setText(bankcard.getDisplayName());
            SelectBankCardFrag.this.tvBankDesc.setText(bankcard.getLimitText());
        } catch (Exception ex) {}
    }

    final void submitBankCard() {
        // Order number, submission marker and SMS-sent marker are cleared so each submission starts
        // a new order. The isCodeKind result is not used.
        RechargeManager.RechargeManagerHolder.getInstance().rechargeState.orderNo = "";
        RechargeManager.RechargeManagerHolder.getInstance().rechargeState.idNumber = "";
        RechargeManager.RechargeManagerHolder.getInstance().rechargeState.mobile = "";
        RechargeManager.RechargeManagerHolder.getInstance().rechargeState.isCodeKind();

        // The waiting dialog is dismissed in onTaskResult on every path, including the -1
        // exception result.
        showWaitingDialog("请稍候...");
        new WeakAsyncTask(this.baseActivity) {
            // param is cast to BaseActivity and may be null; checkRechargeStatus maps a null
            // activity to 0.
            @Override protected final Object runInBackground(Object param) { return checkRechargeStatus((BaseActivity)param); }

            @Override protected final void onTaskResult(Object param, Object result) {
                final BaseActivity activity = (BaseActivity)param;

                SelectBankCardFrag.this.dismissWaitingDialog();
                if (activity != null) {
                    // 1 means the submission went through and leads to request_check_ok. 0 shows
                    // the manager's messenger in the pay result tip. -1 comes from an
                    // exception and shows a failure toast.
                    switch ((Integer)result) {
                        case 0:
                            SelectBankCardFrag.this.baseActivity.showPayResultTip(RechargeManager.RechargeManagerHolder.getInstance().messenger);
                            break;
                        case 1:
                            SelectBankCardFrag.this.dispatchMessage("request_check_ok", null);
                            break;
                        default:
                            SelectBankCardFrag.this.baseActivity.showToast("执行失败");
                            break;
                    }
                } else {
                    // With no activity left, the tip or toast is skipped and only the empty
                    // message is sent.
                    SelectBankCardFrag.this.dispatchMessage("");
                }
            }

            // Turns the submission into an Integer. It gives 1 when submitBankCardRecharge returns
            // true, 0 when it returns false or the activity is null, and -1 when anything throws.
            // For example, an exception inside the submission yields -1, which reaches the default
            // branch above.
            private Integer checkRechargeStatus(BaseActivity activity) {
                try {
                    if (activity != null) {
                        return RechargeManager.RechargeManagerHolder.getInstance().submitBankCardRecharge() ? 1 : 0;
                    }
                    return 0;
                } catch (Exception ex) { return -1; }
            }
        }.execute();
    }
}
