/*
 * Opens a two-field dialog asking for the applicant's name and mobile number; TesterDialogListener
 * handles the confirm button and submits the application.
 */
package cn.net.allario.android.activity;

import android.view.View;

import cn.net.allario.android.appsdk.open.dialog.InputTwoDialog;

/**
 * 申请测试按钮的点击处理(OnClickListener)
 */
final class TesterButtonListener implements View.OnClickListener {

    final IndexActivity activity;

    TesterButtonListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        InputTwoDialog dlg = new InputTwoDialog(activity, "申请测试");
        dlg.setLable("申请人姓名", "联系手机　");
        dlg.setEditOneMode("", 2, 10, "", "");
        dlg.setEditTwoMode("mobile_no", 0, 0, "", "");
        // Validation and the server call happen in this listener when the user confirms.
        dlg.setOnYesListener(new TesterDialogListener(activity));
        dlg.show();
    }
}
