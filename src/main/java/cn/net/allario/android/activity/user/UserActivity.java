/*
 * Hosts the logged-in user's info screens as four tagged fragments in one container: the index,
 * the person detail, the real-name application and the real-name check. onCreate adds all four and
 * wires each fragment's callback to the show methods, which switch the visible fragment and
 * prepare its fields; onStart then picks the first fragment from the "direct" intent extra. Back
 * presses and the toolbar nav button go to whichever fragment is current. The real-name steps
 * share state through AccountManager's authInfo, which onStart resets before the first page is
 * shown, and a logout LoginEvent closes the activity.
 */
package cn.net.allario.android.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.activity.user.frag.PersonFrag;
import cn.net.allario.android.activity.user.frag.UserIndexFrag;
import cn.net.allario.android.activity.user.frag.UserRealCheckFrag;
import cn.net.allario.android.activity.user.frag.UserRealDetailFrag;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.model.sms.SmsCodeState;
import cn.net.allario.android.c.g.account.AccountInfo;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.event.IndexActivityEvent;
import cn.net.allario.android.event.LoginEvent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserActivity extends BaseActivity {
    @BindView(R.id.tv_hint)
    TextView tvHint;

    /**
     * 首页
     */
    private UserIndexFrag indexFrag;
    /**
     * 实名身份信息
     */
    private PersonFrag personFrag;
    /**
     * 实名申请
     */
    UserRealDetailFrag realDetailFrag;
    /**
     * 实名校验
     */
    UserRealCheckFrag realCheckFrag;

    /**
     * 直接进入的频道
     */
    String directTarget = "";

    @Override
    public void onBackPressed() {
        hideSoftInput();

        // Back is handed to the current fragment by its tag as an empty message; only the person
        // page entered directly, or a tag not listed here, finishes the activity at this point.
        switch (currentFragmentTag) {
            case "real_check":
                realCheckFrag.dispatchMessage("");
                break;
            case "real_detail":
                realDetailFrag.dispatchMessage("");
                break;
            case "person":
                if (StringUtils.isNotEmpty(directTarget) && directTarget.startsWith("person")) {
                    finish();
                } else {
                    personFrag.dispatchMessage("");
                }
                break;
            case "index":
                indexFrag.dispatchMessage("");
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the activity finishes at once, before any layout or fragment is set up.
        if (AccountManager.getInstance().isLoggedIn()) {
            directTarget = getIntent().getStringExtra("direct");
            if (directTarget == null) {
                directTarget = "";
            }

            setContentView(R.layout.activity_frag_frame, "我的信息", "");

            setToolBarNav(new OnToolbarNavListener() {
                @Override
                public void onNavButtonClick() {
                    onBackPressed();
                }
            });

            //首页
            indexFrag = new UserIndexFrag();
            // The one-argument message is shown as a toast and closes the activity; in the form
            // with arguments only "person" navigates, and other commands are ignored.
            indexFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String cmdType) {
                    showToast(cmdType);

                    finish();
                }

                @Override
                public void onMessage(String cmdType, HashMap<String, Object> args) {
                    switch (cmdType) {
                        case "person":
                            showPerson(false);
                            break;
                    }
                }
            };
            // The other three fragments are added only if the index fragment was added; otherwise
            // the activity finishes.
            boolean result = addFragmentByTag(indexFrag, "index", true);

            if (result) {
                //实名身份信息
                personFrag = new PersonFrag();
                personFrag.callback = new FragmentCallback() {
                    @Override
                    public void onMessage(String cmdType) {
                        showToast(cmdType);

                        // When the person page reports back, a direct entry ends the activity;
                        // otherwise the index is shown and its user info refreshed.
                        if (StringUtils.isNotEmpty(directTarget) && directTarget.startsWith("person")) {
                            finish();
                        } else {
                            showIndex();
                        }
                    }

                    @Override
                    public void onMessage(String cmdType, HashMap<String, Object> args) {
                        if ("real_detail".equals(cmdType)) {
                            showRealDetail();
                        } else if ("real_check".equals(cmdType)) {
                            showRealCheck();
                        }
                    }
                };
                addFragmentByTag(personFrag, "person", true);


                //实名认证申请
                realDetailFrag = new UserRealDetailFrag();
                realDetailFrag.callback = new FragmentCallback() {
                    @Override
                    public void onMessage(String cmdType) {
                        showToast(cmdType);

                        // Leaving the application page always returns to the person page with
                        // forReal false.
                        showPerson(false);
                    }

                    @Override
                    public void onMessage(String cmdType, HashMap<String, Object> args) {
                        if ("real_check".equals(cmdType)) {
                            showRealCheck();
                        }
                    }
                };
                addFragmentByTag(realDetailFrag, "real_detail", true);


                //实名认证校验
                realCheckFrag = new UserRealCheckFrag();
                realCheckFrag.callback = new FragmentCallback() {
                    @Override
                    public void onMessage(String cmdType) {
                        showToast(cmdType);

                        // lastCode "0" sends the user back to the application form; any other
                        // value, null included, returns to the person page.
                        if ("0".equals(AccountManager.getInstance().authInfo.lastCode)) {
                            showRealDetail();
                        } else {
                            showPerson(false);
                        }
                    }

                    @Override
                    public void onMessage(String cmdType, HashMap<String, Object> args) {
                        if ("OK".equals(cmdType)) {
                            // A successful check posts a refresh event tagged "myasset" for other
                            // subscribers before returning to the person page.
                            EventBus.getDefault().post(new IndexActivityEvent("refresh", "myasset"));

                            showPerson(false);
                        }
                    }
                };
                addFragmentByTag(realCheckFrag, "real_check", true);


                // Network state is checked only once all four fragments have been added.
                checkNetwork(true);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        // Only the "logout" type acts; empty and other event types are ignored.
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "logout": {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs only while no fragment is current, so once a page is showing, later onStart calls
        // leave both the page and authInfo alone. The auth state is replaced by a fresh
        // SmsCodeState first; for example "person_real" shows the person page with forReal true,
        // and an empty or unknown target shows the index.
        if (StringUtils.isEmpty(currentFragmentTag)) {
            AccountManager.getInstance().authInfo = new SmsCodeState();
            switch (directTarget) {
                case "person":
                    showPerson(false);
                    break;
                case "person_real":
                    showPerson(true);
                    break;
                default:
                    showIndex();
                    break;
            }
        }
    }

    /**
     * 显示首页
     */
    final void showIndex() {
        // Each show method does its work only when switchFragmentByTag reports success, and any
        // exception thrown while preparing the page is discarded.
        try {
            if (switchFragmentByTag("index")) {
                setToolBarSubTitle("");
                invalidateOptionsMenu();

                indexFrag.refreshUserInfo();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 显示身份信息页
     */
    private void showPerson(boolean forReal) {
        try {
            if (switchFragmentByTag("person")) {
                setToolBarSubTitle("用户详情");
                invalidateOptionsMenu();

                personFrag.refreshInfo(forReal);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 显示实名认证申请页
     */
    private void showRealDetail() {
        try {
            if (switchFragmentByTag("real_detail")) {
                setToolBarSubTitle("实名认证申请");
                invalidateOptionsMenu();

                //协议勾选状态，未保存过时默认为不同意
                CheckBox cbProtocol = realDetailFrag.cbProtocol;
                // The agreement flag is cached on the app. When it is empty it is read from the
                // settings database, and if that is still empty it is set to "false" and saved, so
                // later reads find a stored value. Only the exact string "true" checks the box.
                JftApp app = JftApp.getInstance();
                if (StringUtils.isEmpty(app.agreeRealProtocol)) {
                    app.agreeRealProtocol = DbManager.getInstance().getSetting(ConfigKey.AgreeRealProtocol.keyId);
                    if (StringUtils.isEmpty(app.agreeRealProtocol)) {
                        app.agreeRealProtocol = "false";
                        DbManager.getInstance().saveSetting(ConfigKey.AgreeRealProtocol.keyId, app.agreeRealProtocol);
                    }
                }
                cbProtocol.setChecked("true".equals(app.agreeRealProtocol));

                UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
                // An empty authInfo.tip means no pending application. In that case the first
                // account is preselected unless one was already chosen, the name is prefilled only
                // for an already-verified user, and all fields stay editable. An empty account
                // list leaves the selection empty.
                if (StringUtils.isEmpty(AccountManager.getInstance().authInfo.tip)) {
                    if (StringUtils.isEmpty(realDetailFrag.selectedCard)) {
                        List<AccountInfo> accounts = userInfo.getAllCards();
                        if (accounts.size() > 0) {
                            realDetailFrag.selectedCard = accounts.get(0).accountId;
                        }
                    }
                    if (userInfo.accountSecurity.authState > 0 || userInfo.accountSecurity.verified) {
                        realDetailFrag.etName.setText(userInfo.accountSecurity.realName);
                    }
                    realDetailFrag.etName.setReadOnly(false);
                    realDetailFrag.etPersonId.setReadOnly(false);
                    realDetailFrag.etPhone.setReadOnly(false);
                } else {
                    // A pending application refills the form from authInfo: phone becomes the
                    // selected card, channel the name, code the person ID and sendText the phone.
                    realDetailFrag.selectedCard = AccountManager.getInstance().authInfo.phone;
                    realDetailFrag.etName.setText(AccountManager.getInstance().authInfo.channel);
                    realDetailFrag.etPersonId.setText(AccountManager.getInstance().authInfo.code);
                    realDetailFrag.etPhone.setText(AccountManager.getInstance().authInfo.sendText);
                    // While authInfo still reports time remaining the three fields are locked; at
                    // zero or below they become editable again.
                    if (AccountManager.getInstance().authInfo.getRemainingMillis() > 0L) {
                        realDetailFrag.etName.setReadOnly(true);
                        realDetailFrag.etPersonId.setReadOnly(true);
                        realDetailFrag.etPhone.setReadOnly(true);
                    } else {
                        realDetailFrag.etName.setReadOnly(false);
                        realDetailFrag.etPersonId.setReadOnly(false);
                        realDetailFrag.etPhone.setReadOnly(false);
                    }
                }

                // Redraws the card area after selectedCard may have changed above.
                realDetailFrag.refreshCardView();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 显示实名认证校验页
     */
    private void showRealCheck() {
        try {
            if (switchFragmentByTag("real_check")) {
                setToolBarSubTitle("实名认证校验");
                invalidateOptionsMenu();

                // For lastCode "0" the destination row is hidden; otherwise it shows
                // authInfo.phone. The hint and the code input are cleared on every entry, so a
                // previous attempt does not carry over.
                if ("0".equals(AccountManager.getInstance().authInfo.lastCode)) {
                    realCheckFrag.lytDest.setVisibility(View.GONE);
                } else {
                    realCheckFrag.lytDest.setVisibility(View.VISIBLE);
                    realCheckFrag.etDestSNo.setText(AccountManager.getInstance().authInfo.phone);
                }
                realCheckFrag.tvCheckcodeHint.setText("");
                realCheckFrag.etCheckCode.setText("");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected final boolean needsEventBus() {
        // Returns true, declaring that this activity takes EventBus events such as the LoginEvent
        // handled above.
        return true;
    }

    @Override
    protected final int fragmentContainerId() {
        return R.id.frag_framecontent;
    }

    /**
     * The hint bar is visible only while the network is reported unavailable; these two callbacks
     * hide it and show it with a message.
     */
    @Override
    protected void onNetworkOK() {
        tvHint.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkFail() {
        tvHint.setText("网络连接不可用!");
        tvHint.setVisibility(View.VISIBLE);
    }
}
