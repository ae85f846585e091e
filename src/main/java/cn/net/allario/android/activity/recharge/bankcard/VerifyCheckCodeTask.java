/*
 * Verifies the entered code off the UI thread against rechargeState in mode 0 or the binding state
 * in mode 1, using the code captured at construction. Results follow the 1, 0, -1 scheme of
 * SendCheckCodeTask, and success dispatches "OK" with a null payload.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.WeakAsyncTask;

// verifies the entered check code
final class VerifyCheckCodeTask extends WeakAsyncTask {

  final BankCardCheckFrag frag;
  final String code;

  VerifyCheckCodeTask(BankCardCheckFrag fragment, BaseActivity baseActivity, String verifiedCode) {
    super(baseActivity);
    frag = fragment;
    code = verifiedCode;
  }

  @Override
  protected final Object runInBackground(Object param1) {
    return runCheck((BaseActivity)param1);
  }

  private Integer runCheck(BaseActivity baseActivity) {
    int result = 0;
    // A null activity skips verification and yields 0; an exception from the manager yields -1 and
    // so the failure toast.
    if (baseActivity != null) {
      try {
        switch (frag.checkMode) {
          case 0:
            if (RechargeManager.RechargeManagerHolder.getInstance().verifyBankCardSms(code)) {
              result = 1;
            }
            break;
          case 1:
            if (RechargeManager.RechargeManagerHolder.getInstance().verifyBindSmsCode(code)) {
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
    BaseActivity baseActivity = (BaseActivity)param1;
    Integer result = (Integer)param2;
    // The dialog is closed before any branch, so after a failed check the user stays on the same
    // screen with the code still entered.
    frag.dismissWaitingDialog();
    if (baseActivity != null) {
      switch (result) {
        case 0:
          // A failed verification (0) shows the manager's messenger in the pay result tip.
          frag.baseActivity.showPayResultTip(RechargeManager.RechargeManagerHolder.getInstance().messenger);
          break;
        case 1:
          // report success to continue
          frag.dispatchMessage("OK", null);
          break;
        default:
          frag.baseActivity.showToast("执行失败");
          break;
      }
    } else {
      // A null activity only dispatches an empty message, as in SendCheckCodeTask.
      frag.dispatchMessage("");
    }
  }
}
