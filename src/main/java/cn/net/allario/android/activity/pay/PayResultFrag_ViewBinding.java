/*
 * Looks up the three views of the pay result layout by id and stores them in a PayResultFrag;
 * unbind later nulls them and the target. A missing or wrongly typed view makes the constructor
 * throw.
 */
package cn.net.allario.android.activity.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class PayResultFrag_ViewBinding<T extends PayResultFrag> implements Unbinder {
  protected T target;

  @UiThread
  public PayResultFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.lytPayInfo = Utils.findRequiredViewAsType(source, R.id.lyt_pay_info, "field 'lytPayInfo'", LinearLayout.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvResult = null;
    target.lytPayInfo = null;
    target.btnNext = null;

    this.target = null;
  }
}
