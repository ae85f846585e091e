/*
 * Fetches the account's real-name status off the UI thread for PersonFrag.startRealName and turns
 * the integer from AccountManager.checkAuthState into one UI action: an error tip, the real_detail
 * or real_check message, or a toast. WeakAsyncTask hands the activity to both runInBackground and
 * onTaskResult as target, while frag is held directly.
 */
package cn.net.allario.android.activity.user.frag;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.WeakAsyncTask;

/**
 * 查询实名状态的任务
 *
 */
final class QueryRealNameStatusTask extends WeakAsyncTask {

    final PersonFrag frag;

    QueryRealNameStatusTask(PersonFrag frag, BaseActivity target) {
        super(target);
        this.frag = frag;
    }

    @Override
    protected final Object runInBackground(Object target) {
        return QueryRealNameStatusTask.queryRealNameStatus((BaseActivity) target);
    }

    @Override
    protected final void onTaskResult(Object target, Object obj) {
        BaseActivity activity = (BaseActivity) target;
        Integer result = (Integer) obj;

        // A null activity drops the result without any UI action.
        if (activity != null) {
            // -1 shows AccountManager's resultMessage, 0 and 1 dispatch the messages startRealName
            // also uses, 2 reports already verified, and -2 or any other value falls to the
            // failure toast.
            switch (result.intValue()) {
                case -1:
                    this.frag.baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
                    break;
                case 0:
                    // 弹出详情
                    this.frag.dispatchMessage("real_detail", null);
                    break;
                case 1:
                    // 弹出审查
                    this.frag.dispatchMessage("real_check", null);
                    break;
                case 2:
                    // 已实名
                    this.frag.baseActivity.showToast("已经实名");
                    break;
                default:
                    this.frag.baseActivity.showToast("查询实名认证状态失败");
            }
        }
    }

    /**
     * Returns -2 when the activity is null or checkAuthState throws, so the caller falls to its
     * default branch.
     */
    private static Integer queryRealNameStatus(BaseActivity baseActivity) {
        Integer ret = -2;
        if (baseActivity != null) {
            try {
                ret = AccountManager.getInstance().checkAuthState();
            } catch (Exception ex) {

            }
        }

        return ret;
    }
}
