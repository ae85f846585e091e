/*
 * Assigns UserFeesActivity's four bound view fields from the inflated layout by ID, and clears
 * them again on unbind.
 */
package cn.net.allario.android.activity.fee;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.ExSwipeRefreshLayout;

public class UserFeesActivity_ViewBinding<T extends UserFeesActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserFeesActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails if the ID is missing or the view has a different type; the quoted field
    // name labels that error.
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.lytRefresh = Utils.findRequiredViewAsType(source, R.id.lyt_refresh, "field 'lytRefresh'", ExSwipeRefreshLayout.class);
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", ListView.class);
    target.tvNoItem = Utils.findRequiredViewAsType(source, R.id.tv_no_item, "field 'tvNoItem'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHint = null;
    target.lytRefresh = null;
    target.lvContent = null;
    target.tvNoItem = null;

    this.target = null;
  }
}
