/*
 * Drives the verification-code step of a security flow. A send button asks SecurityManager, on a
 * background AsyncTask, to send a code. A next button submits the typed code, plus an ID number
 * when that row is shown. The host first calls showCheckResult to hand over the VerifyCode record
 * and the button labels, and both requests read that shared codeInfo. Each request returns an
 * integer: 1 means success, 0 shows the manager's message, and any other value shows nothing;
 * outcomes go upward through dispatchMessage.
 */
package cn.net.allario.android.activity.safe.frag;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.SecurityManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.model.verify.VerifyCode;

public class CheckBindFrag extends BaseFragment {
    @Override
    protected final int getLayoutId() {
        return R.layout.frag_safe_check_bind;
    }

    @BindView(R.id.tv_tip) TextView tvTip;
    @BindView(R.id.et_check_code) EditFormatText etCheckCode;
    @BindView(R.id.btn_checkcode) Button btnCheckcode;
    @BindView(R.id.tv_checkcode_hint) TextView tvCheckcodeHint;
    @BindView(R.id.et_person_id) EditFormatText etPersonId;
    @BindView(R.id.lyt_person_id) LinearLayout lytPersonId;

    @BindView(R.id.btn_prev) Button btnPrev;
    @BindView(R.id.btn_next) Button btnNext;

    /**
     * Record for the code being sent and checked. Only showCheckResult sets it, and it must be set
     * before either button's request runs, since both pass it to SecurityManager.
     */
    VerifyCode codeInfo;

