/*
 * Binds the view fields of a BankCardCheckFrag to views found under a source view, and clears them
 * again when asked. The constructor looks up each field by resource id through ButterKnife's
 * findRequiredViewAsType, which throws if a view is missing or has the wrong type, so a layout
 * mismatch fails at bind time rather than later. unbind nulls every bound field and then the
 * stored target, so the fragment holds no views after it and a second unbind throws.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class BankCardCheckFrag_ViewBinding<T extends BankCardCheckFrag> implements Unbinder {
  /**
   * Holds the fragment until unbind; null here means the bindings are already cleared.
   */
  protected T target;

  @UiThread
  public BankCardCheckFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.lytRecharge = Utils.findRequiredViewAsType(source, R.id.lyt_recharge, "field 'lytRecharge'", RelativeLayout.class);
    target.tvRechargeMoney = Utils.findRequiredViewAsType(source, R.id.tv_recharge_money, "field 'tvRechargeMoney'", TextView.class);
    target.tvDestId = Utils.findRequiredViewAsType(source, R.id.tv_dest_id, "field 'tvDestId'", TextView.class);
    // The field etDestSNo is filled from the view with id et_dest_id, so the field name and the
    // layout id differ.
    target.etDestSNo = Utils.findRequiredViewAsType(source, R.id.et_dest_id, "field 'etDestSNo'", EditFormatText.class);
    target.etCheckCode = Utils.findRequiredViewAsType(source, R.id.et_check_code, "field 'etCheckCode'", EditFormatText.class);
    target.btnCheckcode = Utils.findRequiredViewAsType(source, R.id.btn_checkcode, "field 'btnCheckcode'", Button.class);
    target.tvCheckcodeHint = Utils.findRequiredViewAsType(source, R.id.tv_checkcode_hint, "field 'tvCheckcodeHint'", TextView.class);
    target.lytCheckCode = Utils.findRequiredViewAsType(source, R.id.lyt_check_code, "field 'lytCheckCode'", LinearLayout.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    // btnPrev and btnNext come from btn_recharge1 and btn_recharge2, so renaming either id in the
    // layout breaks this lookup.
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_recharge1, "field 'btnPrev'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_recharge2, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because the target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lytRecharge = null;
    target.tvRechargeMoney = null;
    target.tvDestId = null;
    target.etDestSNo = null;
    target.etCheckCode = null;
    target.btnCheckcode = null;
    target.tvCheckcodeHint = null;
    target.lytCheckCode = null;
    target.tvResult = null;
    target.btnPrev = null;
    target.btnNext = null;

    // Dropping the target last makes any further unbind hit the guard above.
    this.target = null;
  }
}
