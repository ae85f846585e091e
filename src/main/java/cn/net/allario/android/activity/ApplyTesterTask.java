/*
 * Sends a tester application (applicant name and mobile number from the request-tester dialog) to
 * the server off the main thread, then applies the reply to the splash screen. On success it hides
 * the request button, shows the server's message, restarts the splash animation, retries the
 * paused GetToken step and resumes the startup queue. On failure it shows the server's error, or a
 * fixed message when none came back.
 */
package cn.net.allario.android.activity;

import android.view.View;

import java.util.HashMap;

import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

/**
 * 申请测试异步任务
 */
final class ApplyTesterTask
        extends WeakAsyncTask {
    /**
     * Receives every UI and queue call; the target passed to super comes back in onTaskResult and
     * is only checked for null.
     */
    private final IndexActivity activity;
    private final String applicantName;
    private final String mobileNo;

    ApplyTesterTask(IndexActivity activity, IndexActivity target, String applicantName, String mobileNo) {
        super(target);
        this.activity = activity;
        this.applicantName = applicantName;
        this.mobileNo = mobileNo;
    }

    @Override
    protected final Object runInBackground(Object params) {
        return applyTester();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onTaskResult(Object target, Object result) {
        IndexActivity self = (IndexActivity) target;
        HashMap<String, Object> resultCode = (HashMap<String, Object>) result;
        // With no target left, the app is shut down instead of updating views.
        if (self == null) {
            this.activity.exitApp();
        } else if ((Integer) resultCode.get("result") == 1) {
            // 成功
            this.activity.btnSplashReqTester.setVisibility(View.GONE);
            this.activity.tvSplashHint.setText(
                    (String) resultCode.get("info"));
            this.activity.showSplash(true);
            // InitTask paused the queue when it showed the request button, so GetToken is retried
            // and the queue continued to carry on with startup.
            this.activity.retryEventTask("GetToken");
            this.activity.continueEventTask();
        } else {
            // 失败
            if (StringUtils.isEmpty((String) resultCode.get("info"))) {
                this.activity.tvSplashHint.setText("申请测试失败");
            } else {
                this.activity.tvSplashHint.setText(
                        (String) resultCode.get("errno"));
                this.activity.tvSplashHint.append(
                        (String) resultCode.get("info"));
            }
        }
    }

    /**
     * Exceptions and null replies both become {"result": -1}, so onTaskResult always finds a
     * "result" key and takes the failure branch, with no info, for them.
     */
    private HashMap<String, Object> applyTester() {
        HashMap<String, Object> result = null;
        try {
            result = ApiClient.InstanceHolder.getInstance().applyDevice(this.applicantName,
                    this.mobileNo);
        } catch (Exception e) {
        }
        if (result == null) { // 没有结果时按失败处理
            result = new HashMap<String, Object>();
            result.put("result", -1);
        }
        return result;
    }
}
