/*
 * Connects the views of ResetUserPwdFrag's layout to its fields and clears them again. The
 * constructor looks up each id in the source view and assigns the result to the matching field of
 * the target. unbind nulls those fields and drops the target, and it may run only once per binding
 * object.
 */
package cn.net.allario.android.activity.safe.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class ResetUserPwdFrag_ViewBinding<T extends ResetUserPwdFrag> implements Unbinder {
  protected T target;

  @UiThread
  public ResetUserPwdFrag_ViewBinding(T target, View source) {
    // The target is kept so that unbind can later reach the same fragment.
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the quoted field in its message, so the layout must contain all six views.
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.lytPwdOld = Utils.findRequiredViewAsType(source, R.id.lyt_pwd_old, "field 'lytPwdOld'", LinearLayout.class);
    target.etPwtOld = Utils.findRequiredViewAsType(source, R.id.et_pwd_old, "field 'etPwtOld'", EditFormatText.class);
    target.etPwdNew1 = Utils.findRequiredViewAsType(source, R.id.et_pwd_new1, "field 'etPwdNew1'", EditFormatText.class);
    target.etPwdNew2 = Utils.findRequiredViewAsType(source, R.id.et_pwd_new2, "field 'etPwdNew2'", EditFormatText.class);
    target.btnUpdatePwd = Utils.findRequiredViewAsType(source, R.id.btn_update_pwd, "field 'btnUpdatePwd'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTip = null;
    target.lytPwdOld = null;
    target.etPwtOld = null;
    target.etPwdNew1 = null;
    target.etPwdNew2 = null;
    target.btnUpdatePwd = null;

    this.target = null;
  }
}
