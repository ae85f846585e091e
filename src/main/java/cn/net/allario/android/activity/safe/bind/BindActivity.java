/*
 * Runs a step-by-step flow for a logged-in user to change the bound mobile number, or to set or
 * change the bound email, picked by the "mode" intent extra. Four fragments registered under the
 * tags checkId, ques, bind and result are switched as each one reports back through its
 * FragmentCallback. The entered value first yields a verification record from SecurityManager,
 * which leads to the code step or the security-question step; the bind step's "ok" then opens a
 * result screen showing the old and new contact. The fields mode, boundContact, checkValue and
 * verifyResult carry state between steps, and a repeating "refresh_resend" event task drives the
 * bind fragment's resend countdown.
 */
package cn.net.allario.android.activity.safe.bind;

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
import cn.net.allario.android.activity.safe.frag.CheckIdFrag;
import cn.net.allario.android.activity.safe.frag.SafeQuesVerifyFrag;
import cn.net.allario.android.activity.safe.frag.SafeResultFrag;
import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.model.verify.VerifyCode;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class BindActivity extends BaseActivity {

    /**
     * One fragment per step, all created in onCreate; checkBindFrag is also read by the countdown
     * task on every tick.
     */
    CheckIdFrag checkIdFrag;
    SafeQuesVerifyFrag quesFrag;
    private CheckBindFrag checkBindFrag;
    SafeResultFrag safeResultFrag;

    String mode;
    String userName;
    /**
     * Contact read from the session before any change, so the result screen can show it as the
     * previous value while the new one is re-read from the session.
     */
    String boundContact;

    /**
     * The new mobile number or email accepted by the last successful "next" step; empty until
     * then, and put back into the input when the flow returns to the first step.
     */
    String checkValue;
    /**
     * Record from createVerifyRecord; it is handed to the code step and marked verified after the
     * security question.
     */
    VerifyCode verifyResult;

    @BindView(R.id.tv_hint)
    TextView tvHint;

    @Override
    public void onBackPressed() {

        hideSoftInput();

        // Back moves within the current step by sending an empty message to that step's fragment;
        // the "result" tag and any other tag fall to default and close the activity.
        switch (currentFragmentTag) {
            case "checkId":
                checkIdFrag.dispatchMessage("");
                break;
            case "ques":
                quesFrag.dispatchMessage("");
                break;
            case "bind":
                checkBindFrag.dispatchMessage("");
                break;
            default:
                finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without a login there is no session to read below, so the activity closes before
        // building any UI.
        if (!AccountManager.getInstance().isUserLogin()) {
            finish();
            return;
        }

        mode = getIntent().getStringExtra("mode");
        // A missing extra gives null, and "mobile".equals(null) is false, so null and any value
        // other than the two modes both close the activity.
        if (!"mobile".equals(mode) && !"email".equals(mode)) {
            finish();
            return;
        }

        UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
        userName = userInfo.userId;

        // Mobile mode always uses the change title; email mode picks the set title when no email
        // is bound yet and the change title otherwise.
        if ("mobile".equals(mode)) {
            boundContact = userInfo.mobile;
            setContentView(R.layout.activity_frag_frame, "更换绑定手机", "");
        } else {
            boundContact = userInfo.email;
            if (StringUtils.isEmpty(boundContact)) {
                setContentView(R.layout.activity_frag_frame, "设置绑定邮箱", "");
            } else {
                setContentView(R.layout.activity_frag_frame, "更换绑定邮箱", "");
            }
        }

        // The toolbar back arrow goes through onBackPressed, so it steps back exactly like the
        // hardware key.
        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public final void onNavButtonClick() {
                BindActivity.this.onBackPressed();
            }
        });

        checkValue = "";
        checkIdFrag = new CheckIdFrag();
        checkIdFrag.callback=new FragmentCallback() {
            @Override
            public final void onMessage(String message) {
                showToast(message);
                finish();
            }

            @Override
            public final void onMessage(String message, HashMap<String, Object> params) {

                switch (message) {
                    case "next":
                        try {
                            // params "id" holds the entered value and "rand" the captcha; this
                            // local shadows the field, which changes only once a record exists, so
                            // a failed request leaves the earlier value in place.
                            String checkValue = (String) params.get("id");
                            String captcha = (String) params.get("rand");

                            // The record type passed is "3" for mobile and "4" for email.
                            if ("mobile".equals(mode)) {
                                verifyResult = SecurityManager.InstanceHolder.getInstance().createVerifyRecord(checkValue, "3");
                            } else {
                                verifyResult = SecurityManager.InstanceHolder.getInstance().createVerifyRecord(checkValue, "4");
                            }

                            // A null record means creation failed, and the toast shows
                            // SecurityManager's message instead.
                            if (verifyResult == null) {
                                showToast(SecurityManager.InstanceHolder.getInstance().message);
                            } else {
                                BindActivity.this.checkValue = checkValue;
                                // Three outcomes: if canResend() is true the flow jumps straight
                                // to the code step; else if sent is set it submits a check with
                                // userName, "5" and the captcha; otherwise it sends a code for the
                                // new value.
                                if (verifyResult.canResend()) {
                                    showCodeStep(false);
                                } else if (verifyResult.sent) {
                                    checkIdFrag.submitCheck(userName, "5", captcha);
                                } else {
                                    checkIdFrag.sendSmsCode(verifyResult, BindActivity.this.checkValue, captcha);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here, including a failed cast of a params value, ends
                            // in one generic toast.
                            showToast("申请校验异常!");
                        }
                        break;
                    // The first step reports that a code was requested, so the code step opens
                    // without the verified flag.
                    case "req_code_ok":
                        showCodeStep(false);
                        break;
                    case "req_ques_ok":
                        try {
                            // The subtitle and menu change only if the switch to the question
                            // fragment succeeded.
                            if (switchFragmentByTag("ques")) {
                                setToolBarSubTitle("验证安全问题");
                                invalidateOptionsMenu();

                                quesFrag.startCheck("", "下一步");
                            }
                        } catch (Exception e) {}
                        break;
                    case "prev":
                        break;
                }
            }
        };
        // The other fragments are added only when the first one was added; otherwise the activity
        // closes.
        if (addFragmentByTag(checkIdFrag, "checkId", true)) {
            quesFrag = new SafeQuesVerifyFrag();
            quesFrag.callback=new FragmentCallback() {
                @Override
                public final void onMessage(String message) {
                    // A failure in the question step goes back to the first step, where the
                    // earlier input is still filled in.
                    showToast(message);
                    showCheckIdStep();
                }

                @Override
                public final void onMessage(String message, HashMap<String, Object> params) {
                    switch (message) {
                        case "ok":
                            // Relies on verifyResult set by a successful "next" step; marking it
                            // verified and passing true makes the code step stop the countdown.
                            verifyResult.verified = true;
                            showCodeStep(true);
                            break;
                    }
                }
            };
            addFragmentByTag(quesFrag, "ques", true);

            checkBindFrag = new CheckBindFrag();
            checkBindFrag.callback=new FragmentCallback() {
                @Override
                public final void onMessage(String message) {
                    showToast(message);

                    // The countdown is stopped before going back so it no longer ticks against a
                    // hidden fragment.
                    sleepEventTask("refresh_resend");

                    showCheckIdStep();
                }

                @Override
                public final void onMessage(String message, HashMap<String, Object> params) {
                    switch (message) {
                        case "ok":
                            // Binding succeeded, so the resend countdown is no longer needed.
                            sleepEventTask("refresh_resend");

                            try {
                                if (switchFragmentByTag("result")) {

                                    setToolBarSubTitle("");
                                    invalidateOptionsMenu();

                                    // The result is cleared first so leftover rows do not
                                    // accumulate; the new contact is read from the session now,
                                    // next to boundContact captured at start.
                                    safeResultFrag.resetResult();
                                    if ("mobile".equals(mode)) {
                                        safeResultFrag.setResult("手机绑定成功");

                                        safeResultFrag.addPlainSafeItem("原手机号",boundContact);
                                        safeResultFrag.addSafeItemWithFlag("现手机号", ((UserInfo) AccountManager.getInstance().loginSession).mobile);
                                    } else {
                                        safeResultFrag.setResult("邮箱绑定成功");

                                        safeResultFrag.addPlainSafeItem("原邮箱",boundContact);
                                        safeResultFrag.addSafeItemWithFlag("现邮箱", ((UserInfo) AccountManager.getInstance().loginSession).email);
                                    }
                                }
                            } catch (Exception e) {}
                            break;
                        // The bind fragment asks for the countdown to restart, which wakes the
                        // sleeping task.
                        case "refresh":
                            wakeEventTask("refresh_resend");
                            break;
                    }
                }
            };
            addFragmentByTag(checkBindFrag, "bind", true);

            safeResultFrag = new SafeResultFrag();
            safeResultFrag.callback=new FragmentCallback() {
                @Override
                public final void onMessage(String message) {
                    // Any message from the result screen ends the flow.
                    showToast(message);
                    finish();
                }

                @Override
                public final void onMessage(String message, HashMap<String, Object> params) {
                }
            };
            addFragmentByTag(safeResultFrag, "result", true);

            // Keeps ticking the resend countdown once per second while it is running
            addEventTask("refresh_resend", 23, new IEventTaskRun() {
                @Override
                public final void doTask(String eventId) {
                    // tickCountdown() returning true reschedules the task; false puts it to sleep
                    // until a "refresh" message wakes it.
                    if (checkBindFrag.tickCountdown()) {
                        retryEventTask(eventId);
                    } else {
                        sleepEventTask(eventId);
                    }
                }
            }, 1000);
        } else {
            finish();
            return;
        }


        checkNetwork(true);
    }

    private final String resendTaskName="refresh_resend";

    public BindActivity() {
    }

    /**
     * Receives LoginEvent; a null or empty event type is ignored, and "logout" closes this screen
     * because the flow needs a live session.
     */
    @Subscribe
    public void onEventMainThread(LoginEvent event) {

        if (StringUtils.isNotEmpty(event.getEventType())) {

            switch (event.getEventType()) {
                case "logout":

                    finish();

                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The first step is shown only when no fragment is current yet, so returning to the
        // activity keeps the step the user was on.
        if (StringUtils.isEmpty(currentFragmentTag)) {
            showCheckIdStep();
        }
    }

    /**
     * Switches to the first step; mobile mode fills the fragment's widgets here, while email mode
     * delegates to showEmailInput and omits the tip when no email is bound. Exceptions are
     * swallowed.
     */
    final void showCheckIdStep() {

        try {
            if (switchFragmentByTag("checkId")) {
                if ("mobile".equals(mode)) {
                    setToolBarSubTitle("输入绑定手机");

                    String tipMsg = "当前绑定手机: " + boundContact;
                    checkIdFrag.checkType = "phone";
                    if (StringUtils.isEmpty(tipMsg)) {
                        checkIdFrag.tvTip.setVisibility(View.GONE);
                    } else {
                        checkIdFrag.tvTip.setText(tipMsg);
                        checkIdFrag.tvTip.setVisibility(View.VISIBLE);
                    }
                    checkIdFrag.tvCheckId.setText("手机号");
                    checkIdFrag.etCheckId.setInputMode("mobile_no", 0, 0);
                    checkIdFrag.etCheckId.setHint("输入要绑定的新手机号");
                    // Prefilling with checkValue keeps the earlier input after a failure sends the
                    // user back here.
                    checkIdFrag.etCheckId.setText(checkValue);
                    checkIdFrag.lytRandcode.setVisibility(View.GONE);
                    if (StringUtils.isEmpty("")) {
                        checkIdFrag.btnPrev.setText("");
                        checkIdFrag.btnPrev.setVisibility(View.GONE);
                    } else {
                        checkIdFrag.btnPrev.setText("");
                        checkIdFrag.btnPrev.setVisibility(View.VISIBLE);
                    }
                    if (StringUtils.isEmpty("下一步")) {
                        checkIdFrag.btnNext.setText("下一步");
                    } else {
                        checkIdFrag.btnNext.setText("下一步");
                    }
                    checkIdFrag.btnNext.setVisibility(View.VISIBLE);
                } else {
                    setToolBarSubTitle("输入绑定邮箱");

                    if (StringUtils.isEmpty(boundContact)) {
                        checkIdFrag.showEmailInput(checkValue, "", "", "下一步");
                    } else {
                        String tipMsg = "当前绑定邮箱: " + boundContact;
                        checkIdFrag.showEmailInput(checkValue, tipMsg, "", "下一步");
                    }
                }
                invalidateOptionsMenu();
            }
        } catch (Exception e) {}
    }

    /**
     * Opens the code step with the current record; isVerify is true only after the security
     * question succeeded, and in that case the countdown is put to sleep.
     */
    private void showCodeStep(boolean isVerify) {

        try {
            if (switchFragmentByTag("bind")) {
                setToolBarSubTitle("验证校验码");
                invalidateOptionsMenu();

                checkBindFrag.showCheckResult(isVerify, verifyResult, "", "下一步");

                if (isVerify) {
                    sleepEventTask("refresh_resend");
                }
            }
        } catch (Exception e) {}
    }

    @Override
    protected final boolean needsEventBus() {
        return true;
    }

    @Override
    protected final int fragmentContainerId() {
        // View id of the container that holds the step fragments.
        return R.id.frag_framecontent;
    }

    @Override
    protected void onNetworkOK() {
        tvHint.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkFail() {
        // The hint bar is shown with a message while the network is unavailable and hidden again
        // when it comes back.
        tvHint.setText("网络连接不可用！");
        tvHint.setVisibility(View.VISIBLE);
    }
}
