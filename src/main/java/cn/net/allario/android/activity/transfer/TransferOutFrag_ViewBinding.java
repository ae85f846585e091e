/*
 * Binds TransferOutFrag's @BindView fields in the ButterKnife manner. The constructor looks up
 * each id in the source view and assigns the matching field, and unbind() sets every one of those
 * fields to null. The fragment should only touch these fields between construction and unbind(). A
 * second unbind() throws.
 */
package cn.net.allario.android.activity.transfer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class TransferOutFrag_ViewBinding<T extends TransferOutFrag> implements Unbinder {
  /**
   * Kept only so unbind() can clear the same fragment's fields; it is set to null at the end of
   * unbind().
   */
  protected T target;

  @UiThread
  public TransferOutFrag_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so the layout must contain every listed id.
    target.tvSelectSrcCard = Utils.findRequiredViewAsType(source, R.id.tv_select_src_card, "field 'tvSelectSrcCard'", TextView.class);
    target.lytSrc = Utils.findRequiredViewAsType(source, R.id.lyt_src, "field 'lytSrc'", LinearLayout.class);
    target.tvSrcTitle = Utils.findRequiredViewAsType(source, R.id.tv_src_title, "field 'tvSrcTitle'", TextView.class);
    target.tvSrcContent = Utils.findRequiredViewAsType(source, R.id.tv_src_content, "field 'tvSrcContent'", TextView.class);
    // vSrcSelector is bound as a plain View, so no type check is made for it.
    target.vSrcSelector = Utils.findRequiredView(source, R.id.v_src_selector, "field 'vSrcSelector'");
    target.tvSrcHint = Utils.findRequiredViewAsType(source, R.id.tv_src_hint, "field 'tvSrcHint'", TextView.class);
    target.etDestId = Utils.findRequiredViewAsType(source, R.id.et_dest_id, "field 'etDestId'", EditFormatText.class);
    target.etTransferMoney = Utils.findRequiredViewAsType(source, R.id.et_transfer_money, "field 'etTransferMoney'", EditFormatText.class);
    target.cbTransferAll = Utils.findRequiredViewAsType(source, R.id.cb_transfer_all, "field 'cbTransferAll'", CheckBox.class);
    target.btnTransfer = Utils.findRequiredViewAsType(source, R.id.btn_transfer, "field 'btnTransfer'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind() already ran, so calling it twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvSelectSrcCard = null;
    target.lytSrc = null;
    target.tvSrcTitle = null;
    target.tvSrcContent = null;
    target.vSrcSelector = null;
    target.tvSrcHint = null;
    target.etDestId = null;
    target.etTransferMoney = null;
    target.cbTransferAll = null;
    target.btnTransfer = null;

    // Dropping the target releases this binder's reference to the fragment.
    this.target = null;
  }
}
