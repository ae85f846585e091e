/*
 * Finds the activity's single hint TextView by resource id on the UI thread and stores it in
 * tvHint. unbind nulls that field and the target reference, and throws IllegalStateException if it
 * is called a second time.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class UserBankCardsActivity_ViewBinding<T extends UserBankCardsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserBankCardsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHint = null;

    this.target = null;
  }
}
