/*
 * Runs the GetFeeArea startup step: updateFeeAddress runs in the background and its StateValue
 * goes to handlePayResult together with a FeeAreaCallback. When that callback's onResult is
 * called, it finishes the step and shows the progress text ("60" from IndexActivity). Whether and
 * when the callback is called is decided by handlePayResult.
 */
package cn.net.allario.android.activity;

import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.result.StateValue;

/**
 * 费用地区异步任务
 */
final class FeeAreaTask
        extends WeakAsyncTask {
    private final IndexActivity activity;
    /**
     * Id of the step to finish, passed in as eventId.
     */
    private final String taskTag;
    private final String progressText;

    FeeAreaTask(IndexActivity activity, IndexActivity target, String eventId, String progress) {
        super(target);
        this.activity = activity;
        this.taskTag = eventId;
        this.progressText = progress;
    }

    @Override
    protected final Object runInBackground(Object params) {
        return ApiClient.InstanceHolder.getInstance().updateFeeAddress();
    }

    @Override
    protected final void onTaskResult(Object target, Object result) {
        IndexActivity self = (IndexActivity) target;
        StateValue stateResult = (StateValue) result;
        // 判断是否成功
        this.activity.handlePayResult(stateResult, new FeeAreaCallback(self));
    }

    /**
     * Finishes the step through the outer activity but writes the progress through the target
     * received in onTaskResult.
     */
    private final class FeeAreaCallback implements
            StringCallback {
        private final IndexActivity target;

        FeeAreaCallback(IndexActivity target) {
            this.target = target;
        }

        @Override
        public final void onResult(String paylog) {
            // 发送下一步
            activity.finishEventTask(taskTag);
            target.tvSplashProgress.setText(progressText);
        }
    }
}
