/*
 * Runs a card-recharge flow as a set of tagged fragment pages inside one activity. onCreate turns
 * away users who are not logged in, have no bound card or have no valid card. Otherwise it sets up
 * a four-step indicator and creates seven fragments, each with a FragmentCallback. A fragment's
 * onMessage(String) mostly shows a toast and steps back, while onMessage(String, HashMap) names
 * the next page, which one of the private helpers then switches to, setting the subtitle, menu and
 * step. Pages share state through the RechargeManager singleton's rechargeState (token, result,
 * retryCount, bankCode, cardInfo), which is reset on create and after a successful result.
 */
package cn.net.allario.android.activity.recharge;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.activity.recharge.bankcard.BankCardCheckFrag;
import cn.net.allario.android.activity.recharge.bankcard.NewBankCardDetailFrag;
import cn.net.allario.android.activity.recharge.bankcard.NewBankCardFrag;
import cn.net.allario.android.activity.recharge.bankcard.SelectBankCardFrag;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.c.g.account.AccountInfo;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.event.IndexActivityEvent;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.view.step.HorizontalStepView;
import cn.net.allario.android.view.step.StepItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends BaseActivity {
    @BindView(R.id.tv_hint)             TextView tvHint;
    @BindView(R.id.step_frag)           HorizontalStepView stepViewFrag;

    /**
     * Taken from the "mode" intent extra. When non-empty, dest is also read from the intent, and
     * leaving the activity posts a refresh event.
     */
    private String mode = "";
    /**
     * Card number handed to showDest on the first start; forced to "" when mode is empty.
     */
    private String dest = "";

    RechargeDestFrag destFrag;
    private RechargeHistoryFrag historyFrag;
    private RechargeResultFrag resultFrag;

    SelectBankCardFrag selectBankCardFrag;
    NewBankCardFrag newBankCardFrag;
    NewBankCardDetailFrag newBankCardDetailFrag;

    BankCardCheckFrag bankCardCheckFrag;

    @Override
    protected final boolean needsEventBus() {
        return true;
    }

    @Override
    protected final int fragmentContainerId() {
        return R.id.frag_framecontent;
    }

    /**
     * When rechargeState holds a token, the user must confirm before leaving, and the cancel
     * listener does nothing, so they stay on the current page. With no token the activity finishes
     * at once. In both paths a non-empty mode posts IndexActivityEvent("refresh", "myasset")
     * before finish().
     */
    final void exitRecharge() {
        if (StringUtils.isNotEmpty(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getToken())) {
            CommonDialog.showCheckDlg(this, "提示", "是否退出充值?", "退出", "取消",
                    new DialogInterface.OnClickListener(){
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            if (StringUtils.isNotEmpty(mode)) {
                                EventBus.getDefault().post(new IndexActivityEvent("refresh", "myasset"));
                            }
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } else {
            if (StringUtils.isNotEmpty(mode)) {
                EventBus.getDefault().post(new IndexActivityEvent("refresh", "myasset"));
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        switch (currentFragmentTag) {
            case "his":         historyFrag.dispatchMessage("");        break;
            case "dest":        destFrag.dispatchMessage("");        break;
            case "select_bank_card": selectBankCardFrag.dispatchMessage("");    break;
            case "new_bank_card":   newBankCardFrag.dispatchMessage("");    break;
            case "new_bank_card_pay":   newBankCardDetailFrag.dispatchMessage("");    break;

            case "bank_card_check":   bankCardCheckFrag.dispatchMessage("");    break;

            default:
                exitRecharge();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three guards each show a toast, call exitRecharge and return before setContentView,
        // so no layout or fragments are created for a rejected user.
        if (!AccountManager.getInstance().isUserLogin()) {
            showToast("请先用户登录！");
            exitRecharge();
            return;
        }

        // getCardNum counts bound cards; the next check uses getValidCardCount, so a user with
        // bound but unusable cards gets the second message.
        if (AccountManager.getInstance().loginSession.getCardNum() == 0) {
            showToast("请先绑定缴费通卡！");
            exitRecharge();
            return;
        }

        int cn = AccountManager.getInstance().loginSession.getValidCardCount();
        if (cn == 0) {
            showToast("没有能充值的缴费通卡！");
            exitRecharge();
            return;
        }

        // The step indicator below is configured only after this layout is set.
        setContentView(R.layout.activity_frag_frame_withstep, "", "");
        setToolBarTitle("快捷充值");
        // The toolbar back button hides the keyboard and then runs the same per-page routing as
        // the system back key.
        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public final void onNavButtonClick() {
                hideSoftInput();
                onBackPressed();
            }
        });
        // Opening the history page hides the step view, hides both list views and shows any cached
        // records stored under "recharge_his_" plus the login id. It then calls loadRecords,
        // forcing a reload when a recharge has succeeded since the last visit. A failed cache read
        // is ignored, so loadRecords still runs.
        setToolBarMenu(R.menu.menu_recharge, new OnToolbarMenuListener() {
            @Override
            public final void onMenuSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_recharge_his: {
                        try {
                            if (switchFragmentByTag("his")) {
                                stepViewFrag.setVisibility(View.GONE);
                                setToolBarSubTitle("充值记录");
                                RechargeHistoryFrag frag = historyFrag;
                                boolean forceReload = resultChanged;
                                frag.tvNoItem.setVisibility(View.GONE);
                                frag.lvContent.setVisibility(View.GONE);

                                try {
                                    ArrayList list = (ArrayList) frag.cache.getAsObject("recharge_his_" + AccountManager.getInstance().getLoginId());
                                    frag.showRecords(list);
                                } catch (Exception e) {
                                }
                                frag.loadRecords(false, forceReload);
                                // Clearing the flag after the load means later visits use the
                                // normal load until showRechargeResult sets it again.
                                if (resultChanged)                                   resultChanged = false;
                                invalidateOptionsMenu();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }

            @Override
            public final void onMenuChanged(Menu menu) {
                switch (currentFragmentTag) {
                    case "dest":     menu.findItem(R.id.menu_recharge_his).setVisible(true);  break;
                    default:  menu.findItem(R.id.menu_recharge_his).setVisible(false);  break;
                }
                menu.findItem(R.id.menu_recharge_help).setVisible(false);
            }
        });

        // Clears the shared recharge state before any page reads it, so showDest and
        // updateStepView start from a fresh token, result and bank card.
        RechargeManager.RechargeManagerHolder.getInstance().reset();

        mode = getIntent().getStringExtra("mode");
        if (StringUtils.isNotEmpty(mode)) {
            dest = getIntent().getStringExtra("dest");
        } else {
            dest = "";
        }

        // Four steps follow a fixed index order: card to recharge 0, bank card 1, check 2, done 3.
        // updateStepView maps rechargeState's result onto these indices, so adding or reordering
        // items shifts every mapping.
        List<StepItem> stepItems = new ArrayList<>();
        StepItem stepItem1 = new StepItem("待充值卡", 0);
        StepItem stepItem2 = new StepItem("银行卡", -1);
        StepItem stepItem3 = new StepItem("校验", -1);
        StepItem stepItem4 = new StepItem("完成", -1);

        stepItems.add(stepItem1);
        stepItems.add(stepItem2);
        stepItems.add(stepItem3);
        stepItems.add(stepItem4);

        // stepview 样式
        stepViewFrag.setBackgroundResource(R.drawable.headbg);
        stepViewFrag.stepList = stepItems;        // 设置 item 集合
        stepViewFrag.stepsIndicator.setStepNum(stepViewFrag.stepList);
        stepViewFrag.textSize = 12;       // 设置 StepsViewIndicator 文字大小
        stepViewFrag.unCompletedTextColor = ContextCompat.getColor(this, R.color.white);

        int uncolor = ContextCompat.getColor(this,R.color.white);	//配置默认的颜色
        stepViewFrag.stepsIndicator.setUnCompletedLineColor(uncolor);

        stepViewFrag.completedTextColor = ContextCompat.getColor(this, R.color.white);

        int completecolor = ContextCompat.getColor(this,R.color.white);	//配置完成之后的颜色
        stepViewFrag.stepsIndicator.setCompletedLineColor(completecolor);
        Drawable ok = ContextCompat.getDrawable(this, R.drawable.radio_on_holo);
        stepViewFrag.stepsIndicator.setAttentionIcon(ok);

        // For the destination page, a plain message ends the flow, "new_bank_card" opens the
        // new-card page in mode 0, and "select_bank_card" opens the card list.
        destFrag = new RechargeDestFrag();
        destFrag.callback = new FragmentCallback() {
            @Override
            public final void onMessage(String what) {
                showToast(what);
                exitRecharge();
            }
            @Override
            public final void onMessage(String what, HashMap<String, Object> args) {
                switch (what) {
                    case "new_bank_card":
                        try {
                            if (switchFragmentByTag(what)) {
                                setToolBarSubTitle("新银行卡");
                                invalidateOptionsMenu();
                                updateStepView();

                                newBankCardFrag.setMode(0);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case "select_bank_card":
                        selectInline();
                        break;
                }
            }
        };

        // The remaining six fragments are created and added only when the "dest" page is added
        // successfully; otherwise the activity finishes and those fields stay null.
        if (addFragmentByTag(destFrag, "dest", true)) {
            historyFrag = new RechargeHistoryFrag();
            // For the history page, a plain message returns to dest with no card. "logout" exits
            // the flow. "new_dest" returns to dest with the card number in args["dest_sno"]. Keyed
            // messages with null args, apart from "logout", are ignored.
            historyFrag.callback = new FragmentCallback() {
                @Override
                public final void onMessage(String what) {
                    showToast(what);
                    showDest("");
                }
                @Override
                public final void onMessage(String what, HashMap<String, Object> args) {
                    if ("logout".equals(what)) {
                        exitRecharge();
                    } else if (null != args) {
                        switch (what) {
                            case "new_dest": {
                                String cardNo = (String) args.get("dest_sno");
                                showDest(cardNo);
                                break;
                            }
                        }
                    }
                }
            };
            addFragmentByTag(historyFrag, "his", true);

            resultFrag = new RechargeResultFrag();
            // On "ok" the result page starts a new recharge: state is reset, the full-amount box
            // is unchecked, the amount field is made editable and emptied, and showDest("") picks
            // the card again.
            resultFrag.callback = new FragmentCallback() {
                @Override
                public final void onMessage(String what) {
                    showToast(what);
                    exitRecharge();
                }
                @Override
                public final void onMessage(String what, HashMap<String, Object> args) {
                    if ("ok".equals(what)) {
                        RechargeManager.RechargeManagerHolder.getInstance().reset();

                        RechargeDestFrag frag = destFrag;
                        frag.cbRechargeFull.setChecked(false);
                        frag.etRechargeMoney.setReadOnly(false);
                        frag.etRechargeMoney.setText("");

                        showDest("");
                    }
                }
            };
            addFragmentByTag(resultFrag, "result", true);

            selectBankCardFrag = new SelectBankCardFrag();
            // For the card list, "request_check_ok" opens the result page only when
            // rechargeState's result is exactly "OK"; any other result sends the user to SMS
            // verification.
            selectBankCardFrag.callback = new FragmentCallback() {
                @Override
                public final void onMessage(String what) {
                    showToast(what);
                    showDest("");
                }
                @Override
                public final void onMessage(String what, HashMap<String, Object> args) {
                    switch (what) {
                        case "new_bank_card":
                            try {
                                if (switchFragmentByTag(what)) {
                                    setToolBarSubTitle("新银行卡");
                                    invalidateOptionsMenu();
                                    updateStepView();

                                    newBankCardFrag.setMode(0);
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case "bank_card_check":
                            bankCheckInline();
                            break;

                        case "request_check_ok":
                            if ("OK".equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getResult())) {
                                showRechargeResult();
                            } else {
                                bankCheckInline();
                            }
                            break;
                    }
                }
            };
            addFragmentByTag(selectBankCardFrag, "select_bank_card", true);

            newBankCardFrag = new NewBankCardFrag();
            // After a plain message from the new-card page, a card limit of 0 returns to dest, and
            // any other limit returns to the bank card list.
            newBankCardFrag.callback = new FragmentCallback() {
                @Override
                public final void onMessage(String what) {
                    showToast(what);

                    if (AccountManager.getInstance().loginSession.getCardLimit() == 0) {
                        showDest("");

                    } else {
                        selectInline();
                    }
                }
                @Override
                public final void onMessage(String what, HashMap<String, Object> args) {
                    switch (what) {
                        case "select_bank_card":
                            // retryCount is set to 1 before going to the card list.
                            // bankCardCheckFrag's plain message compares retryCount with -1 to
                            // choose between the new-card pay page and the list.
                            RechargeManager.RechargeManagerHolder.getInstance().rechargeState.retryCount = 1;

                            selectInline();
                            break;

                        case "new_bank_card_pay":
                            payInline();
                            break;
                    }
                }
            };
            addFragmentByTag(newBankCardFrag, "new_bank_card", true);

            newBankCardDetailFrag = new NewBankCardDetailFrag();
            // For the new-card pay page, a plain message goes back to the new-card entry page, and
            // the two keyed messages follow the same rules as the card list's.
            newBankCardDetailFrag.callback = new FragmentCallback() {
                @Override
                public final void onMessage(String what) {
                    showToast(what);
                    newBankInline();
                }
                @Override
                public final void onMessage(String what, HashMap<String, Object> args) {
                    switch (what) {
                        case "bank_card_check":
                            bankCheckInline();
                            break;

                        case "request_check_ok":
                            if ("OK".equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getResult())) {
                                showRechargeResult();
                            } else {
                                bankCheckInline();
                            }
                            break;
                    }
                }
            };
            addFragmentByTag(newBankCardDetailFrag, "new_bank_card_pay", true);

            bankCardCheckFrag = new BankCardCheckFrag();
            // Only the "OK" keyed message moves the SMS check page forward, to the result page;
            // other keys are ignored.
            bankCardCheckFrag.callback = new FragmentCallback() {
                @Override
                public final void onMessage(String what) {
                    showToast(what);

                    // A retryCount of -1 returns to the new-card pay page, and any other value
                    // returns to the card list.
                    if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.retryCount == -1) {
                        payInline();

                    } else {
                        selectInline();
                    }
                }
                @Override
                public final void onMessage(String what, HashMap<String, Object> args) {
                    switch (what) {
                        case "OK":
                            showRechargeResult();
                            break;
                    }
                }
            };
            addFragmentByTag(bankCardCheckFrag, "bank_card_check", true);

            // The outcome shows or hides tvHint through the onNetworkOK and onNetworkFail
            // overrides at the end of the class.
            checkNetwork(true);

        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "logout":
                    finish();
                    break;
            }
        }
    }

    /**
     * Set by showRechargeResult and cleared when the history page is opened, so history is
     * force-reloaded once after each successful recharge.
     */
    private boolean resultChanged = false;

    @Override
    protected void onStart() {
        super.onStart();

        if (StringUtils.isEmpty(currentFragmentTag)) {
            showDest(dest);
        }
    }

    /**
     * Maps rechargeState's result to a step index. For example, "bind_bank_pay" gives 2, "OK"
     * gives 3, and an unlisted or empty result gives 0. The view is always made visible here, so
     * callers that want it hidden must hide it after this call.
     */
    final void updateStepView() {
        switch (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getResult()) {
            case "jft_card":
            case "new_bank_card":
            case "bind_bank_card":
                stepViewFrag.setCurrentStep(1);
                break;

            case "new_bank_card_pay":
            case "bind_bank_pay":
                stepViewFrag.setCurrentStep(2);
                break;

            case "OK":
                stepViewFrag.setCurrentStep(3);
                break;

            default:
                stepViewFrag.setCurrentStep(0);
                break;
        }
        stepViewFrag.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the "dest" page and picks the card to recharge. With exactly one bound card, the
     * current card is used if it has quota. Otherwise cardNo is tried, falling back to lastUserId:
     * verified cards go in as "main", others as "attach". If bankCode is then still empty or its
     * account has zero quota, the first card in getAllCards with quota above zero is taken.
     * Example: card A has quota 0 and card B has quota 50 and is unverified; with no cardNo and no
     * lastUserId, B is passed as "attach".
     */
    private void showDest(String cardNo) {
        try {
            if (switchFragmentByTag("dest")) {
                setToolBarSubTitle("");
                invalidateOptionsMenu();
                updateStepView();

                RechargeDestFrag frag = destFrag;
                if (AccountManager.getInstance().isUserLogin()) {
                    int cn = AccountManager.getInstance().loginSession.getValidCardCount();
                    if (cn == 0) {
                        frag.dispatchMessage("没有能充值的缴费通卡！");
                    } else {
                        // The destination selector appears only when more than one card is valid.
                        if (cn > 1) {
                            frag.vDestSelector.setVisibility(View.VISIBLE);
                        } else {
                            frag.vDestSelector.setVisibility(View.GONE);
                        }

                        // With a single bound card only currentCard is considered, and there is no
                        // search. If its quota is 0, bankCode may stay empty and the final check
                        // reports that no card can be recharged.
                        if (AccountManager.getInstance().loginSession.getCardNum() == 1) {
                            AccountInfo a = AccountManager.getInstance().loginSession.currentCard;
                            if (a.getAvailableQuota() > 0) {
                                RechargeManager.RechargeManagerHolder.getInstance().setBankCard("main", a);
                            }
                        } else {
                            // An empty cardNo falls back to the RechargeManager's lastUserId.
                            if (StringUtils.isEmpty(cardNo)) {
                                cardNo = RechargeManager.RechargeManagerHolder.getInstance().lastUserId;
                            }

                            if (StringUtils.isNotEmpty(cardNo)) {
                                AccountInfo a = AccountManager.getInstance().loginSession.findCard(cardNo);
                                if (null != a && a.getAvailableQuota() > 0) {
                                    if (a.verified) {
                                        RechargeManager.RechargeManagerHolder.getInstance().setBankCard("main", a);
                                    } else {
                                        RechargeManager.RechargeManagerHolder.getInstance().setBankCard("attach", a);
                                    }
                                }
                            }

                            // This fallback scan runs when no card was picked or the picked card
                            // has zero quota. It stops at the first card with positive quota in
                            // getAllCards order.
                            if (StringUtils.isEmpty(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.bankCode) ||
                                    RechargeManager.RechargeManagerHolder.getInstance().rechargeState.bankInfo.getAvailableQuota() == 0) {
                                List<AccountInfo> allCards = AccountManager.getInstance().loginSession.getAllCards();
                                for (int i = 0; i < allCards.size(); ++i) {
                                    AccountInfo a = allCards.get(i);
                                    if (a.getAvailableQuota() > 0) {
                                        if (a.verified) {
                                            RechargeManager.RechargeManagerHolder.getInstance().setBankCard("main", a);
                                        } else {
                                            RechargeManager.RechargeManagerHolder.getInstance().setBankCard("attach", a);
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        // This check covers both branches above, so the page is filled in only
                        // when a card with positive quota ended up selected.
                        if (StringUtils.isEmpty(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.bankCode) || RechargeManager.RechargeManagerHolder.getInstance().rechargeState.bankInfo.getAvailableQuota() == 0) {
                            frag.dispatchMessage("没有能充值的缴费通卡！");

                        } else {
                            frag.updateDestView();
                            // The full-amount box is unchecked before updateMoneyInput runs for
                            // the newly chosen card.
                            if (frag.cbRechargeFull.isChecked()) {
                                frag.cbRechargeFull.setChecked(false);
                            }

                            frag.updateMoneyInput();
                        }
                    }
                } else {
                    // Any exception in this method is caught, so the page can be left switched but
                    // only partly updated.
                    frag.dispatchMessage("非用户方式，不能充值!");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the same steps as the destination page's "new_bank_card" case; it is reached from the
     * pay page's plain message.
     */
    private void newBankInline() {
        try {
            if (switchFragmentByTag("new_bank_card")) {
                setToolBarSubTitle("新银行卡");
                invalidateOptionsMenu();
                updateStepView();

                newBankCardFrag.setMode(0);
            }
        } catch (Exception e) {
        }
    }

    // 选择银行卡；绑定的银行卡少于 10 张时才显示“新银行卡”入口
    private void selectInline() {
        try {
            if (switchFragmentByTag("select_bank_card")) {
                setToolBarSubTitle("选择银行卡");
                invalidateOptionsMenu();
                updateStepView();

                SelectBankCardFrag frag = selectBankCardFrag;
                UserInfo user = (UserInfo) AccountManager.getInstance().loginSession;
                frag.tvNewBank.setVisibility(View.GONE);
                // For code-kind state the entry also needs getRemainingMillis() to be 0. For
                // example, a running countdown hides it even with 3 bound cards.
                if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.isCodeKind()) {
                    if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getRemainingMillis() == 0L && user.newBankCardNum < 10) {
                        frag.tvNewBank.setVisibility(View.VISIBLE);
                    }
                } else if (user.newBankCardNum < 10) {
                    frag.tvNewBank.setVisibility(View.VISIBLE);
                }

                // With no cardInfo, the fragment keeps its previous selectedBankCode or defaults
                // to the first bound card's code. With zero cards it is sent "没有绑定银行卡".
                if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardInfo == null) {
                    if (user.newBankCardNum > 0) {
                        if (StringUtils.isEmpty(frag.selectedBankCode)) {
                            frag.selectedBankCode = user.bankCards.get(0).bankCode;
                        }
                        frag.showBankInfo(frag.selectedBankCode);
                    } else {
                        frag.dispatchMessage("没有绑定银行卡");
                    }
                } else {
                    // cardInfo in the shared state overrides any earlier selection on this page.
                    frag.selectedBankCode = RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardInfo.bankCode;
                    frag.showBankInfo(frag.selectedBankCode);
                }

                // The card selector appears only when more than one bank card is bound.
                if (user.newBankCardNum > 1) {
                    frag.vSelector.setVisibility(View.VISIBLE);
                } else {
                    frag.vSelector.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    private void bankCheckInline() {
        try {
            if (switchFragmentByTag("bank_card_check")) {
                setToolBarSubTitle("银行卡充值短信校验");
                invalidateOptionsMenu();
                updateStepView();

                // setMode(0) runs only when the switch returns true, matching the other page
                // helpers.
                bankCardCheckFrag.setMode(0);
            }
        } catch (Exception e) {
        }
    }

    private void payInline() {
        try {
            if (switchFragmentByTag("new_bank_card_pay")) {
                setToolBarSubTitle("新银行卡支付申请校验");
                invalidateOptionsMenu();
                updateStepView();

                newBankCardDetailFrag.setMode(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The result page opens only for an "OK" result; any other result stays on the current page
     * with a toast.
     */
    protected final void showRechargeResult() {
        try {
            if ("OK".equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getResult())) {
                // Set before the switch, so history reloads on its next visit even if the switch
                // fails.
                resultChanged = true;
                if (switchFragmentByTag("result")) {
                    setToolBarSubTitle("充值结果");
                    invalidateOptionsMenu();
                    updateStepView();

                    // Hidden after updateStepView, which set step 3 and made the view visible.
                    stepViewFrag.setVisibility(View.GONE);

                    resultFrag.showResult();
                }

            } else {
                showToast("充值没有成功");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNetworkOK() {
        tvHint.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkFail() {
        tvHint.setText("网络连接不可用！");
        tvHint.setVisibility(View.VISIBLE);
    }
}
