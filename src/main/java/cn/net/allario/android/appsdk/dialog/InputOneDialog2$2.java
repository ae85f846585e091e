package cn.net.allario.android.appsdk.dialog;

import android.content.DialogInterface;

public final class InputOneDialog2$2 implements DialogInterface.OnClickListener {
	
	final InputOneDialog2 inputDialog;

	public InputOneDialog2$2(InputOneDialog2 dlg) {
		inputDialog = dlg;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		// An earlier rejected yes-click may have left the flag cleared. Without restoring it,
		// cancel could not close the dialog.
		DialogUtils.setDialogShowing(dialog);
		dialog.dismiss();
	}
}
