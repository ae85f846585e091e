/*
 * Pull-to-refresh worker for PersonFrag: AccountManager.refreshUserInfo runs in the background,
 * then onTaskResult stops the spinner and redraws the rows when that call returned 1.
 */
package cn.net.allario.android.activity.user.frag;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.WeakAsyncTask;

/**
 * 查询用户信息
 *
 */
final class QueryUserInfoTask extends WeakAsyncTask {

    final PersonFrag frag;

    QueryUserInfoTask(PersonFrag frag, BaseActivity target) {
        super(target);
        this.frag = frag;
    }

    @Override
    protected final Object runInBackground(Object target) {
        return QueryUserInfoTask.queryUserInfo((BaseActivity) target);
    }


    @Override
    protected final void onTaskResult(Object target, Object ret) {
        BaseActivity activity = (BaseActivity) target;
        Integer integer = (Integer) ret;
        try {
            if (activity != null) {
                // Stopped before the result is checked, so the spinner also ends on failure.
                this.frag.lytRefresh.setRefreshing(false);
                if (1 == integer.intValue()) {
                    // false keeps refreshInfo from launching the real-name flow after a refresh.
                    this.frag.refreshInfo(false);
                } else {
                    this.frag.baseActivity.showToast("查询用户信息失败!");
                }
            }
        } catch (Exception ex) {

        }
    }


    private static Integer queryUserInfo(BaseActivity baseActivity) {
        // -1 covers a null activity or an exception, which onTaskResult treats like any other
        // result that is not 1.
        Integer ret = -1;
        if (baseActivity != null) {
            try {
                ret = AccountManager.getInstance().refreshUserInfo();
            } catch (Exception ex) {

            }
        }

        return ret;
    }
}
