/*
 * Holds the state for a one-field input dialog: title, button texts, input type, an optional
 * confirm callback, and an inflated view with a label, an edit field and a tip line. The two
 * nested classes are DialogInterface button handlers that share this holder. The confirm handler
 * keeps the dialog open until the callback accepts the input, and the cancel handler always closes
 * it.
 */
package cn.net.allario.android.appsdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.open.iface.inputone.OnYesButtonClickListener;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public final class InputOneDialog2 {
	
	public Context context = null;

	public String title = "请输入";      // 标题信息
    public String confirmText = "确定";  // 确定按钮
    public String cancelText = "取消";   // 取消按钮
    
    public OnYesButtonClickListener onYesClickListener = null; // 确定点击事件

    public int inputType;

	public TextView labelView;
	public EditFormatText contentEdit;
    TextView tipView;
	public View view = null;
	
	/**
	 * Inflates dialog_common_input_one with no parent, so its root gets no layout params from a
	 * container. The views are cast directly, so the layout must have these ids with these view
	 * types.
	 */
	public InputOneDialog2(Context context, int inputType, String title) {
		this.context = context;
		this.inputType = inputType;
		this.title = title;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		view = inflater.inflate(R.layout.dialog_common_input_one, null);
		this.labelView = (TextView)view.findViewById(R.id.tv_label);
		this.contentEdit = (EditFormatText)view.findViewById(R.id.et_content);
		this.tipView = (TextView)view.findViewById(R.id.tv_tip);
	}

	public static final class YesClickListener implements DialogInterface.OnClickListener {

		final InputOneDialog2 inputDialog;

		public YesClickListener(InputOneDialog2 dlg) {
			inputDialog = dlg;
		}

		@Override
		public final void onClick(DialogInterface dialog, int arg1) {
			// Clearing the showing flag first means the dismissal after a button press leaves the
			// dialog up. Only when a callback exists and returns true is the flag restored and
			// dismiss() called. A missing callback or a false return therefore leaves the dialog
			// open with the entered text.
			DialogUtils.setDialogHidden(dialog);
			if(inputDialog.onYesClickListener != null && this.inputDialog.onYesClickListener.onClick(this.inputDialog.contentEdit, this.inputDialog.tipView)) {
				DialogUtils.setDialogShowing(dialog);
	            dialog.dismiss();
			}
		}
	}

	public static final class CancelClickListener implements DialogInterface.OnClickListener {

		final InputOneDialog2 inputDialog;

		public CancelClickListener(InputOneDialog2 dlg) {
			inputDialog = dlg;
		}

		@Override
		public final void onClick(DialogInterface dialog, int arg1) {
			// The flag is restored first because an earlier rejected confirm may have left it
			// false, and dismiss() would then do nothing.
			DialogUtils.setDialogShowing(dialog);
			dialog.dismiss();
		}
	}
}
