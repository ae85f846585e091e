/*
 * Two-field version of the input dialog facade. Setters write into an InputTwoDialog2 built with
 * the jft_alert_dialog style, and show passes its view, button labels and two listener wrappers to
 * DialogUtils.showViewDialogWithNegative.
 */
package cn.net.allario.android.appsdk.open.dialog;

import android.content.Context;
import android.view.View;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.dialog.DialogUtils;
import cn.net.allario.android.appsdk.dialog.InputTwoDialog2;
import cn.net.allario.android.appsdk.util.CommonUtils;
import cn.net.allario.android.appsdk.open.iface.inputwo.OnYesButtonClickListener;

public class InputTwoDialog {
    private InputTwoDialog2 dlg;

    public InputTwoDialog(Context context, String title) {
        dlg = new InputTwoDialog2(context, R.style.jft_alert_dialog, title);
    }

    public void setLable(String label1, String label2) {
        // Each label is checked on its own, so one field can show a label while the other label's
        // view is GONE.
        if (CommonUtils.isEmpty(label1)) {
            dlg.label1View.setVisibility(View.GONE);
        } else {
            dlg.label1View.setVisibility(View.VISIBLE);
            dlg.label1View.setText(label1);
        }
        if (CommonUtils.isEmpty(label2)) {
            dlg.label2View.setVisibility(View.GONE);
        } else {
            dlg.label2View.setVisibility(View.VISIBLE);
            dlg.label2View.setText(label2);
        }
    }

    public void setEditOneMode(String inputMode, int maxLen, int inputType, String hint, String value) {
        dlg.content1Edit.setInputMode(inputMode, maxLen, inputType);
        dlg.content1Edit.setHint(hint);
        dlg.content1Edit.setText(value);
        // The cursor goes after the prefilled text, so a value of "12" gives index 2;
        // setEditTwoMode does the same for the second field.
        dlg.content1Edit.setSelection(dlg.content1Edit.getText().length());
    }

    public void setEditTwoMode(String inputMode, int maxLen, int inputType, String hint, String value) {
        dlg.content2Edit.setInputMode(inputMode, maxLen, inputType);
        dlg.content2Edit.setHint(hint);
        dlg.content2Edit.setText(value);
        dlg.content2Edit.setSelection(dlg.content2Edit.getText().length());
    }

    public void setOnYesListener(OnYesButtonClickListener yesListener) {
        dlg.onYesClickListener = yesListener;
    }

    public void setButtonLable(String yesLabel, String noLabel) {
        dlg.confirmText = yesLabel;
        dlg.cancelText = noLabel;
    }

    public void show() {
        // confirmText and cancelText are read now, so setButtonLable must come before show; each
        // call builds a new pair of listener wrappers around dlg.
        DialogUtils.showViewDialogWithNegative(dlg.context, dlg.inputType, dlg.title, dlg.view, dlg.confirmText, dlg.cancelText, new InputTwoDialog2.YesClickListener(dlg), new InputTwoDialog2.CancelClickListener(dlg));
    }
}
