/*
 * Moves money out of a card. The fragment picks or checks a source card, validates the destination
 * and amount, asks for confirmation, then sends the transfer on a background AsyncTask. The source
 * card lives in the shared TransferManager singleton. refreshSourceCard resets it and fills it
 * through setCardInfo, and the card menu and card-check dialog can change it later;
 * updateSrcCardInfo redraws the source block from transfer.accountType, frozen and the income and
 * expense texts. The transfer button reads the same state, checks input on the UI thread, then in
 * the background rechecks login and accountType before calling verifyReceiveAccount,
 * verifyTransferSource and transferMoney. Failures are shown from TransferManager's notifier.
 */
package cn.net.allario.android.activity.transfer;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.TransferManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.dialog.InputTwoDialog;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.iface.inputwo.OnYesButtonClickListener;
import cn.net.allario.android.appsdk.open.utils.ImageUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.List;

/**
 * 转账转出
 */
public class TransferOutFrag extends BaseFragment {
    /**
     * Opens the dialog that checks a card by number and password in the background. If the check
     * passes, TransferManager's source state is redrawn through updateSrcCardInfo.
     */
    @BindView(R.id.tv_select_src_card)
    TextView tvSelectSrcCard;
    /**
     * Block showing the current source card. It is hidden whenever transfer.accountType is empty.
     * When the user is logged in with more than one card, tapping it opens the card menu.
     */
    @BindView(R.id.lyt_src)
    LinearLayout lytSrc;
    @BindView(R.id.tv_src_title)
    TextView tvSrcTitle;
    @BindView(R.id.tv_src_content)
    TextView tvSrcContent;
    /**
     * Only refreshSourceCard changes this view: visible only when logged in with more than one
     * card, hidden in every other case.
     */
    @BindView(R.id.v_src_selector)
    View vSrcSelector;
    @BindView(R.id.tv_src_hint)
    TextView tvSrcHint;

