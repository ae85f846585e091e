/*
 * Runs a multi-step password setup flow inside one activity: every page is a fragment added once
 * to a single container, and pages are switched by tag. The manage page picks the login or pay
 * password and a title, stored in pwdType and pageTitle. The mode-selection page then goes either
 * to direct modification or, through applyVerify, to a security-question, bound-code or main-card
 * check that works on currentCheck. Passed checks lead to the reset page, and the password from
 * the modify or reset page, kept in newPassword, is shown on the result page. A repeating event
 * task drives the bind page's countdown, and a logout event closes the activity.
 */
package cn.net.allario.android.activity.safe.pwd;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.activity.safe.frag.CheckBindFrag;
import cn.net.allario.android.activity.safe.frag.CheckCardFrag;
import cn.net.allario.android.activity.safe.frag.ModifyUserPwdFrag;
import cn.net.allario.android.activity.safe.frag.PwdManageFrag;
import cn.net.allario.android.activity.safe.frag.ResetUserPwdFrag;
import cn.net.allario.android.activity.safe.frag.SafeQuesVerifyFrag;
import cn.net.allario.android.activity.safe.frag.SafeResultFrag;
import cn.net.allario.android.activity.safe.frag.SelectPwdModeFrag;
import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.model.verify.VerifyCode;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

/**
 * 用户账户安全设置
 */
public class UserPwdSetActivity extends BaseActivity {
    /**
     * Key of the countdown task registered in onCreate; every wake, sleep and retry call uses this
     * same key, so all of them must stay in step with it.
     */
    private final String refreshTaskKey = "refresh_resend";

    private PwdManageFrag manageFrag;           //账户安全管理页面
    private CheckCardFrag cardFrag;             //主卡密码校验页面
    private CheckBindFrag bindFrag;             //绑定校验码校验页面

    SelectPwdModeFrag selectModeFrag;           //校验方式选择页面
    SafeQuesVerifyFrag questionFrag;            //安全问题验证页面
    ModifyUserPwdFrag modifyFrag;               //修改密码页面
    ResetUserPwdFrag resetFrag;                 //重新设置密码页面
    SafeResultFrag resultFrag;                 //设置结果页面

    /**
     * Verification record from the latest applyVerify call; the question, card, bind and reset
     * pages all read it, so it has to be set before any of them is shown.
     */
    VerifyCode currentCheck;
    /**
     * pwdType and pageTitle come from the manage page's bundle and steer the mode-selection page;
     * newPassword comes from the modify or reset page and is read by showResetResult.
     */
    String newPassword, pageTitle, pwdType;

    @BindView(R.id.tv_hint)
    TextView tvHint;

