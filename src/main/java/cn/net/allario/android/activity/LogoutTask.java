/*
 * Logs the account out in the background after a LoginEvent "logout". If the target is still
 * present afterwards, it refreshes content and returns to the fee tab.
 */
package cn.net.allario.android.activity;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.WeakAsyncTask;

/**
 * 用户退出登录的异步任务
 */
final class LogoutTask
        extends WeakAsyncTask {

    final IndexActivity activity;

    LogoutTask(IndexActivity activity, IndexActivity target) {
        super(target);
        this.activity = activity;
    }

    @Override
    protected final Object runInBackground(Object params) {
        return doLogout();
    }

    @Override
    protected final void onTaskResult(Object target, Object result) {
        IndexActivity self = (IndexActivity) target;
        if (self != null) {
            this.activity.refreshContent();
            this.activity.switchTab("fee");
        }
    }

    /**
     * Any exception is reported as false.
     */
    private Boolean doLogout() {
        Boolean result = false;
        try {
            result = AccountManager.getInstance().logout();
        } catch (Exception e) {
        }
        return result;
    }
}
