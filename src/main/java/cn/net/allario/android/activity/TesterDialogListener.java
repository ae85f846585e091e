/*
 * Validates the request-tester dialog on confirm and, when online, starts ApplyTesterTask with the
 * entered name and mobile number. When offline, it shows the network notice in the splash hint and
 * submits nothing.
 */
package cn.net.allario.android.activity;

import android.widget.TextView;

import cn.net.allario.android.appsdk.open.iface.inputwo.OnYesButtonClickListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

/**
 * 申请测试对话框的编辑组件点击确认事件(OnYesButtonClickListener)
 */
final class TesterDialogListener
        implements
        OnYesButtonClickListener {

    final IndexActivity activity;

    TesterDialogListener(IndexActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false only when a field is empty, after a toast; it returns true once both fields
     * are filled, even if the request was not sent because the network was down.
     */
    @Override
    public final boolean onClick(EditFormatText edtApplicant,
                                 EditFormatText edtMobile, TextView parent) {
        boolean result = false;
        // 判断
        String name = edtApplicant.getValue();
        String mobile = edtMobile.getValue();
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(mobile)) {
            // 信息不全
            this.activity.showToast("请输入申请人姓名和联系电话！");
        } else {
            // 联系服务器申请测试
            if (!this.activity.ensureNetwork()) {
                this.activity.tvSplashHint.setText("网络连接不可用!");
            } else {
                this.activity.tvSplashHint.setText("");
                ApplyTesterTask applyTask = new ApplyTesterTask(
                        this.activity, this.activity, name,
                        mobile);
                applyTask.execute();
            }
            result = true;
        }
        return result;
    }
}
