/*
 * Fills TransferResultFrag's four view fields from the inflated layout and clears them on unbind.
 * Each lookup checks the view's id and type, naming the field in the error if either fails. unbind
 * nulls each field and the fragment reference, so calling it twice throws.
 */
package cn.net.allario.android.activity.transfer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class TransferResultFrag_ViewBinding<T extends TransferResultFrag> implements Unbinder {
  protected T target;

  @UiThread
  public TransferResultFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.lytTransferInfo = Utils.findRequiredViewAsType(source, R.id.lyt_transfer_info, "field 'lytTransferInfo'", LinearLayout.class);
    target.lytTransferOutInfo = Utils.findRequiredViewAsType(source, R.id.lyt_transfer_out_info, "field 'lytTransferOutInfo'", LinearLayout.class);
    target.lytTransferInInfo = Utils.findRequiredViewAsType(source, R.id.lyt_transfer_in_info, "field 'lytTransferInInfo'", LinearLayout.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lytTransferInfo = null;
    target.lytTransferOutInfo = null;
    target.lytTransferInInfo = null;
    target.btnNext = null;

    // Clearing the reference lets the check above catch a second unbind.
    this.target = null;
  }
}
