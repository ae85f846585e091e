/*
 * Collects an account identifier, and in account mode an image captcha, then checks it locally and
 * hands it to the host through dispatchMessage("next", ...) with keys id, type and rand.
 * showAccountInput or showEmailInput sets checkType and configures the shared form; until one of
 * them runs, checkType is "" and validation falls to the default branches. submitCheck and
 * sendSmsCode run a SecurityManager request on an AsyncTask background thread. They report success
 * as "req_ques_ok" or "req_code_ok", or show the manager's message, and refresh the captcha on
 * failure.
 */
package cn.net.allario.android.activity.safe.frag;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.model.verify.VerifyCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验用户
 */
public class CheckIdFrag extends BaseFragment {
    @BindView(R.id.tv_tip)
    public TextView tvTip;

    @BindView(R.id.tv_check_id)
    public TextView tvCheckId;

    @BindView(R.id.et_check_id)
    public EditFormatText etCheckId;

    /**
     * Its visibility decides whether the next click demands a typed captcha or sends the fixed
     * "FFFF".
     */
    @BindView(R.id.lyt_randcode)
    public LinearLayout lytRandcode;

    @BindView(R.id.et_randcode)
    EditFormatText etRandcode;
    @BindView(R.id.pb_http)
    ProgressBar pbHttp;
    @BindView(R.id.iv_randcode)
    ImageView ivRandcode;

    @BindView(R.id.btn_prev)
    public Button btnPrev;
    @BindView(R.id.btn_next)
    public Button btnNext;

