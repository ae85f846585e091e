/*
 * Connects TransferActivity's tvHint field to the TextView with id tv_hint found under the given
 * source view, and unbind clears it again. The activity uses this field for its network warning.
 */
package cn.net.allario.android.activity.transfer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class TransferActivity_ViewBinding<T extends TransferActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TransferActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHint = null;

    // Dropping the target reference here is what makes a repeated unbind fail with the exception
    // above.
    this.target = null;
  }
}
