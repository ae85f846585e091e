/*
 * Lets a logged-in user move money between two of their own cards, or from the separate
 * accountMoney balance tagged "user0", and shows the chosen source and destination. The selection
 * lives in the transfer object of the shared TransferManager.Holder instance. Click handlers and
 * refreshAccounts write the source with setCardInfo and the destination with setAccountInfo.
 * refreshSrcPanel and refreshDestPanel read accountType/frozen and remark/subject back to draw the
 * two panels. The transfer button checks the selection and amount, may ask for a pay password,
 * then startTransfer re-checks on a background thread before calling transferMoney.
 */
package cn.net.allario.android.activity.transfer;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.utils.ImageUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.TransferManager;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.List;

/**
 * Every method reads and writes the one TransferManager.Holder instance, so a selection stays in
 * place until refreshAccounts calls reset() on it.
 */
public class TransferSelfFrag extends BaseFragment
{
    @Override
    protected int getLayoutId ()
    {
        return R.layout.frag_transfer_self;
    }

    /**
     * Source panel. refreshSrcPanel hides it while no source is chosen, and a click opens the
     * source picker only when there is more than one card.
     */
    @BindView(R.id.lyt_src)
    LinearLayout lytSrc;

    /**
     * Shortcut that picks the accountMoney balance as source. refreshAccounts shows it only when
     * accountMoney is above 0; it is greyed out after use and re-enabled when a card is picked
     * instead.
     */
    @BindView(R.id.tv_select_reg)
    TextView tvSelectReg;

    @BindView(R.id.tv_src_title)
    TextView tvSrcTitle;

    @BindView(R.id.tv_src_content)
    TextView tvSrcContent;

    /**
     * Shown by refreshAccounts only when the user has more than one card, matching when the source
     * picker can open.
     */
    @BindView(R.id.v_src_selector)
    View vSrcSelector;

    @BindView(R.id.tv_src_hint)
    TextView tvSrcHint;

    @BindView(R.id.lyt_dest)
    LinearLayout lytDest;

    @BindView(R.id.tv_dest_title)
    TextView tvDestTitle;

    @BindView(R.id.tv_dest_content)
    TextView tvDestContent;

    /**
     * Shown under the same rule as vSrcSelector, when the user has more than one card.
     */
    @BindView(R.id.v_dest_selector)
    View vDestSelector;

    @BindView(R.id.tv_dest_hint)
    TextView tvDestHint;

    /**
     * Amount field. It is read-only and empty while cbTransferAll is ticked.
     */
    @BindView(R.id.et_transfer_money)
    EditFormatText etTransferMoney;

    /**
     * When ticked, the amount sent is 0, which the transfer button treats as the whole balance.
     */
    @BindView(R.id.cb_transfer_all)
    CheckBox cbTransferAll;

    @BindView(R.id.btn_transfer)
    Button btnTransfer;

