/*
 * Binds BankCardListFrag's refresh layout and card RecyclerView from a source view by resource id,
 * and unbind nulls both fields and the stored target. A missing or mistyped view throws at bind
 * time, and calling unbind twice throws.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class BankCardListFrag_ViewBinding<T extends BankCardListFrag> implements Unbinder {
  protected T target;

  @UiThread
  public BankCardListFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.lytRefresh = Utils.findRequiredViewAsType(source, R.id.lyt_refresh, "field 'lytRefresh'", SwipeRefreshLayout.class);
    target.lytContent = Utils.findRequiredViewAsType(source, R.id.lyt_content, "field 'lytContent'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing the target at the end is what makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lytRefresh = null;
    target.lytContent = null;

    this.target = null;
  }
}
