/*
 * Binds and releases TradeHistoryActivity's four view fields. The constructor looks up the hint
 * text, list, empty-state text and refresh layout in source by id and type, and unbind nulls each
 * field and then the target. unbind may run only once; a second call finds target null and throws
 * IllegalStateException.
 */
package cn.net.allario.android.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.ExSwipeRefreshLayout;

public class TradeHistoryActivity_ViewBinding<T extends TradeHistoryActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TradeHistoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is missing or its view has another type, so after a
    // successful bind every field, lytRefresh included, is non-null.
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", ListView.class);
    target.tvNoItem = Utils.findRequiredViewAsType(source, R.id.tv_no_item, "field 'tvNoItem'", TextView.class);
    target.lytRefresh = Utils.findRequiredViewAsType(source, R.id.lyt_refresh, "field 'lytRefresh'", ExSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHint = null;
    target.lvContent = null;
    target.tvNoItem = null;
    target.lytRefresh = null;

    this.target = null;
  }
}
