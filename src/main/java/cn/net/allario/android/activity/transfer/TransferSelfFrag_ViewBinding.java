/*
 * Connects each @BindView field of TransferSelfFrag to its view under the given root, and later
 * clears those fields. The constructor looks up every id in source and assigns the view, cast to
 * the field's type, to the target. unbind sets all fourteen fields and the stored target to null,
 * so it must follow the constructor and may run only once.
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

public class TransferSelfFrag_ViewBinding <T extends TransferSelfFrag> implements Unbinder
{
  /**
   * The fragment whose fields are filled; it is null after unbind, which is how a second unbind is
   * detected.
   */
  protected T target;

  @UiThread
  public TransferSelfFrag_ViewBinding(T target, View source)
  {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, with the quoted field name in its
    // message, when the id is absent or the view has another type. A layout missing any of these
    // ids therefore fails here rather than at first use.
    target.lytSrc = Utils.findRequiredViewAsType(source, R.id.lyt_src, "field 'lytSrc'", LinearLayout.class);
    target.tvSelectReg = Utils.findRequiredViewAsType(source, R.id.tv_select_reg, "field 'tvSelectReg'", TextView.class);
    target.tvSrcTitle = Utils.findRequiredViewAsType(source, R.id.tv_src_title, "field 'tvSrcTitle'", TextView.class);
    target.tvSrcContent = Utils.findRequiredViewAsType(source, R.id.tv_src_content, "field 'tvSrcContent'", TextView.class);
    // Fields typed as plain View need no cast, so findRequiredView is used.
    target.vSrcSelector = Utils.findRequiredView(source, R.id.v_src_selector, "field 'vSrcSelector'");
    target.tvSrcHint = Utils.findRequiredViewAsType(source, R.id.tv_src_hint, "field 'tvSrcHint'", TextView.class);
    target.lytDest = Utils.findRequiredViewAsType(source, R.id.lyt_dest, "field 'lytDest'", LinearLayout.class);
    target.tvDestTitle = Utils.findRequiredViewAsType(source, R.id.tv_dest_title, "field 'tvDestTitle'", TextView.class);
    target.tvDestContent = Utils.findRequiredViewAsType(source, R.id.tv_dest_content, "field 'tvDestContent'", TextView.class);
    target.vDestSelector = Utils.findRequiredView(source, R.id.v_dest_selector, "field 'vDestSelector'");
    target.tvDestHint = Utils.findRequiredViewAsType(source, R.id.tv_dest_hint, "field 'tvDestHint'", TextView.class);
    target.etTransferMoney = Utils.findRequiredViewAsType(source, R.id.et_transfer_money, "field 'etTransferMoney'", EditFormatText.class);
    target.cbTransferAll = Utils.findRequiredViewAsType(source, R.id.cb_transfer_all, "field 'cbTransferAll'", CheckBox.class);
    target.btnTransfer = Utils.findRequiredViewAsType(source, R.id.btn_transfer, "field 'btnTransfer'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    // A second call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, any code that reaches these fields sees null rather than views from a destroyed
    // layout.
    target.lytSrc = null;
    target.tvSelectReg = null;
    target.tvSrcTitle = null;
    target.tvSrcContent = null;
    target.vSrcSelector = null;
    target.tvSrcHint = null;
    target.lytDest = null;
    target.tvDestTitle = null;
    target.tvDestContent = null;
    target.vDestSelector = null;
    target.tvDestHint = null;
    target.etTransferMoney = null;
    target.cbTransferAll = null;
    target.btnTransfer = null;

    this.target = null;
  }
}
