/*
 * Asks the version server whether a newer release exists, offers the update, downloads the package
 * with a progress dialog and hands it to the system installer. checkUpdate runs the query in an
 * AsyncTask that fills versionInfo. If a callback is set, the result only goes to that callback;
 * otherwise onPostExecute shows a toast or showUpdateDialog. Accepting the dialog starts
 * DownloadThread, which writes into the download directory and reports to handler with codes 1
 * progress, 2 done, 3 maximum and -1 failure. The handler reads versionInfo, progress and
 * maxProgress, which the thread writes. cancelled is the only flag the thread polls in order to
 * stop.
 */
package cn.net.allario.android.account;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import cn.net.allario.activity.R;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.dialog.WaitingDialog;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.helper.FileHelper;
import cn.net.allario.android.appsdk.open.utils.DeviceUtils;
import cn.net.allario.android.appsdk.open.utils.JsonUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.event.IndexActivityEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;

public final class UpdateChecker {

    private String logTag = StringUtils.makeLogTag(null, this.getClass());

	WaitingDialog waitingDialog;
	Context context;
    ProgressDialog progressDialog;

	/**
	 * result is empty when the query succeeded, and otherwise holds the error text. info always
	 * receives isNew on a successful reply, and the version fields as well when isNew is not 1.
	 */
	public interface UpdateCallback {
		void onResult(String result, HashMap<String, String> info);
	}

	public UpdateCallback callback = null; // 传递了callback时，updateChecker只负责检查升级，并通过callback通知结果. result=""为无错，否则为错误提示

	/**
	 * Filled by the background query and then read by the dialog text, the download URL, the file
	 * name and the installer step.
	 */
	HashMap<String, String> versionInfo = new HashMap<String, String>();
	/**
	 * Both counters are in kilobytes, so they match the "KB" number format of the progress dialog.
	 */
	int maxProgress = 0;
	int progress = 0;
	/**
	 * Volatile because the cancel button sets it on the UI thread while the download thread reads
	 * it in its loop.
	 */
	volatile boolean cancelled = false;
	
	public UpdateChecker(Context ctx) {
		this.context = ctx;
		waitingDialog = new WaitingDialog(ctx);
	}
	
	/**
	 *
	 * @param showWaitingDlg 是否显示等待对话框
	 * @param isQuit 不升级时是否退出应用
	 */
	public final void checkUpdate(boolean showWaitingDlg, boolean isQuit) {

	    if (showWaitingDlg) {
            waitingDialog.CreateDialog("查询新版本...", false);
            waitingDialog.show();
        }

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
                String ret = "";
                try {
                    ApiClient api = ApiClient.InstanceHolder.getInstance();
                    FepRecvData data = null;
                    // If serverIndex is outside the version URL table, no request is made, data
                    // stays null and the result is a failure message.
                    if (api.serverIndex < AppConfig.ServerUrls.versionQueryUrls.length) { // check server index
                        String url = AppConfig.ServerUrls.versionQueryUrls[api.serverIndex];
                        String cver = JftApp.getVersionLabel();
                        String param = "dVer="+cver+"&plateType=4";
                        String uid = JftApp.getInstance().getAppDeviceId();

                        // The version and platform pair travels url-encoded inside one content
                        // parameter, next to the device id. A ServerId prefix is added only when
                        // appType is "D".
                        param = "did="+uid+"&content="+ApiClient.urlEncode(param);
                        if ("D".equals(AppConfig.appType)) { // 多服务时，才需要参数
                            param = "ServerId="+api.serverIndex+"&"+param;
                        }
                        data = api.requestOpenUrl("2.1.52",url,param);
                    }
                    if (null == data) {
                        ret = "执行查询新版本失败!";
                    } else {
                        if (data.getResult() == 1) {
                            // A missing isNew becomes -1. onPostExecute treats "-1" as no
                            // information and "1" as up to date; any other value means a new
                            // version, and only then are the version fields filled.
                            int isNew = JsonUtils.getInt(data.getBase(), "isNew", -1); // 是否最新
                            versionInfo.put("isNew", String.valueOf(isNew));
                            if (isNew != 1) {
                                // 最新信息 & 版本信息
                                versionInfo.put("versionId", ""+ JsonUtils.getInt(data.getBase(),"ver", 0));
                                versionInfo.put("versionName", data.getBase().getString("vName"));
                                versionInfo.put("versionSize", data.getBase().getString("vSize"));
                                versionInfo.put("versionUrl", data.getBase().getString("vUrl"));
                                versionInfo.put("versionDesc", data.getBase().getString("vDesc"));
                                versionInfo.put("versionTime", data.getBase().getString("vTime"));
                            }
                            ret = "";
                        } else {
                            // A failure falls back to a fixed text when the server sends no
                            // message, so result is never empty on failure.
                            ret = data.getInfo();
                            if (StringUtils.isEmpty(ret)) ret = "查询新版本结果错误";
                        }
                    }
                } catch (Exception e) {
                    ret = "执行查询新版本出错!";
                    e.getMessage();
                }
                return ret;
			}

