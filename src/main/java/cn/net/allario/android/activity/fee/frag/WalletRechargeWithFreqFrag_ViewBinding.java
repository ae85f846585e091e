/*
 * Binds each annotated view field of a WalletRechargeWithFreqFrag to the view with the matching id
 * under a source view, and later clears those fields. The constructor looks up every field at
 * once. Utils.findRequiredViewAsType throws, naming the field from its description string, if a
 * view is missing or has another type. unbind nulls the same fields and then the target, so a
 * second unbind throws.
 */
package cn.net.allario.android.activity.fee.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class WalletRechargeWithFreqFrag_ViewBinding<T extends WalletRechargeWithFreqFrag> implements Unbinder {
  /**
   * The target is non-null from construction until unbind, and its null value marks the bindings
   * as cleared.
   */
  protected T target;

  @UiThread
  public WalletRechargeWithFreqFrag_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name is used to identify the field if the lookup fails.
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.lytCardNo = Utils.findRequiredViewAsType(source, R.id.lyt_card_no, "field 'lytCardNo'", LinearLayout.class);
    target.etCardNo = Utils.findRequiredViewAsType(source, R.id.et_card_no, "field 'etCardNo'", EditFormatText.class);
    target.ivSelectDestCard = Utils.findRequiredViewAsType(source, R.id.iv_select_dest_card, "field 'ivSelectDestCard'", ImageView.class);
    target.lytPayMoney = Utils.findRequiredViewAsType(source, R.id.lyt_pay_money, "field 'lytPayMoney'", LinearLayout.class);
    target.etPayMoney = Utils.findRequiredViewAsType(source, R.id.et_pay_money, "field 'etPayMoney'", EditFormatText.class);
    target.btnGoPay = Utils.findRequiredViewAsType(source, R.id.btn_go_pay, "field 'btnGoPay'", Button.class);
    target.lytCheck = Utils.findRequiredViewAsType(source, R.id.lyt_check, "field 'lytCheck'", LinearLayout.class);
    target.ivGreencardCheck = Utils.findRequiredViewAsType(source, R.id.iv_greencard_check, "field 'ivGreencardCheck'", ImageView.class);
    target.tvGreencardCheck = Utils.findRequiredViewAsType(source, R.id.tv_greencard_check, "field 'tvGreencardCheck'", TextView.class);
    target.lvFreq = Utils.findRequiredViewAsType(source, R.id.lv_freq, "field 'lvFreq'", ListView.class);
    target.lytFreq = Utils.findRequiredViewAsType(source, R.id.lyt_freq, "field 'lytFreq'", LinearLayout.class);
    target.ivCommonDelete = Utils.findRequiredViewAsType(source, R.id.iv_common_delete, "field 'ivCommonDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields leaves the fragment holding no references to the old views.
    target.tvTime = null;
    target.lytCardNo = null;
    target.etCardNo = null;
    target.ivSelectDestCard = null;
    target.lytPayMoney = null;
    target.etPayMoney = null;
    target.btnGoPay = null;
    target.lytCheck = null;
    target.ivGreencardCheck = null;
    target.tvGreencardCheck = null;
    target.lvFreq = null;
    target.lytFreq = null;
    target.ivCommonDelete = null;

    // The target is cleared last, and the null check at the start of unbind depends on it.
    this.target = null;
  }
}
