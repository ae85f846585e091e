/*
 * Runs the GetToken startup step: refreshes the token in the background, turns the outcome into a
 * state code, and on the main thread either finishes the step or holds startup on a dialog or
 * splash message. State 1 also reads the isNew flag and may queue a GetUpdate step. Its dialog
 * listeners share one pattern: retry listeners retry the step and continue the paused queue, exit
 * listeners call exitApp, and the upgrade listener queues GetUpdate and finishes GetToken.
 */
package cn.net.allario.android.activity;

import android.content.DialogInterface;
import android.view.View;

import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;
import cn.net.allario.android.appsdk.open.utils.JsonUtils;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.account.UpdateChecker;

/**
 * 初始化异步任务
 */
final class InitTask
        extends WeakAsyncTask {

    /**
     * Receives every UI and queue call; the target given to super comes back in onTaskResult and
     * is only checked for null.
     */
    private final IndexActivity activity;
    /**
     * Id of the step this task finishes or retries.
     */
    private final String taskTag;
    /**
     * Shown in tvSplashProgress on success; IndexActivity passes "20".
     */
    private final String progressText;

    InitTask(IndexActivity activity, IndexActivity target, String eventId, String progress) {
        super(target);
        this.activity = activity;
        this.taskTag = eventId;
        this.progressText = progress;
    }

    @Override
    protected final Object runInBackground(Object params) {
        return fetchStatus();

    }

    @Override
    protected final void onTaskResult(Object target, Object result) {
        IndexActivity self = (IndexActivity) target;
        Integer state = (Integer) result;
        // state comes from fetchStatus, which starts at -1, so it is never null here.
        if (state == 1) {
            // isNew is read from the base part of the last API result, with 1 passed as the
            // fallback. Example: 1 clears the new-version flag; 0 sets it and shows a toast; 2
            // sets it, shows the toast and also queues GetUpdate.
            int isNew = JsonUtils.getInt(
                    ApiClient.InstanceHolder.getInstance().lastResult
                            .getBase(), "isNew", 1);
            if (isNew != 1) {
                // 更新
                JftApp.getInstance().setHaveNewVer(true);
                this.activity.showToast("有新版本，可以更新APP");
            } else {
                JftApp.getInstance().setHaveNewVer(false);
            }
            // isNew=2时检查更新
            if (isNew == 2) {
                this.activity.addEventTask("GetUpdate", 8, new UpdateRunner(), 500);
            }
            activity.finishEventTask(taskTag);

            if (self != null) {
                this.activity.tvSplashProgress.setText(this.progressText);
            } else {
                this.activity.exitApp();
            }
        } else {
            // 失败
            if (self == null) {
                this.activity.exitApp();
            }

            // -1 means there was no usable reply (an exception, or a failure with no lastResult):
            // the queue is paused and a reconnect-or-exit dialog appears.
            if (state == -1) {
                this.activity.pauseEventTask();
                CommonDialog.showCheckDlg(this.activity, "缴费通",
                        "系统连接失败!", "再次连接", "退出",
                        new ConnectRetryListener(),
                        new ConnectExitListener());
            } else if (state == 5) {
                // 强制升级
                CommonDialog.showCheckDlg(this.activity, "缴费通",
                        ApiClient.InstanceHolder.getInstance().lastResult.getInfo(),
                        "升级", "退出", new UpgradeListener(), new UpgradeExitListener());
            } else {
                // All remaining codes pause the queue. Builds with appType "A" offer retry or exit
                // for each of them; other builds show the request-tester button for 7 and 8, a
                // retry dialog for 6, and only the server message for the rest.
                this.activity.pauseEventTask();
                if ("A".equals(AppConfig.appType)) {
                    CommonDialog.showCheckDlg(this.activity, "缴费通",
                            ApiClient.InstanceHolder.getInstance().lastResult.getInfo(),
                            "再次尝试", "退出", new ErrorRetryListener(),
                            new ErrorExitListener());
                } else if (state != 7 && state != 8) {
                    if (state == 6) {
                        CommonDialog.showCheckDlg(this.activity, "缴费通",
                                ApiClient.InstanceHolder.getInstance().lastResult.getInfo(),
                                "再次尝试", "退出", new ServerRetryListener(),
                                new ServerExitListener());
                    } else {
                        this.activity.tvSplashHint.setText(ApiClient.InstanceHolder.getInstance().lastResult.getInfo());
                    }
                } else {
                    this.activity.tvSplashHint.setText(ApiClient.InstanceHolder.getInstance().lastResult.getInfo());
                    this.activity.btnSplashReqTester.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns 1 when refreshToken succeeds, otherwise the result code in lastResult, or -1 when
     * there is no lastResult or a call throws.
     */
    private Integer fetchStatus() {
        Integer result = -1;
        try {
            // GetToken
            boolean success = ApiClient.InstanceHolder.getInstance()
                    .refreshToken();
            if (success) {
                result = 1;
            } else if (ApiClient.InstanceHolder.getInstance().lastResult != null) {
                result = ApiClient.InstanceHolder.getInstance().lastResult
                        .getResult();
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Retries GetToken and resumes the queue that was paused before the dialog; ErrorRetryListener
     * and ServerRetryListener do the same for their dialogs.
     */
    private final class ConnectRetryListener
            implements DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialog,
                                  int which) {
            activity.retryEventTask(taskTag);
            activity.continueEventTask();
        }
    }

    private final class ConnectExitListener
            implements DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialog,
                                  int which) {
            activity.exitApp();
        }
    }

    /**
     * Runner for the GetUpdate step: it waits for the network like the other steps, then checks
     * for an update, and UpdateCheckCallback either finishes the step with "30" or pauses for the
     * update dialog. UpgradeRunner below does the same.
     */
    private final class UpdateRunner implements IEventTaskRun {
        public final void doTask(String eventId) {
            if (!activity.ensureNetwork()) {
                activity.tvSplashHint.setText("网络连接不可用!");
                activity.retryEventTask(eventId);
            } else {
                activity.tvSplashHint.setText("");
                UpdateChecker updateChecker = new UpdateChecker(
                        activity);
                updateChecker.callback = new UpdateCheckCallback(
                        activity, updateChecker, eventId, "30");
                updateChecker.checkUpdate(false, true);
            }
        }
    }

    /**
     * Queues GetUpdate before finishing GetToken, so that a forced upgrade carries on into the
     * update check.
     */
    private final class UpgradeListener implements
            DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialog,
                                  int which) {
            activity.addEventTask("GetUpdate", 8, new UpgradeRunner(), 500);
            activity.finishEventTask(taskTag);
        }

        private final class UpgradeRunner
                implements IEventTaskRun {
            public final void doTask(String eventId) {
                if (!activity.ensureNetwork()) {
                    activity.tvSplashHint.setText("网络连接不可用!");
                    activity.retryEventTask(eventId);
                } else {
                    activity.tvSplashHint.setText("");
                    UpdateChecker updateChecker = new UpdateChecker(
                            activity);
                    updateChecker.callback = new UpdateCheckCallback(
                            activity, updateChecker, eventId, "30");
                    updateChecker.checkUpdate(false, true);
                }
            }
        }
    }

    private final class UpgradeExitListener
            implements DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialog,
                                  int which) {
            activity.exitApp();
        }
    }

    private final class ErrorRetryListener
            implements DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialog,
                                  int which) {
            activity.retryEventTask(taskTag);
            activity.continueEventTask();
        }
    }

    private final class ErrorExitListener
            implements DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialog,
                                  int which) {
            activity.exitApp();
        }
    }

    private final class ServerRetryListener
            implements DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialog,
                                  int which) {
            activity.retryEventTask(taskTag);
            activity.continueEventTask();
        }
    }

    private final class ServerExitListener
            implements DialogInterface.OnClickListener {
        public final void onClick(DialogInterface dialog,
                                  int which) {
            activity.exitApp();
        }
    }
}
