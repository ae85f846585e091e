/*
 * Requests an SMS check code off the UI thread for the mode held by the given BankCardCheckFrag,
 * then updates that fragment. runCheck reduces the request to 1 for success, 0 for a refused
 * request, an unknown mode or a null activity, and -1 for an exception. onTaskResult closes the
 * waiting dialog first, then shows the manager's tip, starts the resend display or shows a failure
 * toast.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.WeakAsyncTask;

// requests an SMS check code
final class SendCheckCodeTask extends WeakAsyncTask {

    final BankCardCheckFrag frag;

    SendCheckCodeTask(BankCardCheckFrag fragment, BaseActivity baseActivity) {
        super(baseActivity);
        frag = fragment;
    }

    @Override
    protected final Object runInBackground(Object param1) {
        // The parameter is cast to BaseActivity; a null value skips the request and yields 0.
        return runCheck((BaseActivity) param1);
    }

    private Integer runCheck(BaseActivity baseActivity) {
        int result = 0;
        if (baseActivity != null) {
            try {
                // checkMode is read when the task runs, not when it was created.
                switch (frag.checkMode) {
                    case 0:
                        if (RechargeManager.RechargeManagerHolder.getInstance().requestBankCardSmsCode()) {
                            result = 1;
                        }
                        break;
                    case 1:
                        if (RechargeManager.RechargeManagerHolder.getInstance().requestBindSmsCode()) {
                            result = 1;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                result = -1;
            }
        }
        return result;
    }

    @Override
    protected final void onTaskResult(Object param1, Object param2) {
        BaseActivity baseActivity = (BaseActivity) param1;
        Integer result = (Integer) param2;

        frag.dismissWaitingDialog();
        if (baseActivity != null) {
            // runCheck returns a boxed int and never null, so unboxing the result here cannot
            // throw.
            switch (result) {
                case 0:
                    // A false result (0) shows the manager's messenger in the pay result
                    // tip.
                    frag.baseActivity.showPayResultTip(RechargeManager.RechargeManagerHolder.getInstance().messenger);
                    break;
                case 1:
                    try {
                        // show the resend countdown
                        String message;
                        if (frag.checkMode == 0) {
                            message = RechargeManager.RechargeManagerHolder.getInstance().rechargeState.state;
                        } else {
                            message = RechargeManager.RechargeManagerHolder.getInstance().bindState.cardNo;
                        }

                        frag.tvCheckcodeHint.setText(message);
                        frag.btnCheckcode.setEnabled(false);
                        // The fixed 60 shows at once; the next CountdownTask tick replaces it with
                        // the seconds left in the state whenever that value differs from the last
                        // one posted.
                        frag.btnCheckcode.setText("60秒后可重发");
                    } catch (Exception ignored) {
                    }
                    break;
                default:
                    frag.baseActivity.showToast("执行失败");
                    break;
            }
        } else {
            // With no activity, nothing is shown and the fragment only gets an empty message.
            frag.dispatchMessage("");
        }
    }
}
