/*
 * Hosts the user's bank-card screens in one activity: a card list, a new-card form, a new-card
 * detail form and an SMS check step. Each is a fragment added by tag in onCreate and brought
 * forward with switchFragmentByTag. Each fragment reports through its own FragmentCallback. The
 * two-argument onMessage moves forward by message name, and the one-argument form shows the text
 * as a toast and steps back or leaves. The toolbar menu is chosen from currentFragmentTag, so
 * every screen change calls invalidateOptionsMenu. A missing login or a logout event closes the
 * activity.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.IndexActivityEvent;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.model.session.PayVerifyInfo;

import java.util.HashMap;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 我的银行卡 */
public class UserBankCardsActivity extends BaseActivity {
    @BindView(R.id.tv_hint) TextView tvHint;

    /**
     * The four fragments are created only in onCreate after a successful login check and stay null
     * otherwise.
     */
    private BankCardListFrag     listFrag;
    NewBankCardFrag              newCardFrag;
    NewBankCardDetailFrag        newCardDetailFrag;
    BankCardCheckFrag            bankCardCheckFrag;

    /**
     * The subtitle, menu and setMode(1) change only when the switch succeeds. Exceptions are
     * swallowed, so a failed switch leaves the current screen as it was.
     */
    final void showNewBankCard() {
        try {
            if (this.switchFragmentByTag("new_bank_card")) {
                this.setToolBarSubTitle("新银行卡");
                this.invalidateOptionsMenu();
                this.newCardFrag.setMode(1);
            }
        } catch (Exception ex) {}
    }

    /**
     * Same pattern as showNewBankCard, for the detail form reached from the new-card step.
     */
    final void showNewBankCardDetail() {
        try {
            if (this.switchFragmentByTag("new_bank_card_detail")) {
                this.setToolBarSubTitle("新银行卡信息");
                this.invalidateOptionsMenu();
                this.newCardDetailFrag.setMode(1);
            }
        } catch (Exception ex) {}
    }

    /**
     * Same pattern again, for the SMS check screen reached from the detail step.
     */
    final void showBankCardCheck() {
        try {
            if (this.switchFragmentByTag("bank_card_check")) {
                this.setToolBarSubTitle("银行卡短信校验");
                this.invalidateOptionsMenu();
                this.bankCardCheckFrag.setMode(1);
            }
        } catch (Exception ex) {}
    }

