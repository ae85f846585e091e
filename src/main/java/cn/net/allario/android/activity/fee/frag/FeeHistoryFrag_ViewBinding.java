/*
 * Looks up the content list and the empty-state layout in a FeeHistoryFrag's root view and stores
 * them in its fields, then clears both fields on unbind. The constructor must run first. Both
 * lookups are required, so a layout missing either id fails at construction.
 */
package cn.net.allario.android.activity.fee.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class FeeHistoryFrag_ViewBinding<T extends FeeHistoryFrag> implements Unbinder {
  protected T target;

  @UiThread
  public FeeHistoryFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", ListView.class);
    target.lytNoItem = Utils.findRequiredViewAsType(source, R.id.lyt_no_item, "field 'lytNoItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, because the first call dropped it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvContent = null;
    target.lytNoItem = null;

    this.target = null;
  }
}
