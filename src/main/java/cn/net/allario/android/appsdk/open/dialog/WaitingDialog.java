/*
 * Loading dialog wrapper around a DialogTip. CreateDialog inflates the waiting layout, starts the
 * spinner animation and stores a new Dialog in dlg.dialog. show, isShowing and dismiss act on that
 * field and do nothing, or return false, while it is null.
 */
package cn.net.allario.android.appsdk.open.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.dialog.DialogTip;

public class WaitingDialog {
    private DialogTip dlg;

    public WaitingDialog(Context context) {
        dlg = new DialogTip(context, R.style.loading_dialog);
    }

    public void show() {
        if (dlg.dialog != null) {
            dlg.dialog.show();
        }
    }

    public boolean isShowing() {
        return dlg.dialog != null && dlg.dialog.isShowing();
    }

    public void dismiss() {
        if (dlg.dialog != null) {
            dlg.dialog.dismiss();
        }
    }

    public void setTipText(String tipText) {
        dlg.setTip(tipText);
    }

    public void CreateDialog(String tipText,boolean isCancel) {
        View view = LayoutInflater.from(dlg.context).inflate(R.layout.dialog_common_waiting, null);
        LinearLayout dialogView = (LinearLayout) view.findViewById(R.id.dialog_view);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        dlg.tipView = (TextView) view.findViewById(R.id.tipTextView);
        // The animation starts at creation time, before the dialog is shown.
        imageView.startAnimation(AnimationUtils.loadAnimation(dlg.context, R.anim.common_loading_animation));
        dlg.setTip(tipText);
        dlg.dialog = new Dialog(dlg.context, dlg.level);
        dlg.dialog.setCanceledOnTouchOutside(false);
        // Touching outside never cancels; isCancel decides whether the back key does.
        dlg.dialog.setCancelable(isCancel);
        // -1 is MATCH_PARENT, so the content fills the dialog window in both directions.
        dlg.dialog.setContentView(dialogView, new LinearLayout.LayoutParams(-1, -1));
    }
}