    /**
     * Back presses, including the toolbar nav button that calls this, are forwarded to the
     * fragment whose tag is current, each with an empty message; any tag not listed closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        hideSoftInput();
        switch (currentFragmentTag) {
            case "manage":
                manageFrag.dispatchMessage("");
                break;
            case "ques":
                questionFrag.dispatchMessage("");
                break;
            case "query":
                selectModeFrag.dispatchMessage("");
                break;
            case "card":
                cardFrag.dispatchMessage("");
                break;
            case "bind":
                bindFrag.dispatchMessage("");
                break;
            case "reset":
                resetFrag.dispatchMessage("");
                break;
            case "modify_user":
                modifyFrag.dispatchMessage("");
                break;
            case "result":
                resultFrag.dispatchMessage("");
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Opts this activity into event-bus delivery, which the logout handler onEventMainThread
     * depends on.
     */
    @Override
    protected boolean needsEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-out user is sent away before any layout or fragment is built; the return keeps
        // the rest of setup from running.
        if (!AccountManager.getInstance().isUserLogin()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_frag_frame, "", "");
        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public void onNavButtonClick() {
                onBackPressed();
            }
        });

        //账户安全管理页面
        manageFrag = new PwdManageFrag();
        // Choosing login or pay password stores the action as pwdType and the bundle's title as
        // pageTitle, then opens mode selection; with a null bundle nothing changes. A plain
        // message closes the activity.
        manageFrag.callback = new FragmentCallback() {
            @Override
            public void onMessage(String message) {
                UserPwdSetActivity.this.showToast(message);
                finish();
            }

            @Override
            public void onMessage(String action, HashMap<String, Object> bundle) {
                switch (action) {
                    case "login_pwd":
                    case "pay_pwd":
                        if (bundle != null) {
                            pageTitle = (String) bundle.get("title");
                            pwdType = action;
                            showSelectModePage();
                        }
                        break;
                }
            }
        };

        // The other fragments are created and added only when the manage page was added; otherwise
        // the activity finishes. Each page is added here once and later shown by switching to its
        // tag.
        if (addFragmentByTag(manageFrag, "manage", true)) {
            //校验方式选择页面
            selectModeFrag = new SelectPwdModeFrag();
            // A plain message from mode selection goes back to the manage page.
            selectModeFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    UserPwdSetActivity.this.showToast(message);
                    showManagePage();
                }

                @Override
                public void onMessage(String action, HashMap<String, Object> bundle) {
                    // Each check method maps to applyVerify codes: the first code is "2" for
                    // login_pwd and "5" for any other pwdType, the second is "1" for sms, "2" for
                    // email and "0" for card. For example, pay password by email calls
                    // applyVerify("5", "2"). "modify" skips verification and opens the modify
                    // page.
                    switch (action) {
                        case "modify":
                            showModifyUserPwd(pwdType);
                            break;
                        case "sms":
                            if ("login_pwd".equals(pwdType)) {
                                applyVerify("2", "1");
                            } else {
                                applyVerify("5", "1");
                            }
                            break;
                        case "email":
                            if ("login_pwd".equals(pwdType)) {
                                applyVerify("2", "2");
                            } else {
                                applyVerify("5", "2");
                            }
                            break;
                        case "card":
                            if ("login_pwd".equals(pwdType)) {
                                applyVerify("2", "0");
                            } else {
                                applyVerify("5", "0");
                            }
                            break;
                    }
                }
            };
            addFragmentByTag(selectModeFrag, "query", true);

            //安全问题验证
            questionFrag = new SafeQuesVerifyFrag();
            questionFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    UserPwdSetActivity.this.showToast(message);
                    showSelectModePage();
                }

                @Override
                public void onMessage(String action, HashMap<String, Object> bundle) {
                    switch (action) {
                        // A passed question marks the record verified; status "0" then leads to
                        // the card check, and any other status to the bind page with codeSent
                        // true, which also puts the countdown task to sleep.
                        case "ok":
                            currentCheck.verified = true;
                            if ("0".equals(currentCheck.status)) {
                                showCardCheckPage();
                            } else {
                                showBindCheckPage(true);
                            }
                            break;
                        case "prev":
                            showSelectModePage();
                            break;
                    }
                }
            };
            addFragmentByTag(questionFrag, "ques", true);

            //手机邮箱验证页面
            bindFrag = new CheckBindFrag();
            bindFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    UserPwdSetActivity.this.showToast(message);
                    // Every way out of the bind page sleeps the countdown task so it stops ticking
                    // a page that is no longer shown; only "refresh" wakes it.
                    sleepEventTask(refreshTaskKey);
                    showSelectModePage();
                }

                @Override
                public void onMessage(String action, HashMap<String, Object> bundle) {
                    switch (action) {
                        case "refresh":
                            wakeEventTask(refreshTaskKey);
                            break;
                        case "ok":
                            sleepEventTask(refreshTaskKey);
                            showResetPage();
                            break;
                        case "prev":
                            sleepEventTask(refreshTaskKey);
                            showSelectModePage();
                            break;
                    }
                }
            };
            addFragmentByTag(bindFrag, "bind", true);

            //主卡验证页面
            cardFrag = new CheckCardFrag();
            // "ok" opens the reset page and "prev" returns to mode selection; other actions are
            // ignored.
            cardFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    UserPwdSetActivity.this.showToast(message);
                    showSelectModePage();
                }

                @Override
                public void onMessage(String action, HashMap<String, Object> bundle) {
                    switch (action) {
                        case "ok":
                            showResetPage();
                            break;
                        case "prev":
                            showSelectModePage();
                            break;
                    }
                }
            };
            addFragmentByTag(cardFrag, "card", true);

            //修改密码
            modifyFrag = new ModifyUserPwdFrag();
            modifyFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    UserPwdSetActivity.this.showToast(message);
                    showSelectModePage();
                }

                @Override
                public void onMessage(String action, HashMap<String, Object> bundle) {
                    // Only "ok" acts: the bundle's new_pwd becomes newPassword before the result
                    // page reads it.
                    if ("ok".equals(action)) {
                        newPassword = (String) bundle.get("new_pwd");
                        showResetResult();
                    }
                }
            };
            addFragmentByTag(modifyFrag, "modify_user", true);

            //重置密码
            resetFrag = new ResetUserPwdFrag();
            resetFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    // Unlike the other pages, a plain message here ends the whole activity instead
                    // of going back a step.
                    UserPwdSetActivity.this.showToast(message);
                    finish();
                }

                @Override
                public void onMessage(String action, HashMap<String, Object> bundle) {
                    if ("ok".equals(action)) {
                        newPassword = (String) bundle.get("new_pwd");
                        showResetResult();
                    }
                }
            };
            addFragmentByTag(resetFrag, "reset", true);

            //密码设置结果
            resultFrag = new SafeResultFrag();
            // The result page has no actions; its plain message returns to the manage page,
            // closing the loop.
            resultFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    UserPwdSetActivity.this.showToast(message);
                    showManagePage();
                }

                @Override
                public void onMessage(String action, HashMap<String, Object> bundle) {

                }
            };
            addFragmentByTag(resultFrag, "result", true);

            //刷新计时器任务
            addEventTask(refreshTaskKey, 23, new IEventTaskRun() {
                @Override
                public void doTask(String taskKey) {
                    if (bindFrag.tickCountdown()) {
                        retryEventTask(taskKey);
                    } else {
                        sleepEventTask(taskKey);
                    }
                }
            }, 1000);

            checkNetwork(true);
        } else {
            finish();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(LoginEvent e) {
        // Only a non-empty event type is switched on; "logout" closes this page and other types
        // are ignored.
        if (StringUtils.isNotEmpty(e.getEventType())) {
            switch (e.getEventType()) {
                case "logout":
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No fragment is current right after onCreate, so the first start shows the manage page;
        // later starts keep whichever page was showing.
        if (StringUtils.isEmpty(currentFragmentTag)) {
            showManagePage();
        }
    }

    @Override
    protected int fragmentContainerId() {
        return R.id.frag_framecontent;
    }

    @Override
    protected void onNetworkOK() {
        tvHint.setVisibility(View.GONE);
    }

    /**
     * Shows the hint text while the network is unavailable; onNetworkOK hides it again.
     */
    @Override
    protected void onNetworkFail() {
        tvHint.setText("\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528!");
        tvHint.setVisibility(View.VISIBLE);
    }

    //显示安全管理页面
    final void showManagePage() {
        // Every show method changes the toolbar only when the tag switch succeeds, and an
        // exception leaves things as they are. Here the manage fragment is also asked to refresh
        // its state each time it is shown.
        try {
            if (switchFragmentByTag("manage")) {
                setToolBarTitle("密码设置");
                setToolBarSubTitle("");
                invalidateOptionsMenu();
                manageFrag.refreshState();
            }
        } catch (Exception e) {
        }
    }

    //显示选择校验方式页面
    private void showSelectModePage() {
        try {
            if (switchFragmentByTag("query")) {
                setToolBarTitle(pageTitle);
                setToolBarSubTitle("\u9009\u62e9\u6821\u9a8c\u65b9\u5f0f");
                invalidateOptionsMenu();

                // Login passwords check loginPwdSet and other passwords check alipayBound: when
                // the flag is true the direct-modify row is shown with one tip text, otherwise it
                // is hidden and another tip is used. The three check rows are visible in both
                // branches.
                if ("login_pwd".equals(pwdType)) {
                    if (selectModeFrag.pwdMode.loginPwdSet) {
                        selectModeFrag.crModifyPwd.setVisibility(View.VISIBLE);
                        selectModeFrag.tvPwdTip.setText("\u5fd8\u8bb0\u4e86\u767b\u5f55\u5bc6\u7801\uff0c\u9009\u62e9\u4ee5\u4e0b\u65b9\u5f0f\u6821\u9a8c\u540e\u91cd\u7f6e");
                    } else {
                        selectModeFrag.crModifyPwd.setVisibility(View.GONE);
                        selectModeFrag.tvPwdTip.setText("\u9009\u62e9\u4ee5\u4e0b\u65b9\u5f0f\u6821\u9a8c\u540e\u8bbe\u7f6e");
                    }
                    selectModeFrag.crCheckSms.setVisibility(View.VISIBLE);
                    selectModeFrag.crCheckEmail.setVisibility(View.VISIBLE);
                    selectModeFrag.crCheckCard.setVisibility(View.VISIBLE);
                } else {
                    if (selectModeFrag.pwdMode.alipayBound) {
                        selectModeFrag.crModifyPwd.setVisibility(View.VISIBLE);
                        selectModeFrag.tvPwdTip.setText("\u5fd8\u8bb0\u4e86\u652f\u4ed8\u5bc6\u7801\uff0c\u9009\u62e9\u4ee5\u4e0b\u65b9\u5f0f\u6821\u9a8c\u540e\u91cd\u7f6e");
                    } else {
                        selectModeFrag.crModifyPwd.setVisibility(View.GONE);
                        selectModeFrag.tvPwdTip.setText("\u9009\u62e9\u4ee5\u4e0b\u65b9\u5f0f\u6821\u9a8c\u540e\u8bbe\u7f6e");
                    }
                    selectModeFrag.crCheckSms.setVisibility(View.VISIBLE);
                    selectModeFrag.crCheckEmail.setVisibility(View.VISIBLE);
                    selectModeFrag.crCheckCard.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    //显示主卡验证页面
    final void showCardCheckPage() {
        try {
            if (switchFragmentByTag("card")) {
                setToolBarSubTitle("主卡密码校验");
                invalidateOptionsMenu();
                // The card page gets the current record, the logged-in session's current card
                // number and two button labels.
                cardFrag.init(currentCheck, AccountManager.getInstance().loginSession.currentCard.cardNo,
                        "\u4e0a\u4e00\u6b65", "\u4e0b\u4e00\u6b65");
            }
        } catch (Exception e) {
        }
    }

    //显示修改密码页面
    private void showModifyUserPwd(String type) {
        try {
            if (switchFragmentByTag("modify_user")) {
                // The page mode is "login" for login_pwd and "pay" for any other type, each with
                // its own toolbar title.
                if ("login_pwd".equals(type)) {
                    setToolBarTitle("\u4fee\u6539\u767b\u5f55\u5bc6\u7801");
                    modifyFrag.setMode("login", "");
                } else {
                    setToolBarTitle("\u4fee\u6539\u652f\u4ed8\u5bc6\u7801");
                    modifyFrag.setMode("pay", "");
                }

                setToolBarSubTitle("");
                invalidateOptionsMenu();
            }
        } catch (Exception e) {
        }
    }

    //显示重置密码页面
    private void showResetPage() {
        try {
            if (switchFragmentByTag("reset")) {
                setToolBarSubTitle("\u8f93\u5165\u65b0\u7684\u5bc6\u7801");
                invalidateOptionsMenu();
                // The reset page receives currentCheck, the record the earlier card, bind or
                // question step worked on.
                resetFrag.setUserInfo(currentCheck);
            }
        } catch (Exception e) {
        }
    }

    //显示邮箱手机校验码页面
    @SuppressWarnings("All")
    private void showBindCheckPage(boolean codeSent) {
        try {
            if (switchFragmentByTag("bind")) {
                setToolBarSubTitle("\u9a8c\u8bc1\u6821\u9a8c\u7801");
                invalidateOptionsMenu();

                bindFrag.showCheckResult(codeSent, currentCheck,
                        "\u4e0a\u4e00\u6b65", "\u4e0b\u4e00\u6b65");
                // With codeSent true the countdown task is put to sleep; with false its state is
                // left as it was.
                if (codeSent) {
                    sleepEventTask(refreshTaskKey);
                }
            }
        } catch (Exception e) {
        }
    }

    //显示密码设置结果
    private void showResetResult() {
        try {
            if (switchFragmentByTag("result")) {
                setToolBarSubTitle("\u5bc6\u7801\u91cd\u7f6e\u7ed3\u679c");
                invalidateOptionsMenu();

                // Earlier result rows are cleared before the status and the newPassword row are
                // added, so repeated runs do not stack entries.
                resultFrag.resetResult();
                resultFrag.setResult("\u91cd\u7f6e\u6210\u529f");
                resultFrag.addSafeItem("\u65b0\u5bc6\u7801", newPassword);
            }
        } catch (Exception e) {
        }
    }

    //申请校验并转到对应的校验页面
    private void applyVerify(String accountType, String verifyType) {
        try {
            // Routes by the record's state: null shows the manager's message, a resendable record
            // opens the bind page with codeSent false, a sent one opens the security question, and
            // anything else goes straight to the card page for verifyType "0" or to the bind page
            // with codeSent true.
            currentCheck = SecurityManager.InstanceHolder.getInstance().prepareVerifyRecord(accountType, verifyType);
            if (currentCheck == null) {
                showToast(SecurityManager.InstanceHolder.getInstance().message);
            } else {
                if (currentCheck.canResend()) {
                    showBindCheckPage(false);
                } else if (currentCheck.sent) {
                    try {
                        // The question page is loaded with the record's phone and type before the
                        // switch, so its content is ready when it becomes visible; a failure here
                        // only shows a toast.
                        questionFrag.startVerify(currentCheck.phone, currentCheck.type, "FFFF",
                                "\u4e0a\u4e00\u6b65", "\u4e0b\u4e00\u6b65");
                        if (switchFragmentByTag("ques")) {
                            setToolBarSubTitle("\u9a8c\u8bc1\u5b89\u5168\u95ee\u9898");
                            invalidateOptionsMenu();
                        }
                    } catch (Exception e) {
                        showToast("\u7533\u8bf7\u6821\u9a8c\u5f02\u5e38!");
                    }
                } else {
                    if ("0".equals(verifyType)) {
                        showCardCheckPage();
                    } else {
                        showBindCheckPage(true);
                    }
                }
            }
        } catch (Exception e) {
            showToast("\u7533\u8bf7\u6821\u9a8c\u5f02\u5e38!");
        }
    }
}
