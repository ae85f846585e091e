/*
 * Supplies this app's crash hooks on top of SdkCrashHandler. setAppSendInfo returns the version
 * label and device id taken from the JftApp singleton. sendCaughtEmail sends nothing: it writes a
 * crash flag, the crash date and the crash text to preferences under AppConfig.spPrefix. execNext
 * shows a toast from a helper thread, finishes the context if it is an Activity, relaunches
 * IndexActivity with a ReStart extra and then kills the process.
 */
package cn.net.allario.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.appsdk.open.app.SdkCrashHandler;
import cn.net.allario.android.appsdk.open.utils.DeviceUtils;
import cn.net.allario.android.appsdk.open.utils.SpUtils;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.constant.PrefKey;

import java.util.HashMap;
import java.util.Map;

/**
 * ClassName: CrashHandler<br/>
 * 针对发生异常所作的处理类扩展<br/>
 */
public final class CrashHandler extends SdkCrashHandler {

	public CrashHandler(Context context) {
		super(context);
	}

	@Override
	protected final Map<String, String> setAppSendInfo() {
		// If getInstance returns null or either lookup throws, the empty catch keeps whatever
		// entries were already put, so the map may be partial or empty.
		Map<String, String> hm = new HashMap<String, String>();
		try {
			JftApp jftApp = JftApp.getInstance();
			// 版本
			hm.put("version", JftApp.getVersionLabel());
			// 设备ID
			hm.put("dev_id", jftApp.getAppDeviceId());
		} catch (Exception e) {
		}
		return hm;
	}

	@Override
	protected final void sendCaughtEmail(final Context ctx, final Thread thread, final String caughtDate, final String caughtInfo) {
		// Preferences outlive the process that execNext kills, so the flag, date and text are
		// still there on the next launch.
		SpUtils settings = new SpUtils(mContext, AppConfig.spPrefix);
		settings.setBoolean(PrefKey.CrashFlag.key, true);
		settings.setString("CrashDate", caughtDate);
		settings.setString("CrashInfo", caughtInfo);
	}

	@Override
	protected final void execNext(final Context ctx, final Thread thread) {
		// A toast needs a Looper on the calling thread, so this thread prepares one and loops
		// until the process kill below ends it.
		new Thread() {
			@Override
			public final void run() {
				Looper.prepare();
				DeviceUtils.showToast(mContext, "很抱歉,程序出现异常!");
				Looper.loop();
			}
		}.start();
		try {
			// The one-second pause gives the toast time to appear before the activity is finished
			// and the process is killed.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		// finish()
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
		// 重新启动程序
		Intent i = new Intent();
		i.setClass(mContext, IndexActivity.class);
		// Starting an activity from a context that may not be an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("ReStart", true);
		// The start request is issued before killProcess, so the relaunch is already with the
		// system when this process ends.
		mContext.startActivity(i);
		// 结束程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
