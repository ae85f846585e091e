/*
 * Looks up eight required views in the source view by resource id, casts each to its widget type
 * and stores it straight into the fragment's package-visible fields. unbind later nulls the same
 * eight fields and drops the target reference. The constructor runs on the UI thread against the
 * inflated layout. unbind works only once: a second call finds target null and throws
 * IllegalStateException.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class NewBankCardFrag_ViewBinding<T extends NewBankCardFrag> implements Unbinder {
  protected T target;

  @UiThread
  public NewBankCardFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is absent or the view is
    // of another class, so layout and field types must agree.
    target.tvDest = Utils.findRequiredViewAsType(source, R.id.tv_dest, "field 'tvDest'", TextView.class);
    target.etBankNo = Utils.findRequiredViewAsType(source, R.id.et_bank_no, "field 'etBankNo'", EditFormatText.class);
    target.tvSelectBank = Utils.findRequiredViewAsType(source, R.id.tv_select_bank, "field 'tvSelectBank'", TextView.class);
    target.ivBankInfo = Utils.findRequiredViewAsType(source, R.id.iv_bank_info, "field 'ivBankInfo'", ImageView.class);
    target.cbProtocol = Utils.findRequiredViewAsType(source, R.id.cb_protocol_bank, "field 'cbProtocol'", CheckBox.class);
    target.tvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol_bank, "field 'tvProtocol'", TextView.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_recharge1, "field 'btnPrev'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_recharge2, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDest = null;
    target.etBankNo = null;
    target.tvSelectBank = null;
    target.ivBankInfo = null;
    target.cbProtocol = null;
    target.tvProtocol = null;
    target.btnPrev = null;
    target.btnNext = null;

    // Clearing target is what makes a repeated unbind reach the check above.
    this.target = null;
  }
}
