/*
 * Base uncaught-exception handler. uncaughtException turns the throwable and its cause chain into
 * one stack-trace text and passes it, with the stored context and the failing thread, to the
 * abstract onCaughtExceptionDo that subclasses implement.
 */
package cn.net.allario.android.appsdk.base;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * @ClassName: BaseCrashHandler Function: 针对发生异常所作的处理类
 * UncaughtExceptionHandler：线程未捕获异常控制器是用来处理未捕获异常的
 */
public abstract class BaseCrashHandler implements Thread.UncaughtExceptionHandler {

	public final static String TAG = "BaseCrashHandler";

	// 上下文环境
	protected Context mContext;

	/**
	 * Construct Method
	 * @param context
	 */
	public BaseCrashHandler(Context context) {
		this.mContext = context;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.getMessage();
		// Formatting runs first, so subclasses always get ready text; a null throwable arrives as
		// "".
		onCaughtExceptionDo(mContext, thread, handleException(ex));
	}
	
	/**
	 * handleException:(格式化一个Throwable).
	 */
	private final String handleException(Throwable ex) {
		/** Exception Message */
		String caughtException = "";
		if (null == ex) {
			return caughtException;
		}
		final Writer w = new StringWriter();
		final PrintWriter pw = new PrintWriter(w);
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		// Appends a full trace for each cause in turn, walking getCause until it returns null.
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		// Closing flushes the PrintWriter into the StringWriter before toString reads it.
		pw.close();
		// CrashInfo
		caughtException = w.toString();
		return caughtException;
	}

	/**
	 * onCaughtExceptionDo:(捕获异常后的发送任务).<br/>
	 */
	public abstract void onCaughtExceptionDo(final Context ctx, final Thread thread, final String caughtInfo);
}
