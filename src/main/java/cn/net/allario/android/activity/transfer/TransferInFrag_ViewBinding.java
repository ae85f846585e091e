/*
 * Connects TransferInFrag's view fields to the views of an inflated layout and later disconnects
 * them. The constructor looks up each view by id in source and assigns it to the matching field;
 * Butter Knife's required lookups raise an error when a view is absent or has another type. unbind
 * sets every field and its own target reference back to null, so a second call fails.
 */
package cn.net.allario.android.activity.transfer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class TransferInFrag_ViewBinding<T extends TransferInFrag> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a repeated call.
   */
  protected T target;

  @UiThread
  public TransferInFrag_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when this id is missing from the layout.
    target.etSrcId = Utils.findRequiredViewAsType(source, R.id.et_src_id, "field 'etSrcId'", EditFormatText.class);
    target.ivQuerySrcCard = Utils.findRequiredViewAsType(source, R.id.iv_query_src_card, "field 'ivQuerySrcCard'", ImageView.class);
    target.etSrcPwd = Utils.findRequiredViewAsType(source, R.id.et_src_pwd, "field 'etSrcPwd'", EditFormatText.class);
    target.lytRandcode = Utils.findRequiredViewAsType(source, R.id.lyt_randcode, "field 'lytRandcode'", LinearLayout.class);
    target.tvSrcHint = Utils.findRequiredViewAsType(source, R.id.tv_src_hint, "field 'tvSrcHint'", TextView.class);
    target.lytDest = Utils.findRequiredViewAsType(source, R.id.lyt_dest, "field 'lytDest'", LinearLayout.class);
    target.tvDestTitle = Utils.findRequiredViewAsType(source, R.id.tv_dest_title, "field 'tvDestTitle'", TextView.class);
    target.tvDestContent = Utils.findRequiredViewAsType(source, R.id.tv_dest_content, "field 'tvDestContent'", TextView.class);
    // This field is a plain View, so the lookup only checks that the view exists and does no type
    // cast.
    target.vDestSelector = Utils.findRequiredView(source, R.id.v_dest_selector, "field 'vDestSelector'");
    target.tvDestHint = Utils.findRequiredViewAsType(source, R.id.tv_dest_hint, "field 'tvDestHint'", TextView.class);
    target.etTransferMoney = Utils.findRequiredViewAsType(source, R.id.et_transfer_money, "field 'etTransferMoney'", EditFormatText.class);
    target.cbTransferAll = Utils.findRequiredViewAsType(source, R.id.cb_transfer_all, "field 'cbTransferAll'", CheckBox.class);
    target.btnTransfer = Utils.findRequiredViewAsType(source, R.id.btn_transfer, "field 'btnTransfer'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etSrcId = null;
    target.ivQuerySrcCard = null;
    target.etSrcPwd = null;
    target.lytRandcode = null;
    target.tvSrcHint = null;
    target.lytDest = null;
    target.tvDestTitle = null;
    target.tvDestContent = null;
    target.vDestSelector = null;
    target.tvDestHint = null;
    target.etTransferMoney = null;
    target.cbTransferAll = null;
    target.btnTransfer = null;

    // Dropping the target is what makes a second unbind throw instead of running again.
    this.target = null;
  }
}
