/*
 * Connects FeeHistoryCardFrag's three layout fields to views in the inflated layout and clears
 * them again on unbind. Binding happens in the constructor, and unbind may run only once.
 */
package cn.net.allario.android.activity.fee.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class FeeHistoryCardFrag_ViewBinding<T extends FeeHistoryCardFrag> implements Unbinder {
  protected T target;

  @UiThread
  public FeeHistoryCardFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife throws IllegalStateException if a required id is missing or the view has the
    // wrong type, so the layout must contain all three.
    target.lytContent = Utils.findRequiredViewAsType(source, R.id.lyt_content, "field 'lytContent'", CoordinatorLayout.class);
    target.lytOrders = Utils.findRequiredViewAsType(source, R.id.lyt_orders, "field 'lytOrders'", RecyclerView.class);
    target.lytNoItem = Utils.findRequiredViewAsType(source, R.id.lyt_no_item, "field 'lytNoItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of clearing the bindings silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lytContent = null;
    target.lytOrders = null;
    target.lytNoItem = null;

    this.target = null;
  }
}
