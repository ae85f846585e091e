/*
 * Binds and releases the view field of JftRealProtocolActivity. The constructor looks up
 * tv_content in source as a TextView, and unbind nulls that field and the target, so a second
 * unbind throws IllegalStateException.
 */
package cn.net.allario.android.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class JftRealProtocolActivity_ViewBinding<T extends JftRealProtocolActivity> implements Unbinder {
  protected T target;

  @UiThread
  public JftRealProtocolActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the layout lacks tv_content or that view is not a TextView.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvContent = null;

    this.target = null;
  }
}
