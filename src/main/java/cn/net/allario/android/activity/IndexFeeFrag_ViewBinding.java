/*
 * Connects IndexFeeFrag's top-bar views, its three shortcut rows and the fee grid to the inflated
 * fragment layout, and clears them again on unbind. The constructor resolves eight ids in source
 * and assigns the typed views to the target. unbind nulls the same eight fields and drops the
 * target, so the fragment's view fields read as null after it runs.
 */
package cn.net.allario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class IndexFeeFrag_ViewBinding<T extends IndexFeeFrag>
    implements Unbinder {
  protected T target;

  @UiThread
  public IndexFeeFrag_ViewBinding(T target,
      View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw, naming the field from the
    // quoted text. Every one of these eight views must therefore stay in the layout with its
    // declared type.
    target.ivNewVersion = Utils.findRequiredViewAsType(
        source, R.id.iv_new_version, "field 'ivNewVersion'",
        ImageView.class);
    target.ivFunctionLeft = Utils.findRequiredViewAsType(
        source, R.id.iv_function_left, "field 'ivFunctionLeft'",
        ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(
        source, R.id.tv_title, "field 'tvTitle'",
        TextView.class);
    target.tvFunctionRight = Utils.findRequiredViewAsType(
        source, R.id.tv_function_right, "field 'tvFunctionRight'",
        TextView.class);
    target.lytTransferBalance = Utils.findRequiredViewAsType(
        source, R.id.lyt_transfer_balance, "field 'lytTransferBalance'",
        LinearLayout.class);
    target.lytBankRecharge = Utils.findRequiredViewAsType(
        source, R.id.lyt_bank_recharge, "field 'lytBankRecharge'",
        LinearLayout.class);
    target.lytUserFees = Utils.findRequiredViewAsType(
        source, R.id.lyt_user_fees, "field 'lytUserFees'",
        LinearLayout.class);
    target.gvFee = Utils.findRequiredViewAsType(
        source, R.id.gv_fee, "field 'gvFee'",
        GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException(
        "Bindings already cleared.");

    target.ivNewVersion = null;
    target.ivFunctionLeft = null;
    target.tvTitle = null;
    target.tvFunctionRight = null;
    target.lytTransferBalance = null;
    target.lytBankRecharge = null;
    target.lytUserFees = null;
    target.gvFee = null;

    this.target = null;
  }
}
