/*
 * Binds the views of a UserRealCheckFrag's layout to its fields and later clears them. The
 * constructor looks up each view by id under the given root and assigns it to the matching field
 * on the target. It uses the ButterKnife helper findRequiredViewAsType, which throws if an id is
 * missing or the view has the wrong class. unbind() nulls the same seven fields and then drops the
 * target, so it can succeed only once per binding.
 */
package cn.net.allario.android.activity.user.frag;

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

public class UserRealCheckFrag_ViewBinding<T extends UserRealCheckFrag> implements Unbinder {
  protected T target;

  @UiThread
  public UserRealCheckFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.lytDest = Utils.findRequiredViewAsType(source, R.id.lyt_dest, "field 'lytDest'", LinearLayout.class);
    target.etDestSNo = Utils.findRequiredViewAsType(source, R.id.et_dest_id, "field 'etDestSNo'", EditFormatText.class);
    target.etCheckCode = Utils.findRequiredViewAsType(source, R.id.et_check_code, "field 'etCheckCode'", EditFormatText.class);
    target.btnCheckcode = Utils.findRequiredViewAsType(source, R.id.btn_checkcode, "field 'btnCheckcode'", Button.class);
    target.tvCheckcodeHint = Utils.findRequiredViewAsType(source, R.id.tv_checkcode_hint, "field 'tvCheckcodeHint'", TextView.class);
    target.lytCheckCode = Utils.findRequiredViewAsType(source, R.id.lyt_check_code, "field 'lytCheckCode'", LinearLayout.class);
    // The field btnNext is bound to the id btn_real_check, not to an id named after the field, so
    // renaming either side means editing this line.
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_real_check, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or one after the target was cleared, fails here instead of writing to a
    // null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lytDest = null;
    target.etDestSNo = null;
    target.etCheckCode = null;
    target.btnCheckcode = null;
    target.tvCheckcodeHint = null;
    target.lytCheckCode = null;
    target.btnNext = null;

    this.target = null;
  }
}
