/*
 * Binds CheckBindFrag's view fields for Butter Knife. The constructor looks up each view in source
 * by id and casts it to the field's type, and unbind clears the fields again. The target is held
 * until unbind, which may run only once.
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

public class CheckBindFrag_ViewBinding<T extends CheckBindFrag> implements Unbinder {
  protected T target;

  @UiThread
  public CheckBindFrag_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing from source or has another type, so the
    // layout must hold all eight views.
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.etCheckCode = Utils.findRequiredViewAsType(source, R.id.et_check_code, "field 'etCheckCode'", EditFormatText.class);
    target.btnCheckcode = Utils.findRequiredViewAsType(source, R.id.btn_checkcode, "field 'btnCheckcode'", Button.class);
    target.tvCheckcodeHint = Utils.findRequiredViewAsType(source, R.id.tv_checkcode_hint, "field 'tvCheckcodeHint'", TextView.class);
    target.etPersonId = Utils.findRequiredViewAsType(source, R.id.et_person_id, "field 'etPersonId'", EditFormatText.class);
    target.lytPersonId = Utils.findRequiredViewAsType(source, R.id.lyt_person_id, "field 'lytPersonId'", LinearLayout.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_prev, "field 'btnPrev'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the fragment's view references once it is unbound.
    target.tvTip = null;
    target.etCheckCode = null;
    target.btnCheckcode = null;
    target.tvCheckcodeHint = null;
    target.etPersonId = null;
    target.lytPersonId = null;
    target.btnPrev = null;
    target.btnNext = null;

    this.target = null;
  }
}
