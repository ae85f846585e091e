/*
 * Lets the user request and enter an SMS check code for either a recharge (mode 0, data from
 * rechargeState) or a card binding (mode 1, data from bindState). setMode picks the mode and fills
 * the amount and card number. While the fragment is shown, a Timer polls the selected state once
 * per second and passes each changed countdown to a Handler that redraws the resend button. The
 * send button confirms through a dialog and runs SendCheckCodeTask; the next button checks the
 * code's age and format and runs VerifyCheckCodeTask, and both tasks read checkMode from this
 * fragment.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.model.session.BankSession;
import cn.net.allario.android.model.session.PayVerifyInfo;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Title: class BankCardCheckFrag
 * Decription: 校验银行卡
 */
public class BankCardCheckFrag extends BaseFragment {
    /**
     * recharge money
     */
    @BindView(R.id.tv_recharge_money)
    TextView tvRechargeMoney;
    /**
     * destination label
     */
    @BindView(R.id.tv_dest_id)
    TextView tvDestId;
    /**
     * destination card number
     */
    @BindView(R.id.et_dest_id)
    EditFormatText etDestSNo;
    /**
     * check code input
     */
    @BindView(R.id.et_check_code)
    EditFormatText etCheckCode;
    /**
     * button to request a check code
     */
    @BindView(R.id.btn_checkcode)
    Button btnCheckcode;
    /**
     * hint for check code
     */
    @BindView(R.id.tv_checkcode_hint)
    TextView tvCheckcodeHint;
    /**
     * layout for check code
     */
    @BindView(R.id.lyt_check_code)
    LinearLayout lytCheckCode;
    /**
     * previous button
     */
    @BindView(R.id.btn_recharge1)
    Button btnPrev;
    /**
     * next button
     */
    @BindView(R.id.btn_recharge2)
    Button btnNext;
    /**
     * recharge amount layout
     */
    @BindView(R.id.lyt_recharge)
    RelativeLayout lytRecharge;
    /**
     * recharge result
     */
    @BindView(R.id.tv_result)
    TextView tvResult;
    /**
     * updates the check code button from the countdown ticks
     */
    private final Handler handler = new Handler() {
        // Runs on the Looper of the thread that built the fragment, not on the Timer thread, which
        // is why CountdownTask posts here instead of touching views. msg.what carries the seconds
        // left: -1 means no check code applies, 0 means the wait is over, and a positive value
        // keeps the button disabled.
        @Override
        public final void handleMessage(Message msg) {
            // -1 resets the button and clears the hint, because CountdownTask sends -1 when the
            // state needs no code or the mode is unknown.
            if (-1 == msg.what) {
                btnCheckcode.setEnabled(true);
                btnCheckcode.setText("获取校验码");
                tvCheckcodeHint.setText("");
            } else {
                String message;
                // The hint comes from bindState.cardNo in mode 1 and from rechargeState.state
                // otherwise, the same choice SendCheckCodeTask makes after a successful send.
                if (checkMode == 1) {
                    message = RechargeManager.RechargeManagerHolder.getInstance().bindState.cardNo;
                } else {
                    message = RechargeManager.RechargeManagerHolder.getInstance().rechargeState.state;
                }
                if (msg.what == 0) {
                    btnCheckcode.setEnabled(true);
                    btnCheckcode.setText("获取校验码");
                    tvCheckcodeHint.setText(message);
                } else {
                    btnCheckcode.setEnabled(false);
                    // For example, 59 shows 59秒后可重发 and the button stays disabled until a 0 or -1
                    // arrives.
                    String text = msg.what + "秒后可重发";
                    btnCheckcode.setText(text);
                    tvCheckcodeHint.setText(message);
                }
            }
            super.handleMessage(msg);
        }

    };
    /**
     * countdown timer
     */
    private Timer timer = null;
    /**
     * last countdown value sent to the handler
     */
    private int lastCountdown = -1;
    /**
     * check mode: 0 for recharge, 1 for bind state
     */
    int checkMode = -1;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_recharge_exec;
    }

    @Override
    protected final void initViews() {
        // INVISIBLE rather than GONE hides the result text but keeps its space in the layout.
        tvResult.setText("");
        tvResult.setVisibility(View.INVISIBLE);
        // show bank no view
        etDestSNo.setInputMode("bank_no", 0, 0);
        // The card number is display-only here; setMode fills it from the state of the chosen
        // mode.
        etDestSNo.setReadOnly(true);
        // six digit check code
        etCheckCode.setInputMode("number", 6, 6);
        btnCheckcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    // clear the entered check code
                    etCheckCode.setText("");
                    String message;
                    // ask before sending the check code
                    if (checkMode == 1) {
                        // In mode 1 the phone shown comes from bindState.errorCode; any other
                        // mode, including the initial -1, uses rechargeState.orderNo.
                        message = "将向手机" + RechargeManager.RechargeManagerHolder.getInstance().bindState.errorCode + "发送6位校验码，是否发送?";
                    } else {
                        message = "将向手机" + RechargeManager.RechargeManagerHolder.getInstance().rechargeState.orderNo + "发送6位校验码，是否发送?";
                    }
                    CommonDialog.showCheckDlg(baseActivity, "提示", message, "发送", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // When checkNetwork(false) returns false, nothing is cleared and
                                // no request is sent.
                                if (baseActivity.checkNetwork(false)) {
                                    etCheckCode.setText("");
                                    tvCheckcodeHint.setText("");
                                    // just wait
                                    showWaitingDialog("请稍候...");
                                    // The waiting dialog is opened before the task starts; the
                                    // task's onTaskResult dismisses it on every path.
                                    new SendCheckCodeTask(BankCardCheckFrag.this, baseActivity).execute();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // do nothing
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
        // back to the previous step
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dispatchMessage("");
            }
        });
        // verify the entered check code
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    baseActivity.hideSoftInput();
                    // Only mode 0 uses the rechargeState checks; every other value, including -1
                    // before setMode, goes to the bindState branch.
                    if (checkMode == 0) {
                        // 检查校验码是否过期
                        if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.isCodeKind()) {
                            // A sendCount of 0 gets the request-a-code-first toast before any age
                            // check is made.
                            if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.sendCount == 0) {
                                baseActivity.showToast("请先申请发送校验码!");
                                return;
                            }
                            BankSession session = RechargeManager.RechargeManagerHolder.getInstance().rechargeState;
                            boolean retry = true;
                            if (session.sentAt != null) {
                                // The age is cut to whole seconds before the comparison, so a code
                                // sent 180.9 s ago (180) still passes and one sent 181 s ago is
                                // rejected; a null sentAt also counts as expired.
                                if ((new Date().getTime() - session.sentAt.getTime()) / 1000L > 180L) {
                                    retry = false;
                                }
                            } else {
                                retry = false;
                            }
                            if (!retry) {
                                // overdue
                                baseActivity.showToast("校验码已过期，请重发!");
                                return;
                            }
                        }
                    } else {
                        // 检查校验码是否过期
                        if (RechargeManager.RechargeManagerHolder.getInstance().bindState.isPaid()) {
                            // The binding path applies the same rules: retries of 0 refuses, and
                            // the same 180-second limit on sentAt applies.
                            if (RechargeManager.RechargeManagerHolder.getInstance().bindState.retries == 0) {
                                baseActivity.showToast("请先申请发送校验码!");
                                return;
                            }
                            PayVerifyInfo info = RechargeManager.RechargeManagerHolder.getInstance().bindState;
                            boolean retry = true;
                            if (info.sentAt != null) {
                                if ((new Date().getTime() - info.sentAt.getTime()) / 1000L > 180L) {
                                    retry = false;
                                }
                            } else {
                                retry = false;
                            }
                            if (!retry) {
                                // overdue
                                baseActivity.showToast("校验码已过期，请重发!");
                                return;
                            }
                        }
                    }
                    // getValue() can be empty while the box still holds text; the raw text then
                    // decides between the 请输入校验码 toast for an empty box and the 请正确输入校验码 toast for
                    // text that getValue did not return.
                    final String code = etCheckCode.getValue();
                    if (StringUtils.isEmpty(code)) {
                        if (StringUtils.isEmpty(etCheckCode.getText().toString())) {
                            baseActivity.showToast("请输入校验码!");
                        } else {
                            baseActivity.showToast("请正确输入校验码!");
                        }
                    } else {
                        if (baseActivity.checkNetwork(false)) {
                            // just wait
                            showWaitingDialog("请稍候...");
                            // The code is captured in the task here, so later edits to the field
                            // do not change what gets verified.
                            new VerifyCheckCodeTask(BankCardCheckFrag.this, baseActivity, code).execute();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * set check mode
     *
     * @param mode 0 for recharge, 1 for bind state
     */
    public final void setMode(int mode) {
        // Stored first because CountdownTask, both tasks and the click handlers read checkMode
        // when they run; the views used below must already be bound or these calls fail on null
        // fields.
        checkMode = mode;
        switch (checkMode) {
            case 0:
                tvCheckcodeHint.setText("");
                etCheckCode.setText("");
                // ￥ and 元 wrap the amount text, so 50.00 shows as ￥50.00元.
                tvRechargeMoney.setText("￥" + RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getAmountText() + "元");
                etDestSNo.setText(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.bankInfo.accountId);
                // The fields are filled before dispatching, so the amount and card are set even
                // when no SMS check is needed.
                if (!RechargeManager.RechargeManagerHolder.getInstance().rechargeState.isCodeKind()) {
                    dispatchMessage("不需要短信校验");
                }
                break;
            case 1:
                // A binding has no amount, so the amount layout is removed and the label becomes
                // 银行卡.
                lytRecharge.setVisibility(View.GONE);
                tvDestId.setText("银行卡");
                tvCheckcodeHint.setText("");
                etCheckCode.setText("");
                etDestSNo.setText(RechargeManager.RechargeManagerHolder.getInstance().bindState.idNo);
                if (!RechargeManager.RechargeManagerHolder.getInstance().bindState.isPaid()) {
                    dispatchMessage("不需要短信校验");
                }
                break;
            default:
                // An unknown mode is still stored, and CountdownTask then computes -1 on every
                // tick.
                dispatchMessage("不支持的模式");
                break;
        }
    }

    @Override
    protected final void releaseResources() {
        // Nulling after cancel lets both onHide and this method run in either order without
        // cancelling the same timer twice.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected final void loadData() {
        // not being filled
    }

    @Override
    protected final void onShow() {
        // The first tick runs at once (delay 0), then every 1000 ms on the Timer's own thread.
        timer = new Timer();
        timer.schedule(new CountdownTask(), 0L, 1000L);
    }

    @Override
    protected final void onHide() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * polls the check code countdown every second
     */
    private final class CountdownTask extends TimerTask {
        @Override
        public final void run() {
            // Stays 0 when the remaining time is zero or negative, so an expired wait re-enables
            // the button.
            int secondsRemaining = 0;
            switch (checkMode) {
                case 0:
                    if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.isCodeKind()) {
                        long milli = RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getRemainingMillis();
                        if (milli > 0L) {
                            // Integer division rounds down: 59,999 ms gives 59, and 999 ms already
                            // gives 0.
                            secondsRemaining = (int) (milli / 1000L);
                        }
                        break;
                    }
                    secondsRemaining = -1;
                    break;
                case 1:
                    if (RechargeManager.RechargeManagerHolder.getInstance().bindState.isPaid()) {
                        long milli = RechargeManager.RechargeManagerHolder.getInstance().bindState.getRemainingMillis();
                        if (milli > 0L) {
                            secondsRemaining = (int) (milli / 1000L);
                        }
                        break;
                    }
                    secondsRemaining = -1;
                    break;
                default:
                    secondsRemaining = -1;
                    break;
            }
            // Only a changed value is posted, so the handler redraws at most once per second and
            // not at all while the count is steady. lastCountdown starts at -1 and is not reset
            // when the timer restarts, so a first value of -1 sends nothing.
            if (lastCountdown != secondsRemaining) {
                Message msg = new Message();
                msg.what = secondsRemaining;
                handler.sendMessage(msg);
                lastCountdown = secondsRemaining;
            }
        }

    }
}
