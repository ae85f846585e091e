/*
 * Binds RechargeActivity's tvHint and stepViewFrag fields to the views with ids tv_hint and
 * step_frag, and clears both fields again on unbind.
 */
package cn.net.allario.android.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.view.step.HorizontalStepView;

public class RechargeActivity_ViewBinding<T extends RechargeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RechargeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.stepViewFrag = Utils.findRequiredViewAsType(source, R.id.step_frag, "field 'stepViewFrag'", HorizontalStepView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHint = null;
    target.stepViewFrag = null;

    this.target = null;
  }
}
