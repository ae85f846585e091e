package cn.net.allario.android.appsdk.open.dialog;

import android.content.Context;
import android.view.View;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.dialog.DialogUtils;
import cn.net.allario.android.appsdk.dialog.InputTwoDialog2;
import cn.net.allario.android.appsdk.dialog.InputTwoDialog2$1;
import cn.net.allario.android.appsdk.dialog.InputTwoDialog2$2;
import cn.net.allario.android.appsdk.util.CommonUtils;
import cn.net.allario.android.appsdk.open.iface.inputwo.OnYesButtonClickListener;

/**
 * Two-field form of InputOneDialog; each label and edit field is configured on its own.
 */
public class InputTwoDialog {
    private InputTwoDialog2 dlg;

    public InputTwoDialog(Context context, String title) {
        dlg = new InputTwoDialog2(context, R.style.jft_alert_dialog, title);
    }

    public void setLable(String label1, String label2) {
        // Each label is hidden separately when empty, so one field can have a label while the
        // other has none.
        if (CommonUtils.isEmpty(label1)) {
            dlg.labelOne.setVisibility(View.GONE);
        } else {
            dlg.labelOne.setVisibility(View.VISIBLE);
            dlg.labelOne.setText(label1);
        }
        if (CommonUtils.isEmpty(label2)) {
            dlg.labelTwo.setVisibility(View.GONE);
        } else {
            dlg.labelTwo.setVisibility(View.VISIBLE);
            dlg.labelTwo.setText(label2);
        }
    }

    public void setEditOneMode(String inputMode, int maxLen, int inputType, String hint, String value) {
        dlg.editOne.setInputMode(inputMode, maxLen, inputType);
        dlg.editOne.setHint(hint);
        dlg.editOne.setText(value);
        // Puts the cursor after the prefilled text of the first field; setEditTwoMode does the
        // same for the second.
        dlg.editOne.setSelection(dlg.editOne.getText().length());
    }

    public void setEditTwoMode(String inputMode, int maxLen, int inputType, String hint, String value) {
        dlg.editTwo.setInputMode(inputMode, maxLen, inputType);
        dlg.editTwo.setHint(hint);
        dlg.editTwo.setText(value);
        dlg.editTwo.setSelection(dlg.editTwo.getText().length());
    }

    public void setOnYesListener(OnYesButtonClickListener yesListener) {
        dlg.yesListener = yesListener;
    }

    public void setButtonLable(String yesLabel, String noLabel) {
        dlg.yesLabel = yesLabel;
        dlg.noLabel = noLabel;
    }

    public void show() {
        // Labels and the yes listener are read when show() runs, so setButtonLable and
        // setOnYesListener must be called before it.
        DialogUtils.showViewDialogWithNegative(dlg.context, dlg.style, dlg.title, dlg.contentView, dlg.yesLabel, dlg.noLabel, new InputTwoDialog2$1(dlg), new InputTwoDialog2$2(dlg));
    }
}
