/*
 * Receives the update check result for the GetUpdate step. With no error and a versionId that
 * parses, it sets the new-version flag, shows the update dialog, pauses the queue, stops the
 * splash animation and asks for an upgrade. On an error, or when versionId is missing or not a
 * number, it finishes the step with its progress text ("30").
 */
package cn.net.allario.android.activity;

import java.util.HashMap;

import cn.net.allario.android.account.UpdateChecker;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.AppConfig;

/**
 * 检查更新的回调(UpdateCallback)
 */
final class UpdateCheckCallback implements
        UpdateChecker.UpdateCallback {

    final IndexActivity activity;

    final boolean forceCheck;

    final UpdateChecker checker;
    final String taskTag;
    final String progressText;

    UpdateCheckCallback(IndexActivity activity, UpdateChecker checker,
                        String eventId, String progress) {
        this.activity = activity;
        // The constructor always sets forceCheck to true, so the version comparison alone never
        // decides: any versionId that parses leads to the dialog.
        this.forceCheck = true;
        this.checker = checker;
        this.taskTag = eventId;
        this.progressText = progress;
    }

    @Override
    public final void onResult(String errmsg, HashMap<String, String> update) {
        boolean finishFlag = true;
        // 处理结果
        if (StringUtils.isEmpty(errmsg)) {
            int current = 0;
            try {
                // (1)是否有更新
                current = AppConfig.versionCode;
                // A null or non-numeric versionId throws here; the catch leaves finishFlag true,
                // so the step completes as if there were no update.
                int newVersion = Integer.valueOf(update.get("versionId"));

                // 判断是否需要新版本标志
                if (newVersion > current || this.forceCheck) {
                    JftApp.getInstance().setHaveNewVer(true);
                    finishFlag = false;
                    // 显示客户端自动更新的提示框
                    this.checker.showUpdateDialog(this.forceCheck);
                } else {
                    finishFlag = true;
                }
            } catch (Exception ex) {
                // 检查版本信息错误
            }
        }
        // 下一步骤
        if (finishFlag) {
            this.activity.finishEventTask(taskTag);
            this.activity.tvSplashProgress.setText(this.progressText);
        } else {
            // The queue stays paused while the update dialog is up; nothing in this class resumes
            // it.
            this.activity.pauseEventTask();
            this.activity.showSplash(false);
            this.activity.tvSplashProgress.setText("");
            this.activity.tvSplashHint.setText("请升级新版本!");
        }
    }

}