    final void returnWithRefresh() {
        EventBus.getDefault().post(new IndexActivityEvent("refresh", "myasset")); //请求主界面更新
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not switch screens itself. It sends the empty message to the visible fragment,
        // whose callback's one-argument onMessage picks the destination. Any other tag leaves with
        // a refresh.
        switch (this.currentFragmentTag) {
            case "list":
                this.listFrag.dispatchMessage("");
                break;
            case "new_bank_card":
                this.newCardFrag.dispatchMessage("");
                break;
            case "new_bank_card_detail":
                this.newCardDetailFrag.dispatchMessage("");
                break;
            case "bank_card_check":
                this.bankCardCheckFrag.dispatchMessage("");
                break;
            default:
                returnWithRefresh();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the toast is shown and the activity finishes; no layout or fragments are set up.
        if (!AccountManager.getInstance().isUserLogin()) {
            this.showToast("请先登录用户！");
            this.finish();
        } else {
            this.setContentView(R.layout.activity_frag_frame, "", "");
            this.setToolBarTitle("我的银行卡");
            // The soft keyboard is hidden before going back so it does not stay open over the next
            // screen.
            this.setToolBarNav(new OnToolbarNavListener() { @Override public final void onNavButtonClick() {
                UserBankCardsActivity.this.hideSoftInput();
                UserBankCardsActivity.this.onBackPressed();
            }});
            this.setToolBarMenu(R.menu.menu_bank_card, new OnToolbarMenuListener() {
                @Override public final void onMenuChanged(Menu menu) {
                    switch (UserBankCardsActivity.this.currentFragmentTag) {
                        case "list":
                            // The add item is hidden on every screen by this listener, so it can
                            // be chosen only if it is shown from somewhere else.
                            menu.findItem(R.id.menu_bank_card_add).setVisible(false);
                            // With a card limit above 0, the list shows exactly one of delete and
                            // return. editMode false shows delete, and true shows return.
                            if (AccountManager.getInstance().loginSession.getCardLimit() > 0) {
                                final boolean editMode = UserBankCardsActivity.this.listFrag.editMode;
                                menu.findItem(R.id.menu_bank_card_delete).setVisible(!editMode);
                                menu.findItem(R.id.menu_bank_card_return).setVisible(editMode);
                            } else {
                                menu.findItem(R.id.menu_bank_card_delete).setVisible(false);
                                menu.findItem(R.id.menu_bank_card_return).setVisible(false);
                            }
                            break;
                        default:
                            menu.findItem(R.id.menu_bank_card_add).setVisible(false);
                            menu.findItem(R.id.menu_bank_card_delete).setVisible(false);
                            menu.findItem(R.id.menu_bank_card_return).setVisible(false);
                            break;
                    }
                }

                // Each action ends with invalidateOptionsMenu so onMenuChanged runs again and
                // shows the items for the new state.
                @Override public final void onMenuSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_bank_card_add:
                            UserBankCardsActivity.this.showNewBankCard();
                            UserBankCardsActivity.this.invalidateOptionsMenu();
                            break;
                        case R.id.menu_bank_card_delete:
                            UserBankCardsActivity.this.listFrag.setEditMode(true);
                            UserBankCardsActivity.this.invalidateOptionsMenu();
                            break;
                        case R.id.menu_bank_card_return:
                            UserBankCardsActivity.this.listFrag.setEditMode(false);
                            UserBankCardsActivity.this.invalidateOptionsMenu();
                            break;
                        default:
                            break;
                    }
                }
            });

            this.listFrag = new BankCardListFrag();
            // Each fragment gets its own callback that routes its messages; see ListCallback,
            // NewCardCallback, CardDetailCallback and SmsCheckCallback.
            this.listFrag.callback = new ListCallback(this);

            // The other three fragments are added only after the list is added; if adding the list
            // fails, the activity finishes. Their own add results are not checked.
            if (this.addFragmentByTag(this.listFrag, "list", true)) {
                this.newCardFrag = new NewBankCardFrag();
                this.newCardFrag.callback = new NewCardCallback(this);

                this.addFragmentByTag(this.newCardFrag, "new_bank_card", true);
                this.newCardDetailFrag = new NewBankCardDetailFrag();
                this.newCardDetailFrag.callback = new CardDetailCallback(this);

                this.addFragmentByTag(this.newCardDetailFrag, "new_bank_card_detail", true);
                this.bankCardCheckFrag = new BankCardCheckFrag();
                this.bankCardCheckFrag.callback = new SmsCheckCallback(this);

                this.addFragmentByTag(this.bankCardCheckFrag, "bank_card_check", true);
                checkNetwork(true);
            } else
                this.finish();
        }
    }

    @Override
    protected final int fragmentContainerId() { return R.id.frag_framecontent; }

    /**
     * Returning true makes the activity receive EventBus events, which onEventMainThread below
     * needs.
     */
    @Override
    protected final boolean needsEventBus() { return true; }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // A switch on a null String throws, so the empty check comes first; only logout is acted
        // on.
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "logout":
                    this.finish();
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is opened only when no fragment is current yet, so coming back to the activity
        // keeps the screen the user was on.
        if (StringUtils.isEmpty(this.currentFragmentTag))
            this.refreshCardList();
    }

    /**
     * Edit mode is cleared before the menu is rebuilt so the list shows delete rather than return.
     * Then the list data is reloaded, and exceptions are swallowed.
     */
    final void refreshCardList() {
        try {
            if (this.switchFragmentByTag("list")) {
                this.setToolBarSubTitle("");
                this.listFrag.setEditMode(false);
                this.invalidateOptionsMenu();
                this.listFrag.refreshList();
            }
        } catch (Exception ex) {}
    }

    @Override
    protected void onNetworkOK() {
        // Hides the network warning line.
        this.tvHint.setVisibility(TextView.GONE);
    }

    @Override
    protected void onNetworkFail() {
        // Shows the network warning line with its text.
        this.tvHint.setText("网络连接不可用！");
        this.tvHint.setVisibility(TextView.VISIBLE);
    }

    /**
     * Routes list messages: new_bank_card opens the new-card form. Any one-argument message is
     * shown as a toast and closes the activity with a refresh.
     */
    static final class ListCallback implements FragmentCallback {
        final UserBankCardsActivity activity;

        ListCallback(UserBankCardsActivity activity) { this.activity = activity; }

        @Override public final void onMessage(String result, HashMap<String, Object> param) {
            switch (result) {
                case "new_bank_card":
                    activity.showNewBankCard();
                    break;
            }
        }

        @Override public final void onMessage(String result) {
            activity.showToast(result);
            activity.returnWithRefresh();
        }
    }

    /**
     * Routes new-card form messages: new_bank_card_detail opens the detail form, and a
     * one-argument message toasts and returns to a refreshed list.
     */
    static final class NewCardCallback implements FragmentCallback {
        final UserBankCardsActivity activity;

        NewCardCallback(UserBankCardsActivity activity) { this.activity = activity; }

        @Override public final void onMessage(String result, HashMap<String, Object> param) {
            switch (result) {
                case "new_bank_card_detail":
                    activity.showNewBankCardDetail();
                    break;
            }
        }

        @Override public final void onMessage(String result) {
            activity.showToast(result);
            activity.refreshCardList();
        }
    }

    /**
     * Routes detail form messages. bank_bind_check goes to the SMS check. request_check_ok returns
     * to the refreshed list only when bindState is verified, and otherwise also goes to the SMS
     * check. A one-argument message toasts and goes back to the new-card form.
     */
    static final class CardDetailCallback implements FragmentCallback {
        final UserBankCardsActivity activity;

        CardDetailCallback(UserBankCardsActivity activity) { this.activity = activity; }

        @Override public final void onMessage(String result, HashMap<String, Object> param) {
            switch (result) {
                case "bank_bind_check":
                    activity.showBankCardCheck();
                    break;
                case "request_check_ok":
                    if (RechargeManager.RechargeManagerHolder.getInstance().bindState.verified) {
                        // A new PayVerifyInfo replaces the finished binding state so the next card
                        // binding starts from empty values.
                        RechargeManager.RechargeManagerHolder.getInstance().bindState = new PayVerifyInfo();
                        activity.refreshCardList();
                    } else {
                        activity.showBankCardCheck();
                    }
                    break;
            }
        }

        @Override public final void onMessage(String result) {
            activity.showToast(result);
            activity.showNewBankCard();
        }
    }

    /**
     * Routes SMS check messages: OK resets bindState and returns to the refreshed list. A
     * one-argument message toasts and goes back to the detail form.
     */
    static final class SmsCheckCallback implements FragmentCallback {
        final UserBankCardsActivity activity;

        SmsCheckCallback(UserBankCardsActivity activity) { this.activity = activity; }

        @Override public final void onMessage(String result, HashMap<String, Object> param) {
            switch (result) {
                case "OK":
                    RechargeManager.RechargeManagerHolder.getInstance().bindState = new PayVerifyInfo();
                    activity.refreshCardList();
                    break;
            }
        }

        @Override public final void onMessage(String result) {
            activity.showToast(result);
            activity.showNewBankCardDetail();
        }
    }
}
