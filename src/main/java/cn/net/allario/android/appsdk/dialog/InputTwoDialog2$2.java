package cn.net.allario.android.appsdk.dialog;

import android.content.DialogInterface;

public final class InputTwoDialog2$2 implements DialogInterface.OnClickListener {

	final InputTwoDialog2 inputDialog;

	public InputTwoDialog2$2(InputTwoDialog2 dlg) {
		inputDialog = dlg;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		// Restores a flag a rejected yes-click may have cleared, so cancel always closes.
		DialogUtils.setDialogShowing(dialog);
		dialog.dismiss();
	}
}
