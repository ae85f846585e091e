package cn.net.allario.android.appsdk.dialog;

import android.content.DialogInterface;

public final class InputOneDialog2$1 implements DialogInterface.OnClickListener {
	
	final InputOneDialog2 inputDialog;

	public InputOneDialog2$1(InputOneDialog2 dlg) {
		inputDialog = dlg;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		// Hidden first so the automatic dismiss after a button click does nothing while the input
		// is rejected.
		DialogUtils.setDialogHidden(dialog);
		if(inputDialog.onYesClickListener != null && this.inputDialog.onYesClickListener.onClick(this.inputDialog.contentEdit, this.inputDialog.tipView)) {
			// Only an accepted input, where the listener returns true, restores the flag and
			// really closes the dialog.
			DialogUtils.setDialogShowing(dialog);
            dialog.dismiss();
		}
	}
}