			@Override
			protected void onPostExecute(String result) {

				if (showWaitingDlg) waitingDialog.dismiss();

                // A callback takes precedence: no toast or dialog is shown, and the caller decides
                // what to do with versionInfo.
                if (null != callback) {
                    callback.onResult(result, versionInfo);
                    return;
                }

                // the following code is to show dialog when no callback, and only for normal show process

				if (StringUtils.isEmpty(result)) { // 查询成功

					// With "-1" or "1" only a toast is shown. Every other value leads to the
					// update dialog.
					if ("-1".equals(versionInfo.get("isNew"))) {
						DeviceUtils.showToast(context, "没有查询到新版本信息!"); return;
					}

                    try {
                        if ("1".equals(versionInfo.get("isNew"))) {
                            DeviceUtils.showToast(context, "当前已是最新版本");return;
                        }

                        showUpdateDialog(isQuit); // 有新版信息，显示
                    } catch (Exception e) {
                    }

				} else { //
					// 显示错误信息
					DeviceUtils.showToast(context, result);
				}
			}

		}.execute();

	}

    public final void showUpdateDialog(final boolean isQuit) {

        final String msg;

        // Built from versionInfo, so any key that was never filled is printed as "null".
        msg = "检测到新版本!\n\n"+"版本号：　"+versionInfo.get("versionName")+"("+versionInfo.get("versionId")+")"+"\n"+
                "文件大小：" + versionInfo.get("versionSize") + "\n"+
                "新版特性：\n"+versionInfo.get("versionDesc")+"\n";

        // The second button reads "退出" when isQuit is set, and "以后再说" otherwise.
        CommonDialog.showCheckDlg(context, "提示", msg, "现在升级", isQuit ? "退出" : "以后再说",

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // 显示进度对话框，并启动下载任务
                            progressDialog = new ProgressDialog(context, R.style.jft_alert_dialog);
                            progressDialog.setIcon(R.drawable.jft_logo);
                            progressDialog.setTitle("新版本下载");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //设置进度条风格
                            // Shows the current and maximum values as kilobytes, matching the
                            // units of progress and maxProgress.
                            progressDialog.setProgressNumberFormat("%1d KB/%2d KB");//Text格式
                            progressDialog.setProgress(0);//初始进度为0
                            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelled = true;
                                    dialog.dismiss();
                                }
                            });
                            // The dialog cannot be closed by the back key or an outside touch. The
                            // cancel button is the only way out, and it sets cancelled so that the
                            // download thread stops.
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            // Resets the flag before each new thread, so a cancel from an earlier
                            // download does not stop this one.
                            cancelled = false;
                            new DownloadThread().start();
                        } catch (Exception e) {

                        }
                    }
                },

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog. When isQuit is set, it also posts a quit event on
                        // EventBus.
                        dialog.cancel();
                        if (isQuit)
                            EventBus.getDefault().post(new IndexActivityEvent("quit")); // 退出
                    }
                }
        );

    }


    private final class DownloadThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                String url = versionInfo.get("versionUrl");

                // A path starting with '/' is joined to the API URL of the current server. For
                // example, "/app/x.apk" becomes apiUrls[serverIndex] + "/app/x.apk". An empty URL
                // throws on charAt and ends in the failure message.
                if (url.charAt(0) == '/') {
                    // path, join host for download
                    url = AppConfig.ServerUrls.apiUrls[ApiClient.InstanceHolder.getInstance().serverIndex] + url;
                }

                // The handler rebuilds this same name in case 2 to find the file to install, so
                // the two must stay in step.
                String newFile = "jft-" + AppConfig.appType + "-" + versionInfo.get("versionName")+ ".apk";

                URL u = new URL(url);
                if (url.startsWith("https")) {
                    conn = (HttpsURLConnection)u.openConnection();
                } else {
                    conn = (HttpURLConnection)u.openConnection();
                }
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10 * 1000);
                conn.connect();
                // Zero skips the whole download. A length of -1 means the size is unknown: the
                // maximum is then never set, but the download still runs.
                int contentLength = conn.getContentLength();
                if (contentLength != 0) {
                    if (contentLength > 0) {
                        // For example, 5,242,880 bytes gives a maximum of 5120 KB.
                        maxProgress = contentLength / 1024;
                        handler.sendEmptyMessage(3); // 设置最大进度
                    }
                    // check file exists
                    String sdCardDir = FileHelper.getDownloadPath();
                    boolean needUpdate = true;
                    if (!StringUtils.isEmpty(sdCardDir)) {
                        File file = new File(sdCardDir, newFile);
                        // An existing file whose size equals the content length is reused and
                        // installed without downloading. A file of any other size is deleted and
                        // fetched again. This includes a partial file left by a cancelled run,
                        // whenever the server sends the length.
                        if (file.exists()) {
                            long fileSize = file.length();
                            if (fileSize != contentLength) {
                                file.delete();
                            } else {
                                needUpdate = false;
                                handler.sendEmptyMessage(2);
                            }
                        }
                        if (needUpdate) {
                            // If createNewFile returns false, nothing is downloaded and no message
                            // is sent.
                            if (file.createNewFile()) {
                                InputStream is = conn.getInputStream();
                                FileOutputStream fos = null;
                                byte[] buffer = new byte[1024];
                                int len, readTotal = 0;
                                boolean finished = false; // 读到流末尾才算下载完成
                                try {
                                    fos = new FileOutputStream(file);
                                    do {
                                        // Progress is reported before the end check on every pass.
                                        // The loop stops either at the end of the stream, which
                                        // marks the download finished, or when cancelled is seen
                                        // after a write. A cancelled download leaves a partial
                                        // file behind and does not start the installer.
                                        len = is.read(buffer);
                                        readTotal += len;
                                        progress = readTotal / 1024;
                                        handler.sendEmptyMessage(1);
                                        if (len <= 0) {
                                            finished = true;
                                            break;
                                        }
                                        fos.write(buffer, 0, len);
                                    } while (!cancelled);
                                } finally {
                                    is.close(); // release.
                                    if (fos != null) fos.close();
                                }
                                if (finished) {
                                    handler.sendEmptyMessage(2); // 成功下载，完成
                                }
                            }
                        }
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                e.getMessage();
                // Any exception in the download path, including an I/O failure or a bad URL, shows
                // the failure toast through the handler.
                handler.sendEmptyMessage(-1);
            } finally {
                if (conn != null) conn.disconnect();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs UpdateChecker.
     * That thread must therefore have a looper, and messages from the download thread are handled
     * there, so the dialog is updated from that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() { // 更新界面（进度条）
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 进行中
                    progressDialog.setProgress(progress);
                    break;
                case -1: // 失败
                    DeviceUtils.showToast(context, "下载失败");
                    break;
                case 2: // 成功
                    // 安装新app
                    File file = new File(FileHelper.getDownloadPath(),
                            "jft-" + AppConfig.appType + "-" + versionInfo.get("versionName")+ ".apk");
                    if (file.exists()) {
                        installNewApp(file);
                    }
                    break;
                case 3: // 设置最大进度
                    progressDialog.setMax(maxProgress);
                    break;
            }

        }

        private void installNewApp(File file) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android N on, a file: URI given to another app is rejected. So a content
                // URI from FileProvider is used, with the authority package name plus ".provider",
                // and read permission is granted to the installer. Older versions pass the file
                // URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", file);//在AndroidManifest中的android:authorities值
                    apkUri.toString();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                // FLAG_ACTIVITY_NEW_TASK lets the installer start even when context is not an
                // activity.
                context.startActivity(intent);

            } catch (Exception e) {
                e.getMessage();
            }
        }
    };

}
