/*
 * Runs a phone check-code step: the user asks for an SMS code, types it, and submits it to
 * AccountManager, and a success is passed on through dispatchMessage("OK", null). Both network
 * calls run as WeakAsyncTask background work behind a waiting dialog and return 1, 0 or -1 for
 * success, refusal or exception. While the fragment is shown, a java.util.Timer ticks each second
 * on its own thread, reads the remaining time from authInfo and posts whole seconds to a Handler,
 * which updates the resend button and hint. The send, confirm and countdown all share
 * AccountManager.getInstance().authInfo as their state.
 */
package cn.net.allario.android.activity.user.frag;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that owns the countdown timer and its Handler. etDestSNo is only made read-only here;
 * its text is not set in this class.
 */
public class UserRealCheckFrag extends BaseFragment {
    @BindView(R.id.lyt_dest)
    public LinearLayout lytDest;
    @BindView(R.id.lyt_check_code)
    LinearLayout lytCheckCode;
    @BindView(R.id.et_dest_id)
    public EditFormatText etDestSNo;
    @BindView(R.id.tv_checkcode_hint)
    public TextView tvCheckcodeHint;
    @BindView(R.id.et_check_code)
    public EditFormatText etCheckCode;
    @BindView(R.id.btn_checkcode)
    Button btnCheckcode;
    @BindView(R.id.btn_real_check)
    Button btnNext;

