/*
 * Connects the three view fields of PwdManageFrag, the two menu rows and the pay-password switch,
 * to views in its layout and clears them on unbind. A second unbind throws IllegalStateException,
 * because target is null by then.
 */
package cn.net.allario.android.activity.safe.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;

public class PwdManageFrag_ViewBinding<T extends PwdManageFrag> implements Unbinder {
  protected T target;

  @UiThread
  public PwdManageFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class.
    target.crLoginPwd = Utils.findRequiredViewAsType(source, R.id.cr_login_pwd, "field 'crLoginPwd'", MenuRowLayout.class);
    target.crPayPwd = Utils.findRequiredViewAsType(source, R.id.cr_pay_pwd, "field 'crPayPwd'", MenuRowLayout.class);
    target.swPayPwd = Utils.findRequiredViewAsType(source, R.id.sw_pay_pwd, "field 'swPayPwd'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.crLoginPwd = null;
    target.crPayPwd = null;
    target.swPayPwd = null;

    // Nulling target makes any later unbind fail the check above.
    this.target = null;
  }
}
