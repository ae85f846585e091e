/*
 * Connects the six view fields of ModifyUserPwdFrag to views in its inflated layout and
 * disconnects them again. The constructor looks up each id in source and stores the view on
 * target. unbind nulls those fields and forgets target, so a second unbind throws.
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

public class ModifyUserPwdFrag_ViewBinding<T extends ModifyUserPwdFrag> implements Unbinder {
  protected T target;

  @UiThread
  public ModifyUserPwdFrag_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so a layout change that drops or retypes one of these ids fails here.
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.lytPwdOld = Utils.findRequiredViewAsType(source, R.id.lyt_pwd_old, "field 'lytPwdOld'", LinearLayout.class);
    target.etPwdOld = Utils.findRequiredViewAsType(source, R.id.et_pwd_old, "field 'etPwdOld'", EditFormatText.class);
    target.etPwdNew1 = Utils.findRequiredViewAsType(source, R.id.et_pwd_new1, "field 'etPwdNew1'", EditFormatText.class);
    target.etPwdNew2 = Utils.findRequiredViewAsType(source, R.id.et_pwd_new2, "field 'etPwdNew2'", EditFormatText.class);
    target.btnUpdatePwd = Utils.findRequiredViewAsType(source, R.id.btn_update_pwd, "field 'btnUpdatePwd'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, which makes this check reject a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTip = null;
    target.lytPwdOld = null;
    target.etPwdOld = null;
    target.etPwdNew1 = null;
    target.etPwdNew2 = null;
    target.btnUpdatePwd = null;

    // Clearing target last lets the check above detect the next call.
    this.target = null;
  }
}