    /**
     * Message.what carries the remaining whole seconds. 0 re-enables the resend button and shows
     * authInfo.message only while authInfo.state is above 0. A positive value disables the button
     * with a countdown label. -1 resets the button and clears the hint. The no-argument Handler
     * runs on the looper of the thread that creates the fragment, which lets it touch the views
     * that the timer thread must not.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                btnCheckcode.setEnabled(true);
                btnCheckcode.setText("获取校验码");
                tvCheckcodeHint.setText("");
            } else {
                String hint = AccountManager.getInstance().authInfo.message;
                int count = AccountManager.getInstance().authInfo.state;
                if (msg.what == 0) {
                    btnCheckcode.setEnabled(true);
                    if (count > 0) {
                        btnCheckcode.setText("获取校验码");
                        tvCheckcodeHint.setText(hint);
                    } else {
                        btnCheckcode.setText("获取校验码");
                        tvCheckcodeHint.setText("");
                    }
                } else {
                    btnCheckcode.setEnabled(false);
                    // Example: what = 45 disables the button, labels it 45秒后可重发 and shows the
                    // current hint.
                    String s = msg.what + "秒后可重发";
                    btnCheckcode.setText(s);
                    tvCheckcodeHint.setText(hint);
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Created in onShow and cancelled in onHide or releaseResources; null while the fragment is
     * hidden.
     */
    private java.util.Timer countdownTimer = null;   // 计时器
    /**
     * The last second count posted to the handler, written on the timer thread. Starting at -1
     * makes the first tick always post. It is not reset in onShow, so after a hide and show the
     * first tick posts only if the count has changed.
     */
    private int lastSecond = -1;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_real_check;
    }

    @Override
    protected final void initViews() {
        // The code field gets the number mode and the length 6 that both send prompts announce.
        etDestSNo.setReadOnly(true);
        etCheckCode.setInputMode("number", 6, 6);
        btnCheckcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    etCheckCode.setText("");
                    // The prompt names the target phone only when authInfo.sendText is non-empty;
                    // otherwise the general prompt is shown.
                    String msg = StringUtils.isEmpty(AccountManager.getInstance().authInfo.sendText) ?
                            "将发送6位校验码，是否发送?" :
                            "将向手机" + AccountManager.getInstance().authInfo.sendText + "发送6位校验码，是否发送?";
                    CommonDialog.showCheckDlg(baseActivity, "提示", msg, "发送", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // After the network check, the old code and hint are
                                        // cleared and a waiting dialog is shown. The background
                                        // step maps sendAuthPhoneCode to 1 for true, 0 for false
                                        // and -1 for an exception, and stays 0 when the task
                                        // passes a null activity.
                                        if (baseActivity.checkNetwork(false)) {
                                            etCheckCode.setText("");
                                            tvCheckcodeHint.setText("");
                                            showWaitingDialog("请稍候...");
                                            new WeakAsyncTask<Void, Void, Integer, BaseActivity>(baseActivity) {
                                                @Override
                                                protected Integer runInBackground(BaseActivity activity) {
                                                    int result = 0;
                                                    if (activity != null) {
                                                        try {
                                                            if (AccountManager.getInstance().sendAuthPhoneCode()) {
                                                                result = 1;
                                                            }
                                                        } catch (Exception e) {
                                                            result = -1;
                                                        }
                                                    }
                                                    return result;
                                                }

                                                @Override
                                                protected void onTaskResult(BaseActivity activity, Integer result) {
                                                    // The waiting dialog is dismissed first on every
                                                    // outcome. Result 0 shows
                                                    // AccountManager.resultMessage, 1 shows the new hint
                                                    // and locks the button, and any other value shows a
                                                    // generic toast. With a null activity only an empty
                                                    // message is dispatched.
                                                    dismissWaitingDialog();
                                                    if (activity != null) {
                                                        switch (result) {
                                                            case 0:
                                                                // 显示失败原因
                                                                baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
                                                                break;
                                                            case 1:
                                                                try {
                                                                    // 发送成功,开始计时
                                                                    tvCheckcodeHint.setText(AccountManager.getInstance().authInfo.message);
                                                                    btnCheckcode.setEnabled(false);
                                                                    // This fixed label is replaced by the countdown once
                                                                    // the timer posts a changed second count.
                                                                    btnCheckcode.setText("60秒后可重发");
                                                                } catch (Exception e) {
                                                                }
                                                                break;
                                                            default:
                                                                // 操作失败
                                                                baseActivity.showToast("执行失败");
                                                                break;
                                                        }
                                                    } else {
                                                        dispatchMessage("");
                                                    }
                                                }
                                            }.execute();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                // The cancel button adds no action; the code field was already
                                // cleared before the dialog opened.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                } catch (Exception e) {
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks run in order: no code requested yet (state 0), code expired
                    // (waitSeconds at or below 0), then the typed code. Example: state 1 with
                    // waitSeconds 0 stops at the expiry toast without reading the field.
                    baseActivity.hideSoftInput();
                    if (AccountManager.getInstance().authInfo.state == 0) {
                        baseActivity.showToast("请先申请发送校验码!");
                    } else if (AccountManager.getInstance().authInfo.waitSeconds <= 0) {
                        baseActivity.showToast("校验码已过期，请重发!");
                    } else {
                        final String checkCode = etCheckCode.getValue();
                        // getValue can be empty while the raw text is not; that case is treated as
                        // a badly entered code, not a missing one.
                        if (StringUtils.isEmpty(checkCode)) {
                            if (StringUtils.isEmpty(etCheckCode.getText().toString())) {
                                baseActivity.showToast("请输入校验码!");
                            } else {
                                baseActivity.showToast("请正确输入校验码!");
                            }
                        } else {
                            if (baseActivity.checkNetwork(false)) {
                                showWaitingDialog("请稍候...");
                                // Confirming maps confirmAuthPhoneCode in the same way as sending:
                                // 1 accepted, 0 refused, -1 exception.
                                new WeakAsyncTask<Void, Void, Integer, BaseActivity>(baseActivity) {
                                    @Override
                                    protected Integer runInBackground(BaseActivity activity) {
                                        int result = 0;
                                        if (activity != null) {
                                            try {
                                                if (AccountManager.getInstance().confirmAuthPhoneCode(checkCode)) {
                                                    result = 1;
                                                }
                                            } catch (Exception e) {
                                                result = -1;
                                            }
                                        }
                                        return result;
                                    }

                                    @Override
                                    protected void onTaskResult(BaseActivity activity, Integer result) {
                                        dismissWaitingDialog();
                                        if (activity != null) {
                                            switch (result) {
                                                case 0:
                                                    // 显示失败原因
                                                    baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
                                                    break;
                                                case 1:
                                                    // Success is only reported with the "OK" message;
                                                    // this fragment does not move on by itself.
                                                    dispatchMessage("OK", null);
                                                    break;
                                                default:
                                                    // 操作失败
                                                    baseActivity.showToast("执行失败");
                                                    break;
                                            }
                                        } else {
                                            dispatchMessage("");
                                        }
                                    }
                                }.execute();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected final void releaseResources() {
        // Same cancel as onHide, so the timer thread also ends when the fragment is released
        // without being hidden first.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected final void loadData() {
        // Do Nothing
    }

    @Override
    protected final void onShow() {
        // 启动计时动作
        countdownTimer = new java.util.Timer();
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
    }

    @Override
    protected final void onHide() {
        // 停止计时动作
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /***
     * 校验码计时器
     */
    private final class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // countdown stays 0 unless a code has been requested (state above 0) and time remains.
            // Integer division rounds down, so 59,400 ms left gives 59 and 900 ms gives 0.
            int countdown = 0;
            if (AccountManager.getInstance().authInfo.state > 0) {
                long ms = AccountManager.getInstance().authInfo.getRemainingMillis();
                if (ms > 0) {
                    countdown = (int) (ms / 1000);
                }
            }
            // Only changes are posted, so the handler gets one message per second boundary, not
            // one per tick. A new Message is built each time because a Message that has been sent
            // cannot be sent again.
            if (lastSecond != countdown) {
                Message message = new Message();
                message.what = countdown;// 设置消息的内容
                messageHandler.sendMessage(message); // 发送消息
                lastSecond = countdown;
            }
        }
    }
}
