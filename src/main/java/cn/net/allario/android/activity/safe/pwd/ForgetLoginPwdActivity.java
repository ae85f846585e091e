/*
 * Runs a multi-step reset of the login password for a signed-out user, hosting several fragment
 * pages in one container and switching between them by tag. The mode picked on the "query" page is
 * stored in verifyMode, "1" for sms and "2" for email. The "user" page then finds or creates a
 * VerifyCode record in SecurityManager, keeps it in resetRecord, and leads to the code page
 * ("bind") or the security question page ("ques"). A passed code check opens "reset", and its new
 * password is shown on "result", from which a background login runs and posts an
 * IndexActivityEvent. The refresh_resend event task ticks the bind page's countdown once a second
 * and is put to sleep each time the flow leaves that page.
 */
package cn.net.allario.android.activity.safe.pwd;

import android.os.AsyncTask;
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
import cn.net.allario.android.activity.safe.frag.ResetUserPwdFrag;
import cn.net.allario.android.activity.safe.frag.SafeQuesVerifyFrag;
import cn.net.allario.android.activity.safe.frag.SafeResultFrag;
import cn.net.allario.android.activity.safe.frag.SelectPwdModeFrag;
import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.IndexActivityEvent;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.model.verify.VerifyCode;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForgetLoginPwdActivity extends BaseActivity {

    @BindView(R.id.tv_hint)
    TextView tvHint;
    /**
     * Name of the repeating countdown task, shared by the addEventTask, sleepEventTask,
     * wakeEventTask and retryEventTask calls below.
     */
    private final String refreshTaskId = "refresh_resend";
    /**
     * Verification record for the current reset, assigned in the user page's "next" branch and set
     * to null there when the lookup is refused. Later callbacks read its phone, attempts and
     * verified fields directly, so that branch must have produced a record first.
     */
    VerifyCode resetRecord;
    private SelectPwdModeFrag selectModeFrag;
    CheckIdFrag checkIdFrag;
    private CheckBindFrag checkBindFrag;
    SafeQuesVerifyFrag questionFrag;
    ResetUserPwdFrag resetPwdFrag;
    SafeResultFrag resultFrag;
    /**
     * checkId starts as the intent's account id and is replaced by the id the user submits;
     * verifyMode is "1" or "2" from the mode page; newPwd comes from the reset page and feeds both
     * the result page and the login.
     */
    String checkId, verifyMode, newPwd;

    @Override
    public void onBackPressed() {
        hideSoftInput();
        // Back goes to the visible page's own handler with an empty message; any other tag,
        // including "result", closes the activity.
        switch (currentFragmentTag) {
            case "query": selectModeFrag.dispatchMessage(""); break;
            case "user": checkIdFrag.dispatchMessage(""); break;
            case "bind": checkBindFrag.dispatchMessage(""); break;
            case "ques": questionFrag.dispatchMessage(""); break;
            case "reset": resetPwdFrag.dispatchMessage(""); break;
            default: finish(); break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A reset is offered only to signed-out users, so a logged-in user is sent straight back.
        if (AccountManager.getInstance().isLoggedIn()) finish();
        else {
            //初始化标题及工具条
            setContentView(R.layout.activity_frag_frame,
                "重置登录密码", "");
            setToolBarNav(new OnToolbarNavListener() {
                @Override
                public void onNavButtonClick() {
                    onBackPressed();
                }
            });
            //获得上版页面参数并初始化状态控制变量
            checkId = getIntent().getStringExtra("checkId");
            // An id containing "*" is treated as masked and dropped, so the account field starts
            // empty rather than with a partial value.
            if (checkId.contains("*")) checkId = "";

            //初始化各个Fragment的回调处理逻辑
            selectModeFrag = new SelectPwdModeFrag();
            selectModeFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    showToast(message);
                    finish();
                }
                @Override
                public void onMessage(String type, HashMap<String, Object> data) {
                    // Only sms and email are accepted: "sms" gives mode "1", and "email" first
                    // gets "1" and then is overwritten with "2".
                    if ("sms".equals(type) || "email".equals(type)) {
                        verifyMode = "1";
                        if ("email".equals(type)) verifyMode = "2";
                        try {
                            // The subtitle and form are set only when the switch succeeds; an
                            // exception while switching or filling the page is swallowed and
                            // leaves the current page showing.
                            if (switchFragmentByTag("user")) {
                                setToolBarSubTitle("输入用户信息");
                                //显示用于强制刷新ToolBar的按钮
                                invalidateOptionsMenu();
                                checkIdFrag.showAccountInput(checkId, "", "下一步");
                            }
                        } catch (Exception ex) { /* Ignore */ }
                    }
                    else showToast("不支持的校验方式!");
                }
            };
            //依次添加已经初始化的Fragment实例
            if (addFragmentByTag(selectModeFrag, "query", true)) {
                if (resultFrag == null) {
                    resultFrag = new SafeResultFrag();
                    resultFrag.callback = new FragmentCallback() {
                        @Override
                        public void onMessage(String message) {
                            showToast(message);
                            finish();
                        }
                        @Override
                        public void onMessage(String type, HashMap<String, Object> data) {
                            switch (type) {
                                case "ok":
                                    //线程内原生变量的值传递
                                    final String account = resetRecord.phone;
                                    final int attempts = resetRecord.attempts;
                                    final String pwd = newPwd;
                                    //在异步线程中发起API请求操作
                                    if (checkNetwork(false)) {
                                        showWaitingDialog("登录中...");
                                        // doInBackground runs off the UI thread and only returns a
                                        // flag; the dialog, toasts and event post happen in
                                        // onPostExecute, back on the UI thread.
                                        new AsyncTask() {
                                            @Override
                                            protected Object doInBackground(Object[] params) {
                                                return performLogin();
                                            }
                                            @Override
                                            protected void onPostExecute(Object flag) {
                                                dismissWaitingDialog();
                                                //显示异步任务的执行结果
                                                if ((Boolean)flag) {
                                                    showToast("登录成功！");
                                                    EventBus.getDefault().post(new IndexActivityEvent("login"));
                                                    finish();
                                                }
                                                else showPayResultTip(AccountManager.
                                                    getInstance().resultMessage);
                                            }
                                            // Any exception from login is swallowed here and
                                            // reported to onPostExecute as false.
                                            private Boolean performLogin() {
                                                try {
                                                    return AccountManager.getInstance().
                                                        login("1", account, attempts, pwd);
                                                } catch (Exception ex) { /* Ignore */ }
                                                return false;
                                            }
                                        }.execute();
                                    }
                                    break;
                            }
                        }
                    };
                    addFragmentByTag(resultFrag, "result", true);
                }
                if (checkBindFrag == null) {
                    checkBindFrag = new CheckBindFrag();
                    checkBindFrag.callback = new FragmentCallback() {
                        @Override
                        public void onMessage(String message) {
                            showToast(message);
                            // The countdown is put to sleep before leaving the bind page so it
                            // does not keep ticking a hidden page.
                            sleepEventTask(refreshTaskId);
                            //切换至修改密码的帐户校验页
                            try {
                                if (switchFragmentByTag("user")) {
                                    setToolBarSubTitle("输入用户信息");
                                    //显示用于强制刷新ToolBar的按钮
                                    invalidateOptionsMenu();
                                    checkIdFrag.showAccountInput(checkId, "",
                                        "下一步");
                                }
                            } catch (Exception ex) { /* Ignore */ }
                        }
                        @Override
                        public void onMessage(String type, HashMap<String, Object> data) {
                            //返回上一页：切换至用户信息输入页
                            if ("prev".equals(type)) {
                                sleepEventTask(refreshTaskId);
                                //切换至修改密码的帐户校验页
                                try {
                                    if (switchFragmentByTag("user")) {
                                        setToolBarSubTitle("输入用户信息");
                                        //显示用于强制刷新ToolBar的按钮
                                        invalidateOptionsMenu();
                                        checkIdFrag.showAccountInput(checkId, "",
                                            "下一步");
                                    }
                                } catch (Exception ex) { /* Ignore */ }
                            }
                            //重发验证码：重新校验短信验证码是否可以再次获取
                            else if ("refresh".equals(type))
                                wakeEventTask(refreshTaskId);
                            //验证成功：切换至新密码输入页
                            else if ("ok".equals(type)) {
                                // The countdown stops once the code is accepted, before the reset
                                // page is shown.
                                sleepEventTask(refreshTaskId);
                                //切换至帐户密码修改页，并初始化修改页的用户信息
                                try {
                                    if (switchFragmentByTag("reset")) {
                                        setToolBarSubTitle("输入新的登录密码");
                                        //显示用于强制刷新ToolBar的按钮
                                        invalidateOptionsMenu();
                                        // The reset page gets the same record that was verified,
                                        // so it works on the account that passed the check.
                                        resetPwdFrag.setUserInfo(resetRecord);
                                    }
                                } catch (Exception ex) { /* Ignore */ }
                            }
                        }
                    };
                    addFragmentByTag(checkBindFrag, "bind", true);
                }
                if (resetPwdFrag == null) {
                    resetPwdFrag = new ResetUserPwdFrag();
                    resetPwdFrag.callback = new FragmentCallback() {
                        @Override
                        public void onMessage(String message) {
                            showToast(message);
                            finish();
                        }
                        @Override
                        public void onMessage(String type, HashMap<String, Object> data) {
                            if ("ok".equals(type)) {
                                // The password is kept in a field because the result page shows it
                                // and the later login on "ok" sends it.
                                newPwd = (String)data.get("new_pwd");
                                //切换至修改结果页，并初始化修改结果页的显示信息
                                try {
                                    if (switchFragmentByTag("result")) {
                                        setToolBarSubTitle("登录密码重置结果");
                                        //显示用于强制刷新ToolBar的按钮
                                        invalidateOptionsMenu();
                                        resultFrag.resetResult();
                                        resultFrag.setResult("重置成功");
                                        // The account shown is resetRecord.phone, which the "next"
                                        // or "req_ques_ok" branch of the user page set up.
                                        resultFrag.addPlainSafeItem("账号", resetRecord.phone);
                                        resultFrag.addSafeItemWithFlag("登录密码", newPwd);
                                        resultFrag.updateNextButton("现在登录");
                                    }
                                } catch (Exception ex) { /* Ignore */ }
                            }
                        }
                    };
                    addFragmentByTag(resetPwdFrag, "reset", true);
                }
                if (questionFrag == null) {
                    questionFrag = new SafeQuesVerifyFrag();
                    questionFrag.callback = new FragmentCallback() {
                        @Override
                        public void onMessage(String message) {
                            // A plain message from the question page returns to the account form
                            // instead of closing the activity.
                            showToast(message);
                            try {
                                if (switchFragmentByTag("user")) {
                                    setToolBarSubTitle("输入用户信息");
                                    //显示用于强制刷新ToolBar的按钮
                                    invalidateOptionsMenu();
                                    checkIdFrag.showAccountInput(checkId, "",
                                        "下一步");
                                }
                            } catch (Exception ex) { /* Ignore */ }
                        }
                        @Override
                        public void onMessage(String type, HashMap<String, Object> data) {
                            //通过安全问题校验
                            if ("ok".equals(type)) {
                                // Passing the question marks the record verified, then opens the
                                // bind page with check true, which also stops the countdown in
                                // showBindStep.
                                resetRecord.verified = true;
                                showBindStep(true);
                            }
                            //返回用户信息输入页
                            else if ("prev".equals(type)) {
                                try {
                                    if (switchFragmentByTag("user")) {
                                        setToolBarSubTitle("输入用户信息");
                                        //显示用于强制刷新ToolBar的按钮
                                        invalidateOptionsMenu();
                                        checkIdFrag.showAccountInput(checkId, "",
                                            "下一步");
                                    }
                                } catch (Exception ex) { /* Ignore */ }
                            }
                        }
                    };
                    addFragmentByTag(questionFrag, "ques", true);
                }
                if (checkIdFrag == null) {
                    checkIdFrag = new CheckIdFrag();
                    checkIdFrag.callback = new FragmentCallback() {
                        @Override
                        public void onMessage(String message) {
                            // A plain message from the account page sends the user back to the
                            // mode choice instead of closing.
                            showToast(message);
                            showQueryStep();
                        }
                        @Override
                        public void onMessage(String type, HashMap<String, Object> data) {
                            //登录用户ID校验已通过，同时验证码已发送/或已认证
                            if ("req_code_ok".equals(type)) showBindStep(false);
                                //切换至校验页，并初始化校验页的提示信息和按钮信息
                            else if ("req_ques_ok".equals(type)) {
                                // The question path uses the account already in checkId as the
                                // record's phone.
                                resetRecord.phone = checkId;
                                try {
                                    if (switchFragmentByTag("ques")) {
                                        setToolBarSubTitle("验证安全问题");
                                        //显示用于强制刷新ToolBar的按钮
                                        invalidateOptionsMenu();
                                        questionFrag.startCheck("上一步",
                                            "下一步");
                                    }
                                } catch (Exception ex) { /* Ignore */ }
                            }
                            //如果已经登录，则不允许重置登录密码
                            //切换至验证码校验Fragment，并喂密码修改申请中填写的用户ID
                            else if ("next".equals(type)) {
                                try {
                                    VerifyCode record = null;
                                    String userId = (String)data.get("id");
                                    // The page must pass "id" and "rand" as String and "type" as
                                    // Integer; a missing or wrongly typed value throws and ends in
                                    // the "申请校验异常!" toast.
                                    int type_ = (Integer)data.get("type");
                                    String rand = (String)data.get("rand");
                                    SecurityManager security = SecurityManager.InstanceHolder.getInstance();
                                    //复用仍有效的校验记录，否则新建一条
                                    lookup: {
                                        if (AccountManager.getInstance().isLoggedIn()) {
                                            security.message = "请先退出登录!";
                                        } else if (!"1".equals(verifyMode) && !"2".equals(verifyMode)) {
                                            security.message = "不正确的校验方式!";
                                        } else {
                                            record = security.findRecord(userId, "2", verifyMode);
                                            if (record != null) {
                                                if (record.canResend()) break lookup;
                                                security.verifyRecords.remove(record);
                                            }
                                            record = new VerifyCode(userId, "2", verifyMode);
                                            // The record list is created on first use so add does
                                            // not fail when it was never set.
                                            if (security.verifyRecords == null)
                                                security.verifyRecords = new ArrayList<>();
                                            security.verifyRecords.add(record);
                                        }
                                    }
                                    // resetRecord is overwritten even with null, so a refused
                                    // lookup clears the previous record and only the message is
                                    // shown.
                                    resetRecord = record;
                                    if (resetRecord == null)
                                        showToast(security.message);
                                    else {
                                        // The submitted id replaces checkId, so later returns to
                                        // the account form prefill what the user typed.
                                        checkId = userId;
                                        // The page's "type" value goes into attempts, which the
                                        // final login passes to AccountManager.login.
                                        resetRecord.attempts = type_;
                                        // canResend is checked first: true opens the bind page
                                        // directly; otherwise an already sent code is submitted
                                        // with "3" and rand, and an unsent one is requested with
                                        // sendSmsCode.
                                        if (resetRecord.canResend()) showBindStep(false);
                                        else if (resetRecord.sent)
                                            checkIdFrag.submitCheck(checkId, "3", rand);
                                        else checkIdFrag.sendSmsCode(resetRecord, checkId, rand);
                                    }
                                } catch (Exception e) {
                                    showToast("申请校验异常!");
                                }
                            }
                        }
                    };
                    addFragmentByTag(checkIdFrag, "user", true);
                }
                //配置再次验证的定时任务，频率为秒
                addEventTask(refreshTaskId, 24, new IEventTaskRun() {
                    @Override
                    public void doTask(String taskName) {
                        if (checkBindFrag.tickCountdown()) retryEventTask(taskName);
                        else sleepEventTask(taskName);
                    }
                }, 1000);
                // The task starts asleep and only the bind page's "refresh" message wakes it.
                sleepEventTask(refreshTaskId);
                // The hint view is toggled by onNetworkOK and onNetworkFail below.
                checkNetwork(true);
            }
            else finish();
        }
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "logout":
                    finish(); //结束当前有关账户安全功能的子活动
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //显示登录密码重置步骤的填选页
        if (StringUtils.isEmpty(currentFragmentTag)) showQueryStep();
    }

    /**
     * Sets up the mode page for this flow: the sms and email rows are shown, the modify and card
     * rows hidden, and the tip text replaced.
     */
    final void showQueryStep() {
        //切换至密码校验方式选择页
        try {
            if (switchFragmentByTag("query")) {
                setToolBarSubTitle("选择校验方式");
                //显示用于强制刷新ToolBar的按钮
                invalidateOptionsMenu();
                //只提供短信和邮箱两种校验方式
                selectModeFrag.crModifyPwd.setVisibility(View.GONE);
                selectModeFrag.tvPwdTip.setText("忘记了登录密码，选择以下方式校验后重置");
                selectModeFrag.crCheckSms.setVisibility(View.VISIBLE);
                selectModeFrag.crCheckEmail.setVisibility(View.VISIBLE);
                selectModeFrag.crCheckCard.setVisibility(View.GONE);
            }
        } catch (Exception ex) { /* Ignore */ }
    }

    /**
     * check is true after the question passed and false when a code was requested; only the true
     * case also puts the countdown to sleep.
     */
    private void showBindStep(boolean check) {
        //切换至验证码校验页，并初始化校验页的提示信息和按钮信息
        try {
            if (switchFragmentByTag("bind")) {
                setToolBarSubTitle("验证校验码");
                //显示用于强制刷新ToolBar的按钮
                invalidateOptionsMenu();
                checkBindFrag.showCheckResult(check, resetRecord,
                    "上一步", "下一步");
                if (check) sleepEventTask(refreshTaskId);
            }
        } catch (Exception ex) { /* Ignore */ }
    }

    @Override
    protected final boolean needsEventBus() { return true; }

    @Override
    protected final int fragmentContainerId() { return R.id.frag_framecontent; }

    @Override
    protected void onNetworkOK() { tvHint.setVisibility(View.GONE); }

    @Override
    protected void onNetworkFail() {
        // The same hint view is hidden again by onNetworkOK.
        tvHint.setText("网络连接不可用！");
        tvHint.setVisibility(View.VISIBLE);
    }
}
