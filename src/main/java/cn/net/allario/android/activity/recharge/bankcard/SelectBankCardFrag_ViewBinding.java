/*
 * Looks up the nine views of the card-selection screen by resource id and stores them into the
 * fragment's fields. Eight are cast to their widget types; vSelector stays a plain View. unbind
 * nulls the same fields and then the target reference. A second unbind finds target null and
 * throws IllegalStateException. The constructor must run on the UI thread with the inflated
 * layout.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class SelectBankCardFrag_ViewBinding<T extends SelectBankCardFrag> implements Unbinder {
  protected T target;

  @UiThread
  public SelectBankCardFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.tvDest = Utils.findRequiredViewAsType(source, R.id.tv_dest, "field 'tvDest'", TextView.class);
    target.lytBankId = Utils.findRequiredViewAsType(source, R.id.lyt_bank_id, "field 'lytBankId'", LinearLayout.class);
    target.ivCard = Utils.findRequiredViewAsType(source, R.id.iv_card, "field 'ivCard'", ImageView.class);
    target.tvBankName = Utils.findRequiredViewAsType(source, R.id.tv_bank_name, "field 'tvBankName'", TextView.class);
    target.tvBankDesc = Utils.findRequiredViewAsType(source, R.id.tv_bank_desc, "field 'tvBankDesc'", TextView.class);
    // vSelector is declared as a plain View, so the untyped lookup is used and no cast is checked.
    target.vSelector = Utils.findRequiredView(source, R.id.v_selector, "field 'vSelector'");
    target.tvNewBank = Utils.findRequiredViewAsType(source, R.id.tv_new_bank, "field 'tvNewBank'", TextView.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_recharge1, "field 'btnPrev'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_recharge2, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDest = null;
    target.lytBankId = null;
    target.ivCard = null;
    target.tvBankName = null;
    target.tvBankDesc = null;
    target.vSelector = null;
    target.tvNewBank = null;
    target.btnPrev = null;
    target.btnNext = null;

    // Nulling target here makes a later unbind fail fast at the check above instead of touching a
    // released fragment.
    this.target = null;
  }
}
