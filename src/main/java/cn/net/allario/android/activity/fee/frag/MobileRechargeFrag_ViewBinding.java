/*
 * Finds the phone input, number selector, period text and product grid in a MobileRechargeFrag's
 * root view and assigns them to its fields. unbind sets all four back to null and drops the
 * target. A second unbind throws IllegalStateException. Each lookup is required, so a layout
 * missing any of these ids fails here rather than later in initViews.
 */
package cn.net.allario.android.activity.fee.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class MobileRechargeFrag_ViewBinding<T extends MobileRechargeFrag> implements Unbinder {
  protected T target;

  @UiThread
  public MobileRechargeFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.etRecargePhone = Utils.findRequiredViewAsType(source, R.id.et_recharge_phone, "field 'etRecargePhone'", EditFormatText.class);
    // The selector is bound as a plain View with no type check; the fragment only changes its
    // visibility and click listener.
    target.vAddressSelector = Utils.findRequiredView(source, R.id.v_address_selector, "field 'vAddressSelector'");
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.lytProducts = Utils.findRequiredViewAsType(source, R.id.lyt_products, "field 'lytProducts'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etRecargePhone = null;
    target.vAddressSelector = null;
    target.tvTime = null;
    target.lytProducts = null;

    this.target = null;
  }
}
