package cn.net.allario.android.appsdk.open.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.dialog.DialogUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.lang.reflect.Field;

/**
 * Static helpers that build and show dialogs in the SDK's styles. Each call creates and shows a
 * new dialog.
 */
public class CommonDialog {
	/**
	 * 阻止对话框关闭
	 * @param dialog 弹框对象
	 */
	public static void preventDismiss(DialogInterface dialog) {
		DialogUtils.setDialogHidden(dialog);
	}

	/**
	 * 允许对话框关闭
	 * @param dialog 弹框对象
	 */
	public static void permitDismiss(DialogInterface dialog) {
		DialogUtils.setDialogShowing(dialog);
	}

	/**
	 * 通过反射将对话框的 mCanceled 标记设为 true
	 * @param dialog 弹框对象
	 */
	public static void permitTouchCanceled(DialogInterface dialog) {
		try {
			// mCanceled is looked up only on the direct superclass of the dialog's runtime class.
			// If it is not declared there, the exception is swallowed and nothing changes.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mCanceled");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
		}
	}

	/**
	 * 自定义对象
	 * @param context 上下文环境
	 * @param dialogTitle 弹框的标题内容
	 * @param contentLayout 弹框的内容布局
	 * @param buttonText 确定按钮显示内容
	 * @param onClickListener 确定按钮事件
	 */
	public static void showCustomDlgWithOneButton(Context context, String dialogTitle, View contentLayout, String buttonText, DialogInterface.OnClickListener onClickListener) {
		DialogUtils.showViewDialog(context, R.style.jft_alert_dialog, dialogTitle, contentLayout, buttonText, onClickListener);
	}

	/**
	 * 默认弹出框对象，预设标题、内容和确定按钮
	 * @param context 上下文环境
	 * @param dialogTitle 弹框的标题内容
	 * @param dialogMessage 弹框的详细内容
	 * @param buttonText 需要显示的按钮内容
	 * @param positiveListener 确定按钮接受内容事件监听对象
	 */
	public static void showTipDlg(Context context, String dialogTitle, String dialogMessage, String buttonText, DialogInterface.OnClickListener positiveListener) {
		// Tip dialogs use the jft_alert_dialog_tip style and a single positive button. The other
		// builders here use jft_alert_dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.jft_alert_dialog_tip);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		builder.setPositiveButton(buttonText, positiveListener);
		AlertDialog dialog = builder.create();
		dialog.show();
		// The window is reached after show(), and its background is made transparent so only the
		// dialog layout is drawn.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * 默认弹出框对象，预设标题、内容和确定/取消两个按钮
	 * @param context 上下文环境
	 * @param dialogTitle 弹框的标题内容
	 * @param dialogMessage 弹框的详细内容
	 * @param positiveText 确定按钮显示内容
	 * @param negativeText 取消按钮显示内容
	 * @param positiveListener 确定按钮接受内容事件监听对象
	 * @param negativeListener 取消按钮接受内容事件监听对象
	 */
	public static void showCheckDlg(Context context, String dialogTitle, String dialogMessage, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.jft_alert_dialog);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setNegativeButton(negativeText, negativeListener);
		AlertDialog dialog = builder.create();
		dialog.show();
		// Same transparent background as the tip dialog.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * 自定义内容布局的对话框，预设标题、内容布局和确定/取消两个按钮
	 * @param context 上下文环境
	 * @param dialogTitle 弹框的标题内容
	 * @param contentLayout 弹框的内容布局
	 * @param positiveText 确定按钮显示内容
	 * @param negativeText 取消按钮显示内容
	 * @param positiveListener 确定按钮接受内容事件监听对象
	 * @param negativeListener 取消按钮接受内容事件监听对象
	 */
	public static void showCustomDlgWithTwoButton(Context context, String dialogTitle, View contentLayout, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		DialogUtils.showViewDialogWithNegative(context, R.style.jft_alert_dialog, dialogTitle, contentLayout, positiveText, negativeText, positiveListener, negativeListener);
	}

	/**
	 * 默认弹出框对象，有集合列表选项选择
	 * @param context 上下文环境
	 * @param dialogTitle 弹框的标题内容
	 * @param listAdapter 可用选择的适配器列表
	 * @param onClickListener 列表选择对应的事件
	 *
	 */
	public static void showSelectOneDlg(Context context, String dialogTitle, ListAdapter listAdapter, DialogInterface.OnClickListener onClickListener) {
      	AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.jft_alert_dialog);
		builder.setTitle(dialogTitle);
		builder.setAdapter(listAdapter, onClickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * 默认弹出框对象，有集合列表选项选择，标题为空时使用菜单样式
	 * @param context 上下文环境
	 * @param dialogTitle 弹框的标题内容
	 * @param listAdapter 可用选择的适配器列表
	 * @param onClickListener 列表选择对应的事件
	 *
	 */
	public static void showMenu(Context context, String dialogTitle, ListAdapter listAdapter, DialogInterface.OnClickListener onClickListener) {
		// An empty title switches to the menu style and passes "" as the title. A non-empty title
		// uses the alert style.
		if (StringUtils.isEmpty(dialogTitle)) {
			DialogUtils.showListDialog(context, R.style.jft_menu_dialog, "", listAdapter, onClickListener);
		} else {
			DialogUtils.showListDialog(context, R.style.jft_alert_dialog, dialogTitle, listAdapter, onClickListener);
		}
	}

	/**
	 * 默认弹出框对象，有集合列表选项选择
	 * @param context 上下文环境
	 * @param dialogTitle 弹框的标题内容
	 * @param itemArray 显示字符串的一维数组
	 * @param defaultItemIndex 列表默认选中项索引值
	 * @param onClickListener 列表选择对应的事件
	 *
	 */
	public static void showSelectOneDlg(Context context, String dialogTitle, String[] itemArray, int defaultItemIndex, DialogInterface.OnClickListener onClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.jft_alert_dialog);
		builder.setTitle(dialogTitle);
		//指定列表的显示数据
		builder.setSingleChoiceItems(itemArray, defaultItemIndex, onClickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * 默认弹出框对象， 支持多项选择
	 * @param context 上下文环境
	 * @param dialogTitle 弹框的标题内容
	 * @param selectList 显示选项数组
	 * @param selectStatus 选项列表中是否选择对应的状态
	 * @param onMultiChoiceClickListener 选择切换对应项事件
	 * @param buttonText1 确定按钮显示内容
	 * @param buttonText2 取消按钮显示内容
	 * @param saveListener 确定按钮接受内容事件监听对象
	 * @param cancleListener 取消按钮接受内容事件监听对象
	 *
	 */
	public static void showSelectMultiDlg(Context context, String dialogTitle,  String[] selectList, boolean[] selectStatus, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener,  String buttonText1, String buttonText2, DialogInterface.OnClickListener saveListener, DialogInterface.OnClickListener cancleListener) {
		// AlertDialog requires one checked state per item. If the lengths differ, this returns
		// without showing anything.
		if (selectList.length != selectStatus.length ) {
			return ;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.jft_alert_dialog);
		builder.setTitle(dialogTitle);
		//指定列表的显示数据
		builder.setMultiChoiceItems(selectList, selectStatus, onMultiChoiceClickListener);
		builder.setPositiveButton(buttonText1, saveListener);
		builder.setNegativeButton(buttonText2, cancleListener);

		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
