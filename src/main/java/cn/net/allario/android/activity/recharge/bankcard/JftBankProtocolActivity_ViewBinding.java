/*
 * Binds JftBankProtocolActivity's content TextView from a source view, throwing if it is missing
 * or mistyped. unbind nulls that field and the stored target, and it throws if called a second
 * time.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class JftBankProtocolActivity_ViewBinding<T extends JftBankProtocolActivity> implements Unbinder {
  protected T target;

  @UiThread
  public JftBankProtocolActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is null only after an earlier unbind, so this guard rejects a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvContent = null;

    this.target = null;
  }
}
