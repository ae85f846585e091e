/*
 * Thin setter facade over an InputOneDialog2 built with the jft_alert_dialog style. The label,
 * edit field, yes-listener and button labels are written straight into its views and fields. show
 * then hands its view and two listener wrappers to DialogUtils.showViewDialogWithNegative, so
 * configure first and call show last.
 */
package cn.net.allario.android.appsdk.open.dialog;

import android.content.Context;
import android.view.View;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.dialog.DialogUtils;
import cn.net.allario.android.appsdk.dialog.InputOneDialog2;
import cn.net.allario.android.appsdk.util.CommonUtils;
import cn.net.allario.android.appsdk.open.iface.inputone.OnYesButtonClickListener;

public class InputOneDialog {
    private InputOneDialog2 dlg;

    public InputOneDialog(Context context, String title) {
        dlg = new InputOneDialog2(context, R.style.jft_alert_dialog, title);
    }

    public void setLable(String label) {
        // An empty label hides the view with GONE, so it takes no space instead of leaving a blank
        // line.
        if (CommonUtils.isEmpty(label)) {
            dlg.labelView.setVisibility(View.GONE);
        } else {
            dlg.labelView.setVisibility(View.VISIBLE);
            dlg.labelView.setText(label);
        }
    }

    public void setEditMode(String inputMode, int maxLen, int inputType, String hint, String value) {
        dlg.contentEdit.setInputMode(inputMode, maxLen, inputType);
        dlg.contentEdit.setHint(hint);
        dlg.contentEdit.setText(value);
        // Puts the cursor after the prefilled text; a value of "abc" gives selection index 3.
        dlg.contentEdit.setSelection(dlg.contentEdit.getText().length());
    }

    public void setOnYesListener(OnYesButtonClickListener yesListener) {
        // Stored on dlg, which is the object the yes wrapper built in show receives.
        dlg.onYesClickListener = yesListener;
    }

    public void setButtonLable(String yesLabel, String noLabel) {
        dlg.confirmText = yesLabel;
        dlg.cancelText = noLabel;
    }

    public void show() {
        // Button labels are read at this call. The listeners wrap dlg, which holds onYesClickListener.
        DialogUtils.showViewDialogWithNegative(dlg.context, dlg.inputType, dlg.title, dlg.view, dlg.confirmText, dlg.cancelText, new InputOneDialog2.YesClickListener(dlg), new InputOneDialog2.CancelClickListener(dlg));
    }
}
