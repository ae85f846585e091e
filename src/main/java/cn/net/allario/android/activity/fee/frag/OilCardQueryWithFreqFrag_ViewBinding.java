/*
 * Binds the thirteen views of an OilCardQueryWithFreqFrag from its root view into the fragment's
 * fields, then clears them all on unbind. The views are the area row, period text, card, name,
 * phone and amount inputs, the real-name box, the query button, and the frequent list with its
 * delete icon. The constructor fixes the target, and unbind throws IllegalStateException if called
 * a second time. Every lookup is required, so a layout missing any of these ids fails during
 * construction instead of later in initViews.
 */
package cn.net.allario.android.activity.fee.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class OilCardQueryWithFreqFrag_ViewBinding<T extends OilCardQueryWithFreqFrag> implements Unbinder {
  protected T target;

  @UiThread
  public OilCardQueryWithFreqFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.tvAreaContent = Utils.findRequiredViewAsType(source, R.id.tv_area_content, "field 'tvAreaContent'", TextView.class);
    // The area selector is bound as a plain View without a type check; the fragment only changes
    // its visibility.
    target.vAreaSelector = Utils.findRequiredView(source, R.id.v_area_selector, "field 'vAreaSelector'");
    target.lytArea = Utils.findRequiredViewAsType(source, R.id.lyt_area, "field 'lytArea'", LinearLayout.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.etOilcardNo = Utils.findRequiredViewAsType(source, R.id.et_oilcard_no, "field 'etOilcardNo'", EditFormatText.class);
    target.etOilcardName = Utils.findRequiredViewAsType(source, R.id.et_oilcard_name, "field 'etOilcardName'", EditFormatText.class);
    target.cbRealName = Utils.findRequiredViewAsType(source, R.id.cb_realname, "field 'cbRealName'", CheckBox.class);
    target.etContactPhone = Utils.findRequiredViewAsType(source, R.id.et_contact_phone, "field 'etContactPhone'", EditFormatText.class);
    target.etPayMoney = Utils.findRequiredViewAsType(source, R.id.et_pay_money, "field 'etPayMoney'", EditFormatText.class);
    target.btnQuery = Utils.findRequiredViewAsType(source, R.id.btn_query, "field 'btnQuery'", Button.class);
    target.lvFreq = Utils.findRequiredViewAsType(source, R.id.lv_freq, "field 'lvFreq'", ListView.class);
    target.lytFreq = Utils.findRequiredViewAsType(source, R.id.lyt_freq, "field 'lytFreq'", LinearLayout.class);
    target.ivCommonDelete = Utils.findRequiredViewAsType(source, R.id.iv_common_delete, "field 'ivCommonDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field assigned in the constructor is nulled here, so any binding added above needs a
    // matching line in this list.
    target.tvAreaContent = null;
    target.vAreaSelector = null;
    target.lytArea = null;
    target.tvTime = null;
    target.etOilcardNo = null;
    target.etOilcardName = null;
    target.cbRealName = null;
    target.etContactPhone = null;
    target.etPayMoney = null;
    target.btnQuery = null;
    target.lvFreq = null;
    target.lytFreq = null;
    target.ivCommonDelete = null;

    // Dropping the target makes any later unbind hit the guard above.
    this.target = null;
  }
}
