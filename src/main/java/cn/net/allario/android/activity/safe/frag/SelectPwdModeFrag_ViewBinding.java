/*
 * Looks up SelectPwdModeFrag's four menu rows and its tip text in the layout, stores them in the
 * fragment's public fields, and clears them on unbind. initViews dereferences these fields, so it
 * can only work once this constructor has run for the fragment.
 */
package cn.net.allario.android.activity.safe.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;

public class SelectPwdModeFrag_ViewBinding<T extends SelectPwdModeFrag> implements Unbinder {
  protected T target;

  @UiThread
  public SelectPwdModeFrag_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of another type throws here, with the quoted field name in the
    // message.
    target.crModifyPwd = Utils.findRequiredViewAsType(source, R.id.cr_modify_pwd, "field 'crModifyPwd'", MenuRowLayout.class);
    target.tvPwdTip = Utils.findRequiredViewAsType(source, R.id.tv_pwd_tip, "field 'tvPwdTip'", TextView.class);
    target.crCheckSms = Utils.findRequiredViewAsType(source, R.id.cr_check_sms, "field 'crCheckSms'", MenuRowLayout.class);
    target.crCheckEmail = Utils.findRequiredViewAsType(source, R.id.cr_check_email, "field 'crCheckEmail'", MenuRowLayout.class);
    target.crCheckCard = Utils.findRequiredViewAsType(source, R.id.cr_check_card, "field 'crCheckCard'", MenuRowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once; a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields means the fragment no longer references its layout's views after unbind.
    target.crModifyPwd = null;
    target.tvPwdTip = null;
    target.crCheckSms = null;
    target.crCheckEmail = null;
    target.crCheckCard = null;

    this.target = null;
  }
}
