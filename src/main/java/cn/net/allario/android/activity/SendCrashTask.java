/*
 * Sends the stored crash report as part of the SendCrash step. On success it clears CrashFlag,
 * CrashDate and CrashInfo so the same report is not sent on the next start; on failure it keeps
 * them. In both cases it finishes the step and shows the progress text ("10"), or exits the app
 * when the target is gone.
 */
package cn.net.allario.android.activity;

import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.utils.DeviceUtils;
import cn.net.allario.android.appsdk.open.utils.SpUtils;
import cn.net.allario.android.constant.PrefKey;

/**
 * 发送崩溃报告的异步任务
 */
final class SendCrashTask
        extends WeakAsyncTask {

    private final IndexActivity activity;
    private final String crashTitle;
    private final String crashInfo;
    /**
     * The same preferences SendCrash read the crash data from, so clearing them here resets that
     * data.
     */
    private final SpUtils utils;
    private final String taskTag;
    private final String progressText;

    SendCrashTask(IndexActivity activity, IndexActivity target, String title,
                  String msg, SpUtils sp, String eventId, String progress) {
        super(target);
        this.activity = activity;
        this.crashTitle = title;
        this.crashInfo = msg;
        this.utils = sp;
        this.taskTag = eventId;
        this.progressText = progress;
    }

    @Override
    protected final Object runInBackground(Object params) {
        return sendCrashReport();

    }

    @Override
    protected final void onTaskResult(Object target, Object result) {
        boolean success = false;
        success = (Boolean) result;
        IndexActivity self = (IndexActivity) target;
        // 发送成功后清除本地的崩溃记录
        if (success) {
            utils.setBoolean(PrefKey.CrashFlag.key, false);
            utils.setString("CrashDate", "");
            utils.setString("CrashInfo", "");
        }
        // Even a failed send finishes the step, so a crash report never blocks startup.
        if (self != null) {
            activity.finishEventTask(taskTag);
            activity.tvSplashProgress.setText(progressText);
        } else {
            activity.exitApp();
        }
    }

    // 发送错误信息
    private Boolean sendCrashReport() {
        // An exception counts as a failed send and leaves the stored report in place.
        Boolean result = false;
        try {
            result = DeviceUtils.sendCrashEmail(crashTitle, crashInfo);
        } catch (Exception e) {
        }
        return result;
    }
}
