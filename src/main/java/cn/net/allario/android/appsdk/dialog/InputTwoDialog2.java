/*
 * Two-field version of the input dialog holder. It keeps the title, button texts, input type and
 * confirm callback, and inflates a view with two label/edit pairs plus a shared tip line. Its
 * nested confirm and cancel handlers work from that holder. Confirm passes both edits and the tip
 * view to the callback and closes only on a true result. Cancel always closes.
 */
package cn.net.allario.android.appsdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.open.iface.inputwo.OnYesButtonClickListener;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public final class InputTwoDialog2 {
	
	public Context context = null;

	public String title = "请输入"; // 标题信息
    public String confirmText = "确定";     // 确定按钮
    public String cancelText = "取消";     // 取消按钮

    public OnYesButtonClickListener onYesClickListener = null; // 确定点击事件

    public int inputType;

	public TextView label1View;
	public EditFormatText content1Edit;
	public TextView label2View;
	public EditFormatText content2Edit;
    TextView tipView;
	
	public View view = null;
	
	/**
	 * Inflates dialog_common_input_two without a parent. The five views found below are cast
	 * straight to TextView or EditFormatText, so a layout with different ids or types fails here.
	 */
	@SuppressLint("InflateParams")
	public InputTwoDialog2(final Context context, int inputType, String title) {
		this.context = context;
		this.inputType = inputType;
		this.title = title;
		final LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.dialog_common_input_two, null);
		this.label1View = (TextView)view.findViewById(R.id.tv_label_1);
		this.content1Edit = (EditFormatText)view.findViewById(R.id.et_content_1);
		this.label2View = (TextView)view.findViewById(R.id.tv_label_2);
		this.content2Edit = (EditFormatText)view.findViewById(R.id.et_content_2);
		this.tipView = (TextView)view.findViewById(R.id.tv_tip);
	}

	public static final class YesClickListener implements DialogInterface.OnClickListener {

		final InputTwoDialog2 inputDialog;

		public YesClickListener(InputTwoDialog2 dlg) {
			inputDialog = dlg;
		}

		@Override
		public final void onClick(DialogInterface dialog, int arg1) {
			// The dialog is first marked as not showing so the framework's automatic close after
			// the click has no effect. With no callback, or a callback returning false, it stays
			// open so both fields can be edited again.
			DialogUtils.setDialogHidden(dialog);
			if(inputDialog.onYesClickListener != null && this.inputDialog.onYesClickListener.onClick(this.inputDialog.content1Edit, this.inputDialog.content2Edit, this.inputDialog.tipView)) {
				// Accepted input: the flag goes back to true before dismiss(), otherwise dismiss()
				// would see a closed dialog and skip it.
				DialogUtils.setDialogShowing(dialog);
	            dialog.dismiss();
			}
		}
	}

	public static final class CancelClickListener implements DialogInterface.OnClickListener {

		final InputTwoDialog2 inputDialog;

		public CancelClickListener(InputTwoDialog2 dlg) {
			inputDialog = dlg;
		}

		@Override
		public final void onClick(DialogInterface dialog, int arg1) {
			// An earlier rejected confirm may have cleared the flag, so it is set again before
			// closing.
			DialogUtils.setDialogShowing(dialog);
			dialog.dismiss();
		}
	}
}
