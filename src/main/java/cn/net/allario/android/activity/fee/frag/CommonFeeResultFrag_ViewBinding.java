/*
 * Binds the seven view fields of CommonFeeResultFrag in the Butter Knife style. The constructor
 * finds each view by id in the inflated layout, and unbind() clears the same fields and the
 * target.
 */
package cn.net.allario.android.activity.fee.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class CommonFeeResultFrag_ViewBinding<T extends CommonFeeResultFrag> implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind(), where null marks the bindings as already
     * released.
     */
    protected T target;

    /**
     * Each required lookup fails at once if its id is missing from the layout, so a layout change
     * that drops one of these ids breaks fragment creation.
     */
    @UiThread
    public CommonFeeResultFrag_ViewBinding(T target, View source) {
        this.target = target;

        target.lytInfoContent = Utils.findRequiredViewAsType(source, R.id.lyt_info_content, "field 'lytInfoContent'", LinearLayout.class);
        target.etPayMoney = Utils.findRequiredViewAsType(source, R.id.et_pay_money, "field 'etPayMoney'", EditFormatText.class);
        target.lytInputMoney = Utils.findRequiredViewAsType(source, R.id.lyt_input_money, "field 'lytInputMoney'", LinearLayout.class);
        target.tvPayTitle = Utils.findRequiredViewAsType(source, R.id.tv_pay_title, "field 'tvPayTitle'", TextView.class);
        target.tvPayHint = Utils.findRequiredViewAsType(source, R.id.tv_pay_hint, "field 'tvPayHint'", TextView.class);
        target.btnGoPay = Utils.findRequiredViewAsType(source, R.id.btn_go_pay, "field 'btnGoPay'", Button.class);
        target.lytPaymoney = Utils.findRequiredViewAsType(source, R.id.lyt_paymoney, "field 'lytPaymoney'", LinearLayout.class);
    }

    /**
     * Overrides must call super so these seven fields are also cleared.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind() twice throws here, because the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.lytInfoContent = null;
        target.etPayMoney = null;
        target.lytInputMoney = null;
        target.tvPayTitle = null;
        target.tvPayHint = null;
        target.btnGoPay = null;
        target.lytPaymoney = null;

        this.target = null;
    }
}
