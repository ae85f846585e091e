package cn.net.allario.android.appsdk.open.app;

import android.content.Context;

import cn.net.allario.android.appsdk.base.BaseCrashHandler;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.util.Map;

/**
 * Crash handler of the app: the app's info lines go before the formatted trace, the result is
 * handed to sendCaughtEmail with the crash time, then execNext decides what happens next.
 */
public abstract class SdkCrashHandler extends BaseCrashHandler {

	public SdkCrashHandler(Context context) {
		super(context);
	}

	protected abstract Map<String, String> setAppSendInfo();

	protected abstract void sendCaughtEmail(final Context ctx, final Thread thread, final String caughtDate, final String caughtInfo);

	protected abstract void execNext(final Context ctx, final Thread thread);

	@Override
	public void onCaughtExceptionDo(final Context ctx, final Thread thread, final String caughtInfo) {
		String caughtDate = StringUtils.getCurrDateTime();
		StringBuilder info = new StringBuilder();
		Map<String, String> appInfo = setAppSendInfo();
		if (appInfo != null) {
			for (Map.Entry<String, String> entry : appInfo.entrySet()) {
				info.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
			}
		}
		info.append(caughtInfo);
		sendCaughtEmail(ctx, thread, caughtDate, info.toString());
		execNext(ctx, thread);
	}
}
