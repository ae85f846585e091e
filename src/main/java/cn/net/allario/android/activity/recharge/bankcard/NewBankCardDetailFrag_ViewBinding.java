/*
 * Butter Knife binding for NewBankCardDetailFrag: the constructor looks up each annotated view id
 * in the source view and assigns it to the fragment's field, failing if an id is missing or has
 * the wrong type; unbind nulls those fields.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class NewBankCardDetailFrag_ViewBinding<T extends NewBankCardDetailFrag> implements Unbinder {
  /**
   * Kept only between construction and unbind; null afterwards.
   */
  protected T target;

  @UiThread
  public NewBankCardDetailFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.tvDest = Utils.findRequiredViewAsType(source, R.id.tv_dest, "field 'tvDest'", TextView.class);
    target.etBankNo = Utils.findRequiredViewAsType(source, R.id.et_bank_no, "field 'etBankNo'", EditFormatText.class);
    target.tvBankType = Utils.findRequiredViewAsType(source, R.id.tv_bank_type, "field 'tvBankType'", TextView.class);
    target.etBankV1 = Utils.findRequiredViewAsType(source, R.id.et_bank_v1, "field 'etBankV1'", EditFormatText.class);
    target.etBankV2 = Utils.findRequiredViewAsType(source, R.id.et_bank_v2, "field 'etBankV2'", EditFormatText.class);
    target.etBankPhone = Utils.findRequiredViewAsType(source, R.id.et_bank_phone, "field 'etBankPhone'", EditFormatText.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_recharge1, "field 'btnPrev'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_recharge2, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDest = null;
    target.etBankNo = null;
    target.tvBankType = null;
    target.etBankV1 = null;
    target.etBankV2 = null;
    target.etBankPhone = null;
    target.btnPrev = null;
    target.btnNext = null;

    // Dropping the reference releases the fragment and marks the bindings as cleared.
    this.target = null;
  }
}
