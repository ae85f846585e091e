/*
 * Binds the four views of RechargeResultFrag from the inflated source view by id and clears them
 * again on unbind. findRequiredViewAsType throws, naming the field, when an id is missing or its
 * view is of the wrong type, so a layout lacking any of these ids stops the binding.
 */
package cn.net.allario.android.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class RechargeResultFrag_ViewBinding<T extends RechargeResultFrag> implements Unbinder {
  protected T target;

  @UiThread
  public RechargeResultFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.lytRechargeInfo = Utils.findRequiredViewAsType(source, R.id.lyt_recharge_info, "field 'lytRechargeInfo'", LinearLayout.class);
    target.lytRechargeOutInfo = Utils.findRequiredViewAsType(source, R.id.lyt_recharge_out_info, "field 'lytRechargeOutInfo'", LinearLayout.class);
    target.lytRechargeInInfo = Utils.findRequiredViewAsType(source, R.id.lyt_recharge_in_info, "field 'lytRechargeInInfo'", LinearLayout.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lytRechargeInfo = null;
    target.lytRechargeOutInfo = null;
    target.lytRechargeInInfo = null;
    target.btnNext = null;

    this.target = null;
  }
}
