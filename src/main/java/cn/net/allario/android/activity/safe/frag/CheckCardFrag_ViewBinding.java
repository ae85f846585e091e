/*
 * Binds CheckCardFrag's six view fields for Butter Knife. The constructor finds each required view
 * in source by id and casts it, and unbind sets the fields back to null and clears target.
 */
package cn.net.allario.android.activity.safe.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class CheckCardFrag_ViewBinding<T extends CheckCardFrag> implements Unbinder {
  protected T target;

  @UiThread
  public CheckCardFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails if its id is absent from source or is of another type, so the card layout
    // must hold all six views.
    target.etCheckId = Utils.findRequiredViewAsType(source, R.id.et_check_id, "field 'etCheckId'", EditFormatText.class);
    target.etCheckPwd = Utils.findRequiredViewAsType(source, R.id.et_check_pwd, "field 'etCheckPwd'", EditFormatText.class);
    target.etPersonId = Utils.findRequiredViewAsType(source, R.id.et_person_id, "field 'etPersonId'", EditFormatText.class);
    target.lytPersonId = Utils.findRequiredViewAsType(source, R.id.lyt_person_id, "field 'lytPersonId'", LinearLayout.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_prev, "field 'btnPrev'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etCheckId = null;
    target.etCheckPwd = null;
    target.etPersonId = null;
    target.lytPersonId = null;
    target.btnPrev = null;
    target.btnNext = null;

    this.target = null;
  }
}
