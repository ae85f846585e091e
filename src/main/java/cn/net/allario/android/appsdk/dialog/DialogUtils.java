/*
 * Static helpers for AlertDialogs. Two of them flip a dialog's private showing flag by reflection,
 * which click listeners use to keep a dialog open after a button press and to let it close later.
 * The other three build, show and style a view dialog or a list dialog, and each sets a
 * transparent window background after show().
 */
package cn.net.allario.android.appsdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.net.allario.android.appsdk.util.CommonUtils;

import java.lang.reflect.Field;

public final class DialogUtils {
	
	/**
	 * Writes false into the mShowing field declared on the superclass of the dialog's runtime
	 * class, which for an AlertDialog is Dialog's field. A dismiss() that follows then treats the
	 * dialog as already closed and does nothing. Any reflection failure is swallowed and the flag
	 * is left as it was.
	 */
	public static void setDialogHidden(DialogInterface dlg) {
		try {
			Field field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dlg, false);
		} catch(Exception e) {
		}
	}
	
	/**
	 * Writes true back, so that the next dismiss() really closes the dialog. Failures here are
	 * ignored in the same way.
	 */
	public static void setDialogShowing(DialogInterface dlg) {
		try {
			Field field = dlg.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dlg, true);
		} catch(Exception e) {
		}
	}
	
	/** 简单的View输入对话框 */
	public static void showViewDialog(Context context, int resStyle, String title, View view, String label, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, resStyle);
		builder.setTitle(title);
		builder.setView(view);
		builder.setPositiveButton(label, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	/** 带有两个按钮的简单的View输入对话框 */
	public static void showViewDialogWithNegative(Context context, int resStyle, String title, View view, String yesLabel, String noLabel, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, resStyle);
		builder.setTitle(title);
		builder.setView(view);
		builder.setPositiveButton(yesLabel, yesListener);
		builder.setNegativeButton(noLabel, noListener);
		AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	public static void showListDialog(Context context, int resStyle, String title, ListAdapter listAdapter, DialogInterface.OnClickListener itemListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, resStyle);
		// The title is set only when non-empty, so an untitled dialog shows just the list. The
		// padding chosen below depends on the same check.
		if(CommonUtils.notEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setAdapter(listAdapter, itemListener);
		AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Unlike the view dialogs, this one is cancelled when the user taps outside it.
		dialog.setCanceledOnTouchOutside(true);
		ListView listView = dialog.getListView();
		listView.setDividerHeight(0);
		// Padding is in pixels. Example: with no title the list gets 30 at the top, and with a
		// title the top shrinks to 10. Left and right are 10 and the bottom is 30 in both cases.
		if(CommonUtils.isEmpty(title)) {
			listView.setPadding(10, 30, 10, 30);
		} else {
			listView.setPadding(10, 10, 10, 30);
		}
	}

}