    @Override
    protected void initViews ()
    {
        // Sets the accountMoney balance as source, tagged "user0" with a frozen amount of 0.
        // Nothing happens when no user is logged in or accountMoney is 0 or less. Any exception,
        // including from the UserInfo cast, is dropped and leaves the selection unchanged.
        tvSelectReg.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                try {
                    if (AccountManager.getInstance().isUserLogin()) {
                        UserInfo _userInfo = (UserInfo) AccountManager.getInstance().loginSession;
                        if (_userInfo.accountMoney > 0) {
                            TransferManager.Holder.getInstance().setCardInfo("user0", _userInfo.accountId, "0",
                                    _userInfo.accountId, _userInfo.accountMoney, 0);
                            refreshSrcPanel();
                            // Disabled and drawn grey so the same source cannot be picked twice;
                            // the source picker re-enables it in dark_blue.
                            tvSelectReg.setEnabled(false);
                            tvSelectReg.setTextColor(0xFFCCCCCC);
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        });
        lytSrc.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View view)
            {
                // With a single card the picker never opens, because refreshAccounts has already
                // fixed the source.
                if (AccountManager.getInstance().isUserLogin() && AccountManager.getInstance().loginSession.getCardNum() > 1) {
                    // Closes the keyboard before the menu is shown.
                    baseActivity.hideSoftInput();
                    PopupMenu _popupMenu = new PopupMenu(baseActivity, "选择转出卡");
                    List <AccountInfo> _cards = AccountManager.getInstance().loginSession.getAllCards();
                    for (int i = 0; i < _cards.size(); i ++) {
                        AccountInfo _card = _cards.get(i);
                        // The fourth argument is true for the card equal to transfer.frozen, the
                        // current source.
                        PopupMenuItem _item = _popupMenu.add(i, _card.accountId,
                                "余额：" + _card.getBalanceText(),
                                _card.accountId.equals(TransferManager.Holder.getInstance().transfer.frozen));
                        if (_card.verified) {
                            _item.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.kahao));
                        }
                        else {
                            _item.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.myjftcard));
                        }
                        // A card is offered only when balance exceeds frozenAmount. For example,
                        // balance 500 with frozenAmount 200 is enabled, but 200 with 200 is not.
                        // The current destination (transfer.subject) is then also disabled, so
                        // source and destination cannot match.
                        _item.setEnable(_card.balance > _card.frozenAmount);
                        _item.setValue(_card.accountId);
                        if (_item.isEnable() && TransferManager.Holder.getInstance().transfer.subject.equals(_card.accountId)) {
                            _item.setEnable(false);
                        }
                    }
                    _popupMenu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener () {
                        @Override
                        public int onPopupMenuItemClick (PopupMenuItem item)
                        {
                            // Looks the card up again by the item's value and repeats the menu's
                            // checks, showing a toast for the destination card or for a card with
                            // no spare balance. Only a successful pick returns 1; every other path
                            // returns 0, including a card that is no longer found.
                            AccountInfo _card = AccountManager.getInstance().loginSession.findCard(item.getValue());
                            if (_card != null) {
                                if (TransferManager.Holder.getInstance().transfer.subject.equals(_card.accountId)) {
                                    baseActivity.showToast("与接受卡相同，请选择其它卡!");
                                }
                                else if (_card.balance > _card.frozenAmount) {
                                    if (_card.verified) {
                                        // Verified cards become "main" and others "attach";
                                        // balance and frozenAmount go along with the choice.
                                        TransferManager.Holder.getInstance().setCardInfo("main", _card.accountId, "0",
                                                _card.accountId, _card.balance, _card.frozenAmount);
                                    }
                                    else {
                                        TransferManager.Holder.getInstance().setCardInfo("attach", _card.accountId, "0",
                                                _card.accountId, _card.balance, _card.frozenAmount);
                                    }
                                    refreshSrcPanel();
                                    // Re-enables the accountMoney shortcut only when it is
                                    // visible, that is when accountMoney was above 0 at the last
                                    // refreshAccounts.
                                    if (tvSelectReg.getVisibility() == View.VISIBLE) {
                                        tvSelectReg.setEnabled(true);
                                        tvSelectReg.setTextColor(ContextCompat.getColor(baseActivity, R.color.dark_blue));
                                    }
                                    return 1;
                                }
                                else {
                                    baseActivity.showToast("该卡无可转出余额，请选择其它卡!");
                                }
                            }
                            return 0;
                        }
                    });
                    _popupMenu.show();
                }
            }
        });
        lytDest.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View view)
            {
                if (AccountManager.getInstance().isUserLogin() && AccountManager.getInstance().loginSession.getCardNum() > 1) {
                    baseActivity.hideSoftInput();
                    // Destination picker, built like the source picker but with the destination's
                    // rules.
                    PopupMenu _popupMenu = new PopupMenu(baseActivity, "选择接受卡");
                    List<AccountInfo> _cards = AccountManager.getInstance().loginSession.getAllCards();
                    for (int i = 0; i < _cards.size(); i ++) {
                        AccountInfo _card = _cards.get(i);
                        // The fourth argument is true for the card equal to transfer.subject, the
                        // current destination.
                        PopupMenuItem _item = _popupMenu.add(i, _card.accountId,
                                "余额：" + _card.getBalanceText(),
                                _card.accountId.equals(TransferManager.Holder.getInstance().transfer.subject));
                        if (_card.verified) {
                            _item.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.kahao));
                        }
                        else {
                            _item.setIcon(ImageUtils.getDrawable(baseActivity, R.drawable.myjftcard));
                        }
                        // Enabled only when getAvailableLimit() is above 0. The current source
                        // (transfer.frozen) is then disabled as well.
                        _item.setEnable(_card.getAvailableLimit() > 0);
                        _item.setValue(_card.accountId);
                        if (_item.isEnable() && TransferManager.Holder.getInstance().transfer.frozen.equals(_card.accountId)) {
                            _item.setEnable(false);
                        }
                    }
                    _popupMenu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener () {
                        @Override
                        public int onPopupMenuItemClick (PopupMenuItem item)
                        {
                            // An enabled item sets the destination through setAccountInfo and
                            // returns 1, or returns -1 if the card is gone. A disabled item
                            // returns 0 after a toast. If it is the source card the toast says so,
                            // which is checked first; any other disabled card is reported as at
                            // its limit.
                            if (item.isEnable()) {
                                AccountInfo _card = AccountManager.getInstance().loginSession.findCard(item.getValue());
                                if (_card != null) {
                                    if (_card.verified) {
                                        TransferManager.Holder.getInstance().setAccountInfo("main", _card.accountId, _card.balance, _card.frozenAmount);
                                    } else {
                                        TransferManager.Holder.getInstance().setAccountInfo("attach", _card.accountId, _card.balance, _card.frozenAmount);
                                    }
                                    refreshDestPanel();
                                    return 1;
                                }
                                return -1;
                            }
                            else {
                                if (TransferManager.Holder.getInstance().transfer.frozen.equals(item.getValue())) {
                                    baseActivity.showToast("与转出卡相同，请选择其它卡!");
                                }
                                else {
                                    baseActivity.showToast("该卡余额已达上限，请选择其它卡!");
                                }
                            }
                            return 0;
                        }
                    });
                    _popupMenu.show();
                }
            }
        });
        etTransferMoney.setInputMode("money", 0, 0);
        // Ticking makes the field read-only and empty. Unticking also empties it and restores the
        // hint, so a typed amount never survives a toggle.
        cbTransferAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
            {
                resetMoneyInput(isChecked);
            }
        });
        btnTransfer.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                // These checks repeat those in startTransfer's background step, so most mistakes
                // are reported before any dialog opens.
                if (baseActivity.checkNetwork(false)) {
                    if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.accountType)) {
                        baseActivity.showToast("请选择转出账号!");
                    } else if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.remark)) {
                        baseActivity.showToast("请选择接受账号!");
                    } else if (TransferManager.Holder.getInstance().transfer.frozen
                            .equals(TransferManager.Holder.getInstance().transfer.subject)) {
                        baseActivity.showToast("转出账号和接受账号相同!");
                    } else {
                        // When "transfer all" is ticked, the amount stays 0 and the field is never
                        // read. 0 stands for the whole balance, so a typed 0 is refused.
                        long _amount = 0;
                        if (! cbTransferAll.isChecked()) {
                            String _amountText = etTransferMoney.getValue();
                            // Same as isEmpty: an empty field stops here with a toast.
                            if (! StringUtils.isNotEmpty(_amountText)) {
                                baseActivity.showToast("请输入转储金额!");
                                return;
                            }
                            try {
                                // Text that cannot be converted lands in the catch below and gets
                                // the same toast as an amount of 0.
                                _amount = StringUtils.toMoneyFen(_amountText);
                                if (_amount == 0) {
                                    baseActivity.showToast("请正确输入转储金额!");
                                    return;
                                }
                                // The amount may equal transfer.getDifference() but not exceed it.
                                // For example, with a difference of 30000, 30000 passes and 30001
                                // is refused.
                                if (_amount > TransferManager.Holder.getInstance().transfer.getDifference()) {
                                    baseActivity.showToast("转储金额超出了转出账号的可转金额!");
                                    return;
                                }
                            } catch (Exception ignore) {
                                baseActivity.showToast("请正确输入转储金额!");
                                return;
                            }
                        }
                        // The pay-password dialog is used only when the source isMainAccount and
                        // the session's alipaySwitchOn is set. Otherwise "0" is passed as the
                        // password.
                        if (TransferManager.Holder.getInstance().transfer.isMainAccount()
                                && ((UserInfo) AccountManager.getInstance().loginSession).alipaySwitchOn) {
                            // A final copy is needed so the anonymous callback can capture the
                            // amount.
                            final long finalAmount = _amount;
                            baseActivity.showPayPasswordDialog(new StringCallback() {
                                @Override
                                public void onResult (String value)
                                {
                                    try {
                                        // Any exception from starting the transfer after the
                                        // dialog is dropped.
                                        startTransfer(value, finalAmount);
                                    } catch (Exception ignore) {}
                                }
                            });
                        }
                        else {
                            startTransfer("0", _amount);
                        }
                    }
                }
            }
        });
        // Empty preferences make refreshAccounts pick the first usable cards.
        refreshAccounts("", "");
    }

    @Override
    protected void releaseResources () {}

    @Override
    protected void loadData () {}

    @Override
    protected void onShow () {}

    @Override
    protected void onHide () {}

    // Runs the transfer in the background after re-validating the selected accounts
    private void startTransfer (final String payPassword, final long amount)
    {
        // Checked again because this may run later, from the password dialog. With no network, no
        // dialog is shown and no task starts.
        if (baseActivity.checkNetwork(false)) {
            // Shown before the task starts and dismissed in onPostExecute whatever the outcome.
            showWaitingDialog("请稍候");
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground (Void... params)
                {
                    // Stays false unless transferMoney runs. Each failing check writes its message
                    // to manager.notifier instead, and onPostExecute shows it.
                    Boolean result = false;
                    try {
                        TransferManager manager = TransferManager.Holder.getInstance();
                        if (! AccountManager.getInstance().isLoggedIn()) {
                            manager.notifier.setValue("请先登录!");
                        } else if (StringUtils.isEmpty(manager.transfer.accountType)) {
                            manager.notifier.setValue("转出账号无效!");
                        } else if (StringUtils.isEmpty(manager.transfer.remark)) {
                            manager.notifier.setValue("接受账号无效!");
                        } else if (manager.transfer.frozen.equals(manager.transfer.subject)) {
                            manager.notifier.setValue("同一卡间不能转储!");
                        } else if (manager.verifyReceiveAccount(manager.transfer.subject)
                                && manager.verifyTransferSource("转出账号")) {
                            result = manager.transferMoney(payPassword, amount);
                        }
                    } catch (Exception ignore) {}
                    return result;
                }
                @Override
                protected void onPostExecute (Boolean succeed)
                {
                    // Dismissed before branching, so the waiting dialog closes on success and on
                    // failure.
                    dismissWaitingDialog();
                    try {
                        // On success the host activity, cast to TransferActivity, shows the result
                        // screen. Otherwise the notifier is handed to showPayResultTip.
                        if (succeed) {
                            ((TransferActivity)baseActivity).showResult("我的互转");
                        } else {
                            baseActivity.showPayResultTip(TransferManager.Holder.getInstance().notifier);
                        }
                    } catch (Exception ignore) {}
                }
            }.execute();
        }
    }

    /**
     * Rebuilds the selection from scratch. reset() clears the transfer, then a source and a
     * destination are taken from preferSrc and preferDest when they name a usable card, or else
     * the first usable ones. A preferSrc of "user0" asks for the accountMoney balance. Both
     * arguments must be non-null, since isEmpty() is called on them.
     */
    protected void refreshAccounts (String preferSrc, String preferDest)
    {
        TransferManager.Holder.getInstance().reset();
        // Everything optional is hidden first and shown again only where the checks below apply.
        tvSelectReg.setVisibility(View.GONE);
        vSrcSelector.setVisibility(View.GONE);
        vDestSelector.setVisibility(View.GONE);
        if (AccountManager.getInstance().isUserLogin()) {
            UserInfo _userInfo = (UserInfo) AccountManager.getInstance().loginSession;
            if (_userInfo.accountMoney > 0) {
                tvSelectReg.setVisibility(View.VISIBLE);
            }
            // With one card, the source is accountMoney and the destination is currentCard, but
            // only when accountMoney is above 0. Otherwise both stay empty, both panels hide and
            // the selectors stay hidden.
            if (_userInfo.cardNum == 1) {
                if (_userInfo.accountMoney > 0) {
                    TransferManager.Holder.getInstance().setCardInfo("user0", _userInfo.accountId, "0",
                            _userInfo.accountId, _userInfo.accountMoney, 0);
                    AccountInfo _card = _userInfo.currentCard;
                    TransferManager.Holder.getInstance().setAccountInfo("main", _card.accountId, _card.balance, _card.frozenAmount);
                }
            }
            else {
                vSrcSelector.setVisibility(View.VISIBLE);
                vDestSelector.setVisibility(View.VISIBLE);
                if ("user0".equals(preferSrc)) {
                    if (_userInfo.accountMoney > 0) {
                        TransferManager.Holder.getInstance().setCardInfo("user0", _userInfo.accountId, "0",
                                _userInfo.accountId, _userInfo.accountMoney, 0);
                    }
                }
                else if (! preferSrc.isEmpty()) {
                    // The matching card becomes the source only when balance exceeds frozenAmount.
                    // A match without spare balance ends the search and leaves the source empty
                    // for the fallback below.
                    for (int i = 0; i < _userInfo.getAllCards().size(); i ++) {
                        AccountInfo _card = _userInfo.getAllCards().get(i);
                        if (preferSrc.equals(_card.accountId)) {
                            if (_card.balance > _card.frozenAmount) {
                                if (_card.verified) {
                                    TransferManager.Holder.getInstance().setCardInfo("main", _card.accountId, "0",
                                            _card.accountId, _card.balance, _card.frozenAmount);
                                } else {
                                    TransferManager.Holder.getInstance().setCardInfo("attach", _card.accountId, "0",
                                            _card.accountId, _card.balance, _card.frozenAmount);
                                }
                            }
                            break;
                        }
                    }
                }
                // The fallback takes the first card with spare balance. For example, with cards A
                // (balance 100, frozenAmount 100) and B (300, 0), B is chosen.
                if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.accountType)) {
                    for (int i = 0; i < _userInfo.getAllCards().size(); i ++) {
                        AccountInfo _card = _userInfo.getAllCards().get(i);
                        if (_card.balance > _card.frozenAmount) {
                            if (_card.verified) {
                                TransferManager.Holder.getInstance().setCardInfo("main", _card.accountId, "0",
                                        _card.accountId, _card.balance, _card.frozenAmount);
                            } else {
                                TransferManager.Holder.getInstance().setCardInfo("attach", _card.accountId, "0",
                                        _card.accountId, _card.balance, _card.frozenAmount);
                            }
                            break;
                        }
                    }
                }
                // A preferred destination is taken only when its balance exceeds frozenAmount; a
                // matching card ends the search either way.
                if (! preferDest.isEmpty()) {
                    for (int i = 0; i < _userInfo.getAllCards().size(); i ++) {
                        AccountInfo _card = _userInfo.getAllCards().get(i);
                        if (preferDest.equals(_card.accountId)) {
                            if (_card.balance > _card.frozenAmount) {
                                if (_card.verified) {
                                    TransferManager.Holder.getInstance().setAccountInfo("main", _card.accountId, _card.balance, _card.frozenAmount);
                                } else {
                                    TransferManager.Holder.getInstance().setAccountInfo("attach", _card.accountId, _card.balance, _card.frozenAmount);
                                }
                            }
                            break;
                        }
                    }
                }
                // The fallback takes the first card whose accountId differs from transfer.frozen,
                // with no balance or limit check.
                if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.remark)) {
                    for (int i = 0; i < _userInfo.getAllCards().size(); i++) {
                        AccountInfo _card = _userInfo.getAllCards().get(i);
                        if (! _card.accountId.equals(TransferManager.Holder.getInstance().transfer.frozen)) {
                            if (_card.verified) {
                                TransferManager.Holder.getInstance().setAccountInfo("main", _card.accountId, _card.balance, _card.frozenAmount);
                            } else {
                                TransferManager.Holder.getInstance().setAccountInfo("attach", _card.accountId, _card.balance, _card.frozenAmount);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Both panels are redrawn after every branch, so a user who is not logged in sees both
        // hidden.
        refreshSrcPanel();
        refreshDestPanel();
        // Unticking fires the checkbox listener, which calls resetMoneyInput(false).
        // setChecked(false) on an already unticked box fires nothing, so the reset is called
        // directly. Either way the field ends empty and editable.
        if (cbTransferAll.isChecked()) {
            cbTransferAll.setChecked(false);
        } else {
            resetMoneyInput(false);
        }
    }

    private void refreshSrcPanel ()
    {
        // All three texts are cleared first so values from an earlier source never remain.
        tvSrcTitle.setText("");
        tvSrcContent.setText("");
        tvSrcHint.setText("");
        if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.accountType)) {
            lytSrc.setVisibility(View.GONE);
        } else {
            lytSrc.setVisibility(View.VISIBLE);
            // An accountType other than these three leaves the title empty while the content and
            // hint are still shown.
            switch (TransferManager.Holder.getInstance().transfer.accountType) {
                case "main" : {
                    tvSrcTitle.setText("主卡");
                    break;
                }
                case "attach" : {
                    tvSrcTitle.setText("副卡");
                    break;
                }
                case "user0" : {
                    tvSrcTitle.setText("待入账");
                    break;
                }
            }
            tvSrcContent.setText(TransferManager.Holder.getInstance().transfer.frozen);
            // Built from getIncomeText; expense decides whether the deposit part below is added.
            String _hint = "余额：" + TransferManager.Holder.getInstance().transfer.getIncomeText() + "元";
            // The deposit part is appended only when expense is above 0.
            if (TransferManager.Holder.getInstance().transfer.expense > 0) {
                _hint += "(保证金" + TransferManager.Holder.getInstance().transfer.getExpenseText() + "元)";
            }
            tvSrcHint.setText(_hint);
        }
    }

    private void refreshDestPanel ()
    {
        tvDestTitle.setText("");
        tvDestContent.setText("");
        tvDestHint.setText("");
        if (StringUtils.isEmpty(TransferManager.Holder.getInstance().transfer.remark)) {
            lytDest.setVisibility(View.GONE);
        }
        else {
            lytDest.setVisibility(View.VISIBLE);
            // Only "main" and "attach" get a title; any other remark leaves it empty.
            switch (TransferManager.Holder.getInstance().transfer.remark)
            {
                case "main" : {
                    tvDestTitle.setText("主卡");
                    break;
                }
                case "attach" : {
                    tvDestTitle.setText("副卡");
                    break;
                }
            }
            tvDestContent.setText(TransferManager.Holder.getInstance().transfer.subject);
            String _hint = "余额：" + TransferManager.Holder.getInstance().transfer.getBalanceText() + "元";
            // The deposit part is added only when transfer.available is above 0.
            if (TransferManager.Holder.getInstance().transfer.available > 0) {
                _hint += "(保证金" + TransferManager.Holder.getInstance().transfer.getAvailableText() + "元)";
            }
            tvDestHint.setText(_hint);
        }
    }

    /**
     * Always empties the field. readOnly also removes the hint, so a ticked checkbox shows a
     * blank, locked field. Exceptions from the field are dropped.
     */
    private void resetMoneyInput (boolean readOnly)
    {
        try {
            etTransferMoney.setReadOnly(readOnly);
            etTransferMoney.setText("");
            if (readOnly) {
                etTransferMoney.setHint("");
            } else {
                etTransferMoney.setHint("请输入转储金额");
            }
        } catch (Exception ignore) {}
    }
}