    /**
     * The shown methods set it to "user" or "email". The next click also handles "phone", and any
     * other value goes through the default branches.
     */
    public String checkType;   // user,phone or email

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_safe_check_user;
    }

    @Override
    protected final void initViews() {
        // Resetting here means a fresh view is in no mode until a show method is called.
        checkType = "";
        etRandcode.setInputMode("english_number", 4, 4);

        // 刷新验证码
        ivRandcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                refreshRandcode();
            }
        });

        // 上一页
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Any exception is caught and ignored, so a failure leaves the page as it is.
                try {
                    baseActivity.hideSoftInput();
                    dispatchMessage("prev", null);
                } catch (Exception ex) {
                }
            }
        });

        // 验证账号
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    baseActivity.hideSoftInput();
                    String checkId = etCheckId.getValue();
                    // The empty-input message depends on the current mode; the default message
                    // covers an unset checkType.
                    if (StringUtils.isEmpty(checkId)) {
                        switch (checkType) {
                            case "user": baseActivity.showToast("请正确输入用户名/手机/邮箱/主卡号!"); break;
                            case "phone": baseActivity.showToast("请正确输入手机号!"); break;
                            case "email": baseActivity.showToast("请正确输入邮箱!"); break;
                            default: baseActivity.showToast("请正确输入对象!");
                        }
                        return;
                    }
                    // An identifier containing '*' is refused, even one pre-filled through
                    // showAccountInput.
                    if (checkId.contains("*")) {
                        baseActivity.showToast("不能输入*字符!");
                        return;
                    }
                    // The tens digit of accountType is sent as type, and the units digit decides
                    // whether mode checks run. For example, 20 gives type 2 with units 0: "phone"
                    // passes, "email" and "user" are rejected. 21 skips the switch entirely and
                    // sends type 2 for any mode.
                    int accountType = AccountManager.getInstance().getAccountType(checkId);
                    int type = accountType / 10;
                    if (accountType % 10 == 0) {
                        switch (checkType) {
                            // In "user" mode a units digit of 0 always rejects the input, whatever
                            // the type.
                            case "user": baseActivity.showToast("请正确输入用户名/手机/邮箱/主卡号!");
                                return;
                            case "phone":
                                if (type != 2) {
                                    baseActivity.showToast("请正确输入手机号!");
                                    return;
                                }
                                break;
                            case "email":
                                if (type != 3) {
                                    baseActivity.showToast("请正确输入邮箱!");
                                    return;
                                }
                                break;
                            // Modes other than the three named ones accept the input without a
                            // type check.
                            default: break;
                        }
                    }

                    // When the captcha row is hidden, as showEmailInput leaves it, "FFFF" is sent
                    // as rand unchanged.
                    String randCode = "FFFF";
                    if (lytRandcode.getVisibility() == View.VISIBLE) {
                        randCode = etRandcode.getValue();
                        if (StringUtils.isEmpty(randCode)) {
                            baseActivity.showToast("请正确输入验证码!");
                            return;
                        }
                    }

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", checkId);
                    params.put("type", type);
                    params.put("rand", randCode);
                    // The host decides what to do next; this fragment only packages the checked
                    // values.
                    dispatchMessage("next", params);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Nothing is loaded here; the form is filled only through the show methods.
     */
    @Override
    protected final void loadData() {

    }

    /**
     * Switches the form to account mode: the captcha row is shown and a new image is requested at
     * once. An empty prevText hides the back button. An empty nextText falls back to the default
     * label, and the next button is always made visible.
     */
    public final void showAccountInput(String accountId, String prevText, String nextText) {
        checkType = "user";
        tvTip.setVisibility(View.GONE);
        tvCheckId.setText("账号");
        etCheckId.setInputMode("", 4, 30);
        etCheckId.setHint("输入用户名/手机/邮箱/主卡号");
        etCheckId.setText(accountId);
        lytRandcode.setVisibility(View.VISIBLE);
        refreshRandcode();

        if (StringUtils.isEmpty(prevText)) {
            btnPrev.setText("");
            btnPrev.setVisibility(View.GONE);
        } else {
            btnPrev.setText(prevText);
            btnPrev.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(nextText)) {
            btnNext.setText("下一步");
        } else {
            btnNext.setText(nextText);
        }
        btnNext.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the form to email mode. The captcha row is hidden, so the next click sends "FFFF".
     * The tip line is shown only when tips is non-empty, and the button rules match
     * showAccountInput.
     */
    public final void showEmailInput(String email, String tips, String prevText, String nextText) {
        checkType = "email";
        if (StringUtils.isEmpty(tips)) {
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setText(tips);
            tvTip.setVisibility(View.VISIBLE);
        }
        tvCheckId.setText("邮箱");
        etCheckId.setInputMode("email", 0, 0);
        etCheckId.setHint("输入要绑定的新邮箱");
        etCheckId.setText(email);
        lytRandcode.setVisibility(View.GONE);

        if (StringUtils.isEmpty(prevText)) {
            btnPrev.setText("");
            btnPrev.setVisibility(View.GONE);
        } else {
            btnPrev.setText(prevText);
            btnPrev.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(nextText)) {
            btnNext.setText("下一步");
        } else {
            btnNext.setText(nextText);
        }
        btnNext.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新验证码
     */
    private void refreshRandcode() {
        // Clearing first keeps an old code from being submitted against the new image; pbHttp and
        // ivRandcode are handed over so the activity can show progress and the result.
        etRandcode.setText("");
        baseActivity.refreshRandCode(etRandcode, pbHttp, ivRandcode, true);
    }

    /**
     * Does nothing when the network check fails. Otherwise it shows a waiting dialog that
     * onPostExecute always dismisses before acting on the result.
     */
    public final void submitCheck(final String userId, final String question, final String answer) {
        if (baseActivity.checkNetwork(false)) {
            showWaitingDialog("请稍候...");
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    return requestQuestion();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    Integer nRet = (Integer) result;
                    dismissWaitingDialog();
                    // 1 means success. Any other code refreshes the captcha, and only 0 also shows
                    // the manager's message; -1 from a caught exception fails without a message.
                    if (nRet == 1) {
                        dispatchMessage("req_ques_ok", null);
                    } else {
                        refreshRandcode();
                        if (nRet == 0) {
                            baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
                        }
                    }
                }

                private Integer requestQuestion() {
                    // -1 stays the result if the request throws, which keeps it apart from the 0
                    // that carries a server message.
                    Integer nRet = -1;
                    try {
                        nRet = SecurityManager.InstanceHolder.getInstance().requestQuestionVerify(userId, question, answer);
                    } catch (Exception ex) {
                    }
                    return nRet;
                }
            }.execute();
        }
    }

    /**
     * Same flow as submitCheck, but it asks SecurityManager to send a verification code for the
     * phone and reports "req_code_ok" on 1.
     */
    public final void sendSmsCode(final VerifyCode verifyCode, final String userId, final String phone) {
        if (baseActivity.checkNetwork(false)) {
            showWaitingDialog("请稍候...");
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    return requestCode();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    Integer nRet = (Integer) result;
                    dismissWaitingDialog();
                    if (nRet == 1) {
                        dispatchMessage("req_code_ok", null);
                    } else {
                        // Here the message toast comes before the captcha refresh; for -1 only the
                        // refresh happens.
                        if (nRet == 0) {
                            baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
                        }
                        refreshRandcode();
                    }
                }

                private Integer requestCode() {
                    Integer nRet = -1;
                    try {
                        nRet = SecurityManager.InstanceHolder.getInstance().requestVerifyCode(verifyCode, userId, phone);
                    } catch (Exception ex) {
                    }
                    return nRet;
                }
            }.execute();
        }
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

}
