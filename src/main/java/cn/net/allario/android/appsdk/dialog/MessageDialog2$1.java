package cn.net.allario.android.appsdk.dialog;

import android.content.DialogInterface;

public final class MessageDialog2$1 implements DialogInterface.OnClickListener {

	final MessageDialog2 inputDialog;

	public MessageDialog2$1(MessageDialog2 dlg) {
		inputDialog = dlg;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The caller's listener runs first. The dialog closes afterwards whatever it does.
		if (inputDialog.buttonListener != null) {
			inputDialog.buttonListener.onClick(dialog, which);
		}
		// Needed in case the flag was cleared earlier, otherwise dismiss() would be ignored.
		DialogUtils.setDialogShowing(dialog);
		dialog.dismiss();
	}
}