    @Override
    protected final void initViews() {
        //init text
        tvTip.setText("");
        etCheckCode.setInputMode("number", 6, 6);
        etPersonId.setInputMode("person_id", 0, 0);
        etCheckCode.setText("");
        tvCheckcodeHint.setText("");
        // The ID row starts hidden, so a next click sends "0" as the ID until showCodeSent reveals
        // the row.
        lytPersonId.setVisibility(View.GONE);
        btnCheckcode.setText("发送校验码");

        //init click
        btnCheckcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    baseActivity.hideSoftInput();
                    codeInfo.start("", "0");
                    // The waiting dialog and the request start only if the network check passes;
                    // otherwise the click ends here.
                    if (baseActivity.checkNetwork(false)) {
                        showWaitingDialog("请稍候...");
                        new AsyncTask<Void, Void, Integer>() {
                            @Override
                            protected final Integer doInBackground(Void... params) {
                                return verifyCode();
                            }

                            private Integer verifyCode() {
                                // Stays -1 if the request throws, and onPostExecute treats -1 as
                                // neither 1 nor 0, so only the dialog is dismissed.
                                Integer result = -1;
                                try {
                                    // The distributor argument takes one constant when the record
                                    // is both sent and verified, and the other constant in every
                                    // other case.
                                    String distributor = codeInfo.sent && codeInfo.verified ? "EEEE" : "FFFF";
                                    SecurityManager manager = SecurityManager.InstanceHolder.getInstance();
                                    result = manager.requestVerifyCode(codeInfo, codeInfo.phone, distributor);
                                } catch (Exception ignore) {
                                }
                                return result;
                            }

                            @Override
                            protected final void onPostExecute(Integer result) {
                                dismissWaitingDialog();
                                // 1 switches the screen to the code-sent state; 0 shows the
                                // message text read from the same manager singleton after the
                                // call.
                                if (result == 1) {
                                    showCodeSent();
                                } else if (result == 0) {
                                    baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
                                }
                            }
                        }.execute();
                    }
                } catch (Exception e) {
                }
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dispatchMessage("prev", null);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    baseActivity.hideSoftInput();
                    // Only an empty code is rejected here, before any request is made.
                    final String verifyCode = etCheckCode.getValue();
                    if (StringUtils.isEmpty(verifyCode)) {
                        baseActivity.showToast("请正确输入校验码!");
                        return;
                    }
                    // "0" is sent as the ID whenever the ID row is hidden; when the row is
                    // visible, an empty ID blocks the request.
                    String personId = "0";
                    if (lytPersonId.getVisibility() == View.VISIBLE) {
                        personId = etPersonId.getValue();
                        if (StringUtils.isEmpty(personId)) {
                            baseActivity.showToast("请正确输入身份证号!");
                            return;
                        }
                    }
                    // A never-reassigned copy, because the anonymous AsyncTask can only capture
                    // effectively final locals, and personId may be reassigned above.
                    final String finalPersonId = personId;
                    if (baseActivity.checkNetwork(false)) {
                        showWaitingDialog("请稍候...");
                        new AsyncTask<Void, Void, Integer>() {
                            @Override
                            protected final Integer doInBackground(Void... params) {
                                return bindIdentity();
                            }

                            private Integer bindIdentity() {
                                Integer result = -1;
                                try {
                                    SecurityManager manager = SecurityManager.InstanceHolder.getInstance();
                                    result = manager.checkVerifyCode(codeInfo, verifyCode, finalPersonId);
                                } catch (Exception ignore) {
                                }
                                return result;
                            }

                            @Override
                            protected final void onPostExecute(Integer result) {
                                dismissWaitingDialog();
                                if (result == 1) {
                                    dispatchMessage("ok", null);
                                } else if (result == 0) {
                                    baseActivity.showToast(SecurityManager.InstanceHolder.getInstance().message);
                                }
                            }
                        }.execute();
                    }
                } catch (Exception e) {
                }
            }
        });
    }



    @Override
    protected final void loadData() {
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

    /**
     * Puts the screen into the code-sent state: it shows the target from sendId, hides the send
     * button and shows the expiry text. It runs after a successful send, and from showCheckResult
     * when the record can be resent.
     */
    final void showCodeSent() {
        tvTip.setText("已经向" + codeInfo.sendId + "发送了校验码");
        tvTip.setVisibility(View.VISIBLE);
        etCheckCode.setText("");
        btnCheckcode.setVisibility(View.GONE);
        // When showCheckResult last set refresh to true, the host also receives "refresh" after
        // each successful send.
        if (refresh) {
            dispatchMessage("refresh", null);
        }
        tvCheckcodeHint.setText("已发送成功,有效截止时间 ");
        tvCheckcodeHint.append(codeInfo.expireText);
        tvCheckcodeHint.setVisibility(View.VISIBLE);
        // The ID row appears only when the record's type is "2" or "5" and it is locked. Every
        // other case hides the row, which makes next send "0".
        if ("2".equals(codeInfo.type) || "5".equals(codeInfo.type)) {
            if (codeInfo.locked) {
                lytPersonId.setVisibility(View.VISIBLE);
                etPersonId.setText("");
            } else {
                lytPersonId.setVisibility(View.GONE);
            }
        } else {
            lytPersonId.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the flag from the latest showCheckResult call; showCodeSent reads it later.
     */
    private boolean refresh = false;

    /**
     * Entry point from the host. With refresh true, the views reset to the unsent state with the
     * send button enabled. Otherwise a non-null record that canResend shows the code-sent state.
     * Any other record dispatches an error message and returns before the prev and next buttons
     * are set up.
     */
    public final void showCheckResult(boolean refresh, VerifyCode code, String previous, String next) {
        codeInfo = code;
        this.refresh = refresh;
        if (refresh) {
            tvTip.setVisibility(View.GONE);
            etCheckCode.setText("");
            btnCheckcode.setText("发送校验码");
            btnCheckcode.setEnabled(true);
            btnCheckcode.setVisibility(View.VISIBLE);
            tvCheckcodeHint.setText("");
            tvCheckcodeHint.setVisibility(View.GONE);
            lytPersonId.setVisibility(View.GONE);
        } else if (code != null && code.canResend()) {
            showCodeSent();
        } else {
            dispatchMessage("校验码无效!");
            return;
        }
        // An empty previous label hides the prev button. An empty next label falls back to the
        // default text, and next stays visible either way.
        if (StringUtils.isEmpty(previous)) {
            btnPrev.setText("");
            btnPrev.setVisibility(View.GONE);
        } else {
            btnPrev.setText(previous);
            btnPrev.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(next)) {
            btnNext.setText("下一步");
        } else {
            btnNext.setText(next);
        }
        btnNext.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the send button from codeInfo.retryAt. It returns true while a wait remains and
     * false once resending is allowed, and it makes the button visible on every call.
     */
    public final boolean tickCountdown() {
        boolean countdown = false;
        btnCheckcode.setVisibility(View.VISIBLE);
        long delta = codeInfo.retryAt - System.currentTimeMillis();
        // Rounds to the nearest second: 2,400 ms left gives (2400+500)/1000 = 2, while 400 ms left
        // gives 0, which already re-enables the button.
        int seconds = delta > 0 ? ((int) ((delta + 500L) / 1000L)) : 0;
        if (seconds > 0) {
            countdown = true;
            btnCheckcode.setEnabled(false);
            btnCheckcode.setText(seconds + "秒后可重发");
        } else {
            btnCheckcode.setText("重发校验码");
            btnCheckcode.setEnabled(true);
        }
        return countdown;
    }
}