    /**
     * Destination entry, set in initViews to "char" mode with the bounds 5 and 30. Its value is
     * checked against the destination rules in the transfer button handler.
     */
    @BindView(R.id.et_dest_id)
    EditFormatText etDestId;
    /**
     * Amount entry in "money" mode. It is read only when cbTransferAll is unchecked; otherwise
     * setMoneyInputEnabled makes it read-only and empty.
     */
    @BindView(R.id.et_transfer_money)
    EditFormatText etTransferMoney;
    /**
     * When checked, the amount sent is 0 (the whole balance) and the amount field is locked
     * through setMoneyInputEnabled.
     */
    @BindView(R.id.cb_transfer_all)
    CheckBox cbTransferAll;
    @BindView(R.id.btn_transfer)
    Button btnTransfer;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_transfer_out;
    }

    /**
     * Sets up every listener first, then calls refreshSourceCard("", "") last. That order matters:
     * the checkbox listener must already be attached when refreshSourceCard unchecks the box, so
     * the money field is reset either way.
     */
    @Override
    protected final void initViews() {
        // 转出卡
        tvSelectSrcCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // checkNetwork(false) gates the dialog. With no network, a tap does nothing
                    // visible here.
                    if (baseActivity.checkNetwork(false)) {
                        final InputTwoDialog dialog = new InputTwoDialog(baseActivity, "转出缴费通卡");
                        dialog.setLable("卡　号　", "卡密码　");
                        dialog.setEditOneMode("group_no", 12, 14, "请输入缴费通卡卡号", "");
                        dialog.setEditTwoMode("number", 6, 8, "请输入缴费通卡密码", "");
                        dialog.setOnYesListener(new OnYesButtonClickListener() {
                            @Override
                            public boolean onClick(EditFormatText etOne, EditFormatText etTwo, TextView tvTip) {
                                boolean ret = false;
                                baseActivity.hideSoftInput();
                                // 输入项
                                final String cardNo, cardPwd;
                                cardNo = etOne.getValue();
                                cardPwd = etTwo.getValue();
                                // Card number and password rules: a 10-digit number needs an
                                // 8-digit password and a 12-digit number needs a 6-digit password.
                                // For example, number "123456789012" with password "12345678"
                                // fails the 12-digit branch and is refused. Any other number
                                // length is refused before the password is looked at.
                                if (StringUtils.isEmpty(cardNo)) {
                                    baseActivity.showToast("请输入转出卡卡号!");
                                } else if (cardNo.length() != 10 && cardNo.length() != 12) {
                                    baseActivity.showToast("刮刮卡卡号长度应为12位,磁条卡卡号长度应为10位!");
                                } else if (StringUtils.isEmpty(cardPwd)) {
                                    baseActivity.showToast("请输入转出卡密码!");
                                } else if (cardNo.length() == 10 && cardPwd.length() != 8) {
                                    baseActivity.showToast("卡密码长度应为8位!");
                                } else if (cardNo.length() == 12 && cardPwd.length() != 6) {
                                    baseActivity.showToast("卡密码长度应为6位!");
                                } else {
                                    // ret is set before the second network check, so valid input
                                    // returns true even when that check fails and no request
                                    // starts.
                                    ret = true;
                                    if (baseActivity.checkNetwork(false)) {
                                        // 显示进度对话框
                                        showWaitingDialog("请稍候");
                                        // The card check runs on a background thread so
                                        // verifyCard's request is kept off the UI thread.
                                        // onPostExecute then updates views on the UI thread.
                                        new AsyncTask<Void, Void, Boolean>() {
                                            @Override
                                            protected Boolean doInBackground(Void... params) {
                                                return transferToAccount();
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean ret) {
                                                // 关闭进度对话框
                                                dismissWaitingDialog();
                                                try {
                                                    // On success the source block is redrawn from the
                                                    // state verifyCard left in TransferManager. A card
                                                    // that passes but has no positive difference is
                                                    // still shown, with a toast saying it has no balance
                                                    // to move.
                                                    if (ret) {
                                                        updateSrcCardInfo();
                                                        if (!TransferManager.Holder.getInstance().transfer.isPositiveDifference()) {
                                                            baseActivity.showToast("该卡没有可转出余额!");
                                                        }
                                                    } else {
                                                        // 交易结果提示
                                                        baseActivity.showPayResultTip(TransferManager.Holder.getInstance().notifier);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }

                                            /**
                                             * 后台验证转出卡卡号和密码
                                             * 返回：正确-true; 错误-false
                                             */
                                            private Boolean transferToAccount() {
                                                // Any exception from verifyCard leaves ret false,
                                                // and onPostExecute treats that as a failed check.
                                                Boolean ret = false;
                                                try {
                                                    ret = TransferManager.Holder.getInstance().verifyCard(cardNo, cardPwd);
                                                } catch (Exception e) {
                                                }
                                                return ret;
                                            }
                                        }.execute();
                                    }
                                }
                                return ret;
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });

        // 选择转出卡
        lytSrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu only opens when the user is logged in with more than one card. With one
                // card or no login, a tap does nothing.
                if (AccountManager.getInstance().isUserLogin() && AccountManager.getInstance().loginSession.getCardNum() > 1) {
                    baseActivity.hideSoftInput();
                    // 显示转出卡选择菜单
                    PopupMenu menu = new PopupMenu(baseActivity, "选择转出卡");
                    List<AccountInfo> cards = AccountManager.getInstance().loginSession.getAllCards();
                    PopupMenuItem menuItem;
                    AccountInfo card;
                    // Builds one menu row per card in getAllCards order, using the list index as
                    // the row id.
                    for (int i = 0; i < cards.size(); i++) {
                        card = cards.get(i);
                        // The last argument is true only for the card whose accountId equals
                        // transfer.frozen, which is the value updateSrcCardInfo shows as the
                        // source card text.
                        menuItem = menu.add(i, card.accountId, "余额：" + card.getBalanceText(), card.accountId.equals(TransferManager.Holder.getInstance().transfer.frozen));
                        // The icon follows card.verified, the same flag that later picks "main" or
                        // "attach" as the account type.
                        if (card.verified) {
                            menuItem.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.kahao));
                        } else {
                            menuItem.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.myjftcard));
                        }

                        // A row is enabled only when balance is strictly greater than
                        // frozenAmount. For example, balance 500 with frozenAmount 500 gives a
                        // disabled row.
                        menuItem.setEnable(card.balance > card.frozenAmount);
                        // 附加数据
                        menuItem.setValue(card.accountId);
                    }
                    menu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
                        @Override
                        public int onPopupMenuItemClick(PopupMenuItem menuItem) {
                            // Taps on disabled rows fall through to return 0 and change nothing.
                            if (menuItem.isEnable()) {
                                // The card is fetched fresh from loginSession by accountId. If it
                                // is no longer found, a toast asks for another card and 0 is
                                // returned.
                                AccountInfo card = AccountManager.getInstance().loginSession.findCard(menuItem.getValue());
                                if (card != null) {
                                    if (card.verified) {
                                        // Verified cards become "main" and others "attach".
                                        // Balance and frozenAmount are passed in so
                                        // TransferManager can compute the transferable difference
                                        // that the amount check uses later.
                                        TransferManager.Holder.getInstance().setCardInfo("main", card.accountId, "0", card.accountId, card.balance, card.frozenAmount);
                                    } else {
                                        TransferManager.Holder.getInstance().setCardInfo("attach", card.accountId, "0", card.accountId, card.balance, card.frozenAmount);
                                    }
                                    // 更新转出卡显示
                                    updateSrcCardInfo();
                                    // Returns 1 only after a card has been stored and the display
                                    // redrawn; every other path returns 0.
                                    return 1;
                                } else {
                                    baseActivity.showToast("该卡无可转出余额，请选择其它卡!");
                                }
                            }
                            return 0;
                        }
                    });
                    menu.show();
                }
            }
        });

        // 接受方设置:卡号或手机号
        etDestId.setInputMode("char", 5, 30);
        // 转账金额设置
        etTransferMoney.setInputMode("money", 0, 0);

        // 转出全部余额选择框
        cbTransferAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle clears the amount text. Switching between "whole balance" and a
                // typed amount never keeps an old value.
                setMoneyInputEnabled(isChecked);
            }
        });

        // 转出
        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked or sent without network.
                if (baseActivity.checkNetwork(false)) {
                    // 检测是否选择转出账号
                    if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.accountType)) {
                        baseActivity.showToast("请设置转出账号!");
                    } else {
                        final String destInput = etDestId.getValue();
                        if (StringUtils.isEmpty(destInput)) {
                            baseActivity.showToast("请输入接受的账号!");
                            return;
                        } else {
                            // Destination rules. All-digit input must be 11 digits starting with
                            // '1' (a phone), or 12 or 19 digits (a card); for example
                            // "13800000000" passes and "23800000000" or "12345" is refused. Input
                            // containing '@' must be a valid email. Any other input passes on
                            // unchanged to verifyReceiveAccount in the background step.
                            if (StringUtils.isNumber(destInput)) {
                                // An 11-digit input is treated as a phone number and must start
                                // with '1'.
                                if (destInput.length() == 11) {
                                    if (destInput.charAt(0) != '1') {
                                        baseActivity.showToast("如果您想输入用户绑定的手机号，请正确输入!");
                                        return;
                                    }
                                } else if (destInput.length() == 12 || destInput.length() == 19) {
                                    // Only a 19-digit input is compared with transfer.frozen; a
                                    // 12-digit input matching the source is not refused here.
                                    if (destInput.length() == 19 && destInput.equals(TransferManager.Holder.getInstance().transfer.frozen)) {
                                        baseActivity.showToast("接受卡不能与转出卡相同!");
                                        return;
                                    }
                                } else {
                                    // Any other all-digit length, for example 15 digits, is
                                    // refused.
                                    baseActivity.showToast("缴费通卡可用19位卡序号或12位卡号!");
                                    return;
                                }
                            } else if (destInput.indexOf('@') != -1) {
                                // Input containing '@' must pass StringUtils.isEmail; input with
                                // neither digits only nor '@' is not checked here.
                                if (!StringUtils.isEmail(destInput)) {
                                    baseActivity.showToast("如果您想输入用户绑定的Email，请正确输入!");
                                    return;
                                }
                            }
                        }
                        // Amount in fen (hundredths of a yuan). 0 is reserved for "transfer the
                        // whole balance", and the confirmation text below reads 0 that way, so a
                        // typed 0 is refused.
                        final long moneyFen;
                        // moneyFen is final so the background tasks below can capture it. It is
                        // assigned exactly once on each path that does not return.
                        if (cbTransferAll.isChecked()) {
                            moneyFen = 0; // 转全部余额时为0
                        } else {
                            String moneyText = etTransferMoney.getValue();
                            if (StringUtils.isNotEmpty(moneyText)) {
                                try {
                                    moneyFen = StringUtils.toMoneyFen(moneyText);
                                    // A parsed amount of 0 is refused because 0 means the whole
                                    // balance, as the existing note explains.
                                    if (moneyFen == 0) {
                                        baseActivity.showToast("请正确输入转储金额!");
                                        return;
                                    }
                                    // Amounts above the value of transfer.getDifference() are refused
                                    // before any request is made.
                                    if (moneyFen > TransferManager.Holder.getInstance().transfer.getDifference()) {
                                        baseActivity.showToast("转储金额超出了转出账号可转金额!");
                                        return;
                                    }
                                } catch (Exception e) {
                                    baseActivity.showToast("请正确输入转储金额!");
                                    return;
                                }
                            } else {
                                baseActivity.showToast("请输入转储金额!");
                                return;
                            }
                        }
                        // Builds the confirmation text from the destination and either "全部余额?" for
                        // 0 or the amount in yuan.
                        StringBuilder builder = new StringBuilder();
                        builder.append("确定向账号\n").append(destInput).append("\n转储");
                        if (moneyFen == 0) {
                            builder.append("全部余额?");
                        } else {
                            // Converts fen to yuan for display. For example, moneyFen 1234 becomes
                            // 1234 / 100d = 12.34 and is formatted with the pattern "0.00" as
                            // "12.34", then "元?" is appended.
                            builder.append(StringUtils.formatNumber(moneyFen / 100d, "0.00")).append("元?");
                        }

                        // The transfer starts only from the confirm listener; the cancel listener
                        // has an empty body.
                        CommonDialog.showCheckDlg(baseActivity, "提示", builder.toString(),
                                "确定", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Three paths follow. If logged in with
                                            // transfer.isMainAccount() and alipaySwitchOn both
                                            // true, the pay password dialog runs first and its
                                            // result is sent as the password. If logged in
                                            // otherwise, or not logged in, the transfer goes
                                            // straight to the background with "0" as the password.
                                            // While logged in, loginSession is cast to UserInfo
                                            // here.
                                            if (AccountManager.getInstance().isUserLogin()) {
                                                // 已经登录
                                                // 需要先验证支付密码
                                                if (TransferManager.Holder.getInstance().transfer.isMainAccount()
                                                        && ((UserInfo) AccountManager.getInstance().loginSession).alipaySwitchOn) {
                                                    // 显示输入支付密码窗口
                                                    baseActivity.showPayPasswordDialog(new StringCallback() {
                                                        // onResult receives the string from the pay password
                                                        // dialog. It is captured as pwd and sent to
                                                        // transferMoney instead of "0".
                                                        @Override
                                                        public void onResult(String ret) {
                                                            try {
                                                                if (baseActivity.checkNetwork(false)) {
                                                                    // The waiting dialog is shown before execute() and
                                                                    // closed first in onPostExecute, so it covers the
                                                                    // whole background call.
                                                                    showWaitingDialog("请稍候");
                                                                    final String pwd = ret;
                                                                    new AsyncTask<Void, Void, Boolean>() {
                                                                        @Override
                                                                        protected Boolean doInBackground(Void... params) {
                                                                            return transferMoney();
                                                                        }

                                                                        @Override
                                                                        protected void onPostExecute(Boolean ret) {
                                                                            dismissWaitingDialog();
                                                                            try {
                                                                                // On success the result screen is shown through
                                                                                // TransferActivity.showResult("转出"). This needs
                                                                                // baseActivity to be a TransferActivity; any
                                                                                // exception is swallowed by the enclosing catch.
                                                                                if (ret) {
                                                                                    ((TransferActivity) baseActivity).showResult("转出");
                                                                                } else {
                                                                                    // 交易结果提示
                                                                                    baseActivity.showPayResultTip(TransferManager.Holder.getInstance().notifier);
                                                                                }
                                                                            } catch (Exception e) {
                                                                            }
                                                                        }

                                                                        // Background steps in order: recheck login, recheck
                                                                        // accountType, then verifyReceiveAccount and
                                                                        // verifyTransferSource. Because of &&, the source is
                                                                        // only checked after the destination passes. If
                                                                        // either returns false, no transfer is made and
                                                                        // false is returned, and the user then sees whatever
                                                                        // the notifier holds.
                                                                        private Boolean transferMoney() {
                                                                            boolean done = false;
                                                                            Boolean ret = false;
                                                                            try {
                                                                                TransferManager manager = TransferManager.Holder.getInstance();
                                                                                // Login is checked again in the background, so a
                                                                                // session that ended after confirmation stops the
                                                                                // transfer with the "please log in" notifier text.
                                                                                if (!AccountManager.getInstance().verifyLoginInfo()) {
                                                                                    manager.notifier.setValue("请先登录!");
                                                                                } else if (StringUtils.isEmpty(manager.transfer.accountType)) {
                                                                                    manager.notifier.setValue("转出账号无效!");
                                                                                } else if (manager.verifyReceiveAccount(destInput) && manager.verifyTransferSource("转出卡")) {
                                                                                    // Sends the entered pay password and the amount in
                                                                                    // fen; moneyFen 0 asks for the whole balance.
                                                                                    done = manager.transferMoney(pwd, moneyFen);
                                                                                }
                                                                                ret = done;
                                                                            } catch (Exception e) {
                                                                            }
                                                                            return ret;
                                                                        }
                                                                    }.execute();
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // Logged in without the pay password step: the same
                                                    // background sequence runs, with "0" passed as the
                                                    // password.
                                                    if (baseActivity.checkNetwork(false)) {
                                                        // 显示进度对话框
                                                        showWaitingDialog("请稍候");
                                                        new AsyncTask<Void, Void, Boolean>() {
                                                            @Override
                                                            protected Boolean doInBackground(Void... params) {
                                                                return transferMoney();
                                                            }

                                                            @Override
                                                            protected void onPostExecute(Boolean ret) {
                                                                // 关闭进度对话框
                                                                dismissWaitingDialog();
                                                                try {
                                                                    if (ret) {
                                                                        // 交易成功
                                                                        ((TransferActivity) baseActivity).showResult("转出");
                                                                    } else {
                                                                        // 交易结果提示
                                                                        baseActivity.showPayResultTip(TransferManager.Holder.getInstance().notifier);
                                                                    }
                                                                } catch (Exception e) {
                                                                }
                                                            }

                                                            // Same checks and order as the pay password path,
                                                            // except the password argument is "0".
                                                            private Boolean transferMoney() {
                                                                boolean done = false;
                                                                Boolean ret = false;
                                                                try {
                                                                    TransferManager manager = TransferManager.Holder.getInstance();
                                                                    if (!AccountManager.getInstance().verifyLoginInfo()) {
                                                                        manager.notifier.setValue("请先登录!");
                                                                    } else if (StringUtils.isEmpty(manager.transfer.accountType)) {
                                                                        manager.notifier.setValue("转出账号无效!");
                                                                    } else if (manager.verifyReceiveAccount(destInput) && manager.verifyTransferSource("转出卡")) {
                                                                        done = manager.transferMoney("0", moneyFen);
                                                                    }
                                                                    ret = done;
                                                                } catch (Exception e) {
                                                                }
                                                                return ret;
                                                            }
                                                        }.execute();
                                                    }
                                                }
                                            } else {
                                                // Not logged in: the same background sequence runs.
                                                // Its first check, verifyLoginInfo, decides whether
                                                // it goes on or stores the "please log in" text.
                                                if (baseActivity.checkNetwork(false)) {
                                                    // 显示进度对话框
                                                    showWaitingDialog("请稍候");
                                                    new AsyncTask<Void, Void, Boolean>() {
                                                        @Override
                                                        protected Boolean doInBackground(Void... params) {
                                                            return transferMoney();
                                                        }

                                                        @Override
                                                        protected void onPostExecute(Boolean ret) {
                                                            // 关闭进度对话框
                                                            dismissWaitingDialog();
                                                            try {
                                                                if (ret) {
                                                                    // 交易成功
                                                                    ((TransferActivity) baseActivity).showResult("转出");
                                                                } else {
                                                                    // 交易结果提示
                                                                    baseActivity.showPayResultTip(TransferManager.Holder.getInstance().notifier);
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }

                                                        // Same sequence as the logged-in paths with "0" as
                                                        // the password. Whether this path gets past
                                                        // verifyLoginInfo depends on AccountManager.
                                                        private Boolean transferMoney() {
                                                            boolean done = false;
                                                            Boolean ret = false;
                                                            try {
                                                                TransferManager manager = TransferManager.Holder.getInstance();
                                                                if (!AccountManager.getInstance().verifyLoginInfo()) {
                                                                    manager.notifier.setValue("请先登录!");
                                                                } else if (StringUtils.isEmpty(manager.transfer.accountType)) {
                                                                    manager.notifier.setValue("转出账号无效!");
                                                                } else if (manager.verifyReceiveAccount(destInput) && manager.verifyTransferSource("转出卡")) {
                                                                    done = manager.transferMoney("0", moneyFen);
                                                                }
                                                                ret = done;
                                                            } catch (Exception e) {
                                                            }
                                                            return ret;
                                                        }
                                                    }.execute();
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    // Cancel leaves all state untouched and sends nothing.
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                }
                        );
                    }
                }
            }
        });

        // 根据已登录状态更新自动设置的转出卡信息
        refreshSourceCard("", "");
    }

    @Override
    protected final void loadData() {
    }

    @Override
    protected final void releaseResources() {

    }

    /**
     * 刷新转出卡信息及接受账号
     */
    protected final void refreshSourceCard(String transferInCardId, String transferInAccount) {
        TransferManager manager = TransferManager.Holder.getInstance();
        // The isEmpty(accountType) checks below read the state left by reset() and by any
        // setCardInfo call made here.
        manager.reset();

        // 设置转出卡
        vSrcSelector.setVisibility(View.GONE);
        // Selection rules. Logged in with one card: currentCard is used as "main" whether verified
        // or not. Logged in with several cards: transferInCardId is preferred, then the first card
        // in getAllCards order. Not logged in: currentCard is used as "card". A card is only taken
        // when balance exceeds frozenAmount; if none qualifies, accountType stays empty and the source
        // block is hidden.
        if (AccountManager.getInstance().isUserLogin()) {
            // Logged in with zero cards: nothing is set, the selector stays hidden, and the source
            // block is hidden by updateSrcCardInfo.
            if (AccountManager.getInstance().loginSession.getCardNum() > 0) {
                if (AccountManager.getInstance().loginSession.getCardNum() == 1) {
                    // 只有一张卡时
                    AccountInfo card = AccountManager.getInstance().loginSession.currentCard;
                    // The single card is taken only when balance is greater than frozenAmount; for
                    // example, balance 1000 with frozenAmount 200 qualifies.
                    if (card.balance > card.frozenAmount) {
                        manager.setCardInfo("main", card.accountId, "0", card.accountId, card.balance, card.frozenAmount);
                    }
                } else {
                    // The selector is shown whenever there are several cards, even if no card
                    // qualifies below.
                    vSrcSelector.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotEmpty(transferInCardId)) {
                        AccountInfo card = AccountManager.getInstance().loginSession.findCard(transferInCardId);
                        // A preferred card that is missing or has no spare balance is skipped, and
                        // the fallback loop below decides.
                        if (card != null && card.balance > card.frozenAmount) {
                            if (card.verified) {
                                manager.setCardInfo("main", card.accountId, "0", card.accountId, card.balance, card.frozenAmount);
                            } else {
                                manager.setCardInfo("attach", card.accountId, "0", card.accountId, card.balance, card.frozenAmount);
                            }
                        }
                    }
                    // The fallback runs only if the preferred card did not set accountType. It
                    // walks getAllCards in order.
                    if (StringUtils.isEmpty(manager.transfer.accountType)) {
                        List<AccountInfo> cards = AccountManager.getInstance().loginSession.getAllCards();
                        for (int i = 0; i < cards.size(); i++) {
                            AccountInfo card = cards.get(i);
                            if (card.balance > card.frozenAmount) {
                                if (card.verified) {
                                    manager.setCardInfo("main", card.accountId, "0", card.accountId, card.balance, card.frozenAmount);
                                } else {
                                    manager.setCardInfo("attach", card.accountId, "0", card.accountId, card.balance, card.frozenAmount);
                                }
                                // Stops at the first card with balance greater than frozenAmount,
                                // so later cards are never chosen here.
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // 没登录，显示默认转出地址
            AccountInfo card = AccountManager.getInstance().loginSession.currentCard;
            if (card.balance > card.frozenAmount) {
                manager.setCardInfo("card", card.accountId, "0", card.accountId, card.balance, card.frozenAmount);
            }
        }

        // 更新选择卡信息显示
        updateSrcCardInfo();

        // 自动填写接受账号为此处传递来的参数
        etDestId.setText("");
        // The destination is prefilled only when it is non-empty and differs from transfer.frozen.
        // For example, passing the source card's own id leaves the field blank.
        if (StringUtils.isNotEmpty(transferInAccount) && !transferInAccount.equals(manager.transfer.frozen)) {
            // 转入转出账号不一致
            etDestId.setText(transferInAccount);
        }

        // 重置转出全部余额
        if (cbTransferAll.isChecked()) {
            cbTransferAll.setChecked(false);
        } else {
            // 设置转出金额输入状态
            setMoneyInputEnabled(false);
        }
    }

    @Override
    protected final void onShow() {
    }

    @Override
    protected final void onHide() {
    }

    /**
     * 更新选择卡信息显示
     */
    final void updateSrcCardInfo() {
        // 更新转出卡显示信息
        tvSrcTitle.setText("");
        // All three texts are cleared first, so an empty accountType never leaves stale card
        // details behind the hidden block.
        tvSrcContent.setText("");
        tvSrcHint.setText("");
        if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.accountType)) {
            lytSrc.setVisibility(View.GONE); // 隐藏
        } else {
            lytSrc.setVisibility(View.VISIBLE);

            // 更新标题栏
            switch (TransferManager.Holder.getInstance().transfer.accountType) {
                // An accountType value not listed here leaves the title empty.
                case "other":
                    tvSrcTitle.setText("缴费通卡");
                    break;
                case "attach":
                    tvSrcTitle.setText("副卡");
                    break;
                case "main":
                    tvSrcTitle.setText("主卡");
                    break;
                case "card":
                    tvSrcTitle.setText("登录卡");
                    break;
            }

            // 更新卡信息及余额
            tvSrcContent.setText(TransferManager.Holder.getInstance().transfer.frozen);
            // For example, if getIncomeText returns "12.00" and expense is positive with
            // getExpenseText "2.00", the hint reads "余额：12.00元(保证金2.00元)".
            String hint = "余额：" + TransferManager.Holder.getInstance().transfer.getIncomeText() + "元";
            // The deposit part is appended only when transfer.expense is positive.
            if (TransferManager.Holder.getInstance().transfer.expense > 0) {
                hint += "(保证金" + TransferManager.Holder.getInstance().transfer.getExpenseText() + "元)";
            }
            tvSrcHint.setText(hint);
        }
    }

    /**
     * 设置转出金额输入状态
     * 参数：isTransferAll 是否转出全部余额
     */
    private void setMoneyInputEnabled(boolean isTransferAll) {
        try {
            etTransferMoney.setReadOnly(isTransferAll);
            etTransferMoney.setText("");
            if (isTransferAll) {
                etTransferMoney.setHint("");
            } else {
                etTransferMoney.setHint("请输入转储金额");
            }
        } catch (Exception e) {
        }
    }
}
