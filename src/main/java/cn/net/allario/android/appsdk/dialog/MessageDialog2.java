/*
 * Holds a one-button message dialog: type, title, message, button text, an optional click callback
 * and an inflated message view. The nested ButtonClickListener forwards the click to that callback
 * and then always closes the dialog, so the callback cannot keep it open.
 */
package cn.net.allario.android.appsdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.open.iface.OnDialogButtonClickListener;
import cn.net.allario.android.appsdk.open.view.FormatTextView;

public final class MessageDialog2 {
	
	public Context context = null;

	public int messageType;
	public String title;
	public String message;
	public String buttonText = "确定";  // 确定按钮
	public OnDialogButtonClickListener buttonListener = null;

	public FormatTextView messageView;
	public View view = null;
	
	/**
	 * Inflates dialog_common_message with no parent and finds the FormatTextView by id. The stored
	 * message is not written into it here.
	 */
	@SuppressLint("InflateParams")
	public MessageDialog2(Context context, int messageType, String title, String message) {
		this.context = context;
		this.messageType = messageType;
		this.title = title;
		this.message = message;
		final LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.dialog_common_message, null);
		this.messageView = (FormatTextView)view.findViewById(R.id.tv_message);
		// Starts the message view empty, so it shows nothing until text is set elsewhere.
		this.messageView.setText("");
	}

	public static final class ButtonClickListener implements DialogInterface.OnClickListener {

		final MessageDialog2 messageDialog;

		public ButtonClickListener(MessageDialog2 dlg) {
			messageDialog = dlg;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// The callback is optional and receives the same dialog and button index. Whatever it
			// does, the flag is then forced back to true so dismiss() closes the dialog even if a
			// reflection helper cleared it earlier.
			if (messageDialog.buttonListener != null) {
				messageDialog.buttonListener.onClick(dialog, which);
			}
			DialogUtils.setDialogShowing(dialog);
			dialog.dismiss();
		}
	}
}
