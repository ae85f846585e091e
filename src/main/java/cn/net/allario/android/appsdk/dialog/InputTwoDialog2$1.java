package cn.net.allario.android.appsdk.dialog;

import android.content.DialogInterface;

public final class InputTwoDialog2$1 implements DialogInterface.OnClickListener {
	
	final InputTwoDialog2 inputDialog;

	public InputTwoDialog2$1(InputTwoDialog2 dlg) {
		inputDialog = dlg;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		// Keeps the dialog open unless the listener accepts both inputs by returning true.
		DialogUtils.setDialogHidden(dialog);
		if(inputDialog.onYesClickListener != null && this.inputDialog.onYesClickListener.onClick(this.inputDialog.content1Edit, this.inputDialog.content2Edit, this.inputDialog.tipView)) {
			// Only this path restores the flag so that dismiss() takes effect.
			DialogUtils.setDialogShowing(dialog);
            dialog.dismiss();
		}
	}
}
