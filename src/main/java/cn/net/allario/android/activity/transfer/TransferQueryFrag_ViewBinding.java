/*
 * Fills TransferQueryFrag's seven view fields from the inflated layout and clears them again when
 * unbound. The constructor looks up each id in the source view and casts it to the field's type,
 * with the quoted field name used in the error if the view is missing or of the wrong type. unbind
 * nulls every field and drops the fragment, so a second call throws.
 */
package cn.net.allario.android.activity.transfer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.ExSwipeRefreshLayout;

public class TransferQueryFrag_ViewBinding<T extends TransferQueryFrag> implements Unbinder {
  protected T target;

  @UiThread
  public TransferQueryFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.lytTransferIn = Utils.findRequiredViewAsType(source, R.id.lyt_transfer_in, "field 'lytTransferIn'", LinearLayout.class);
    target.lytTransferOut = Utils.findRequiredViewAsType(source, R.id.lyt_transfer_out, "field 'lytTransferOut'", LinearLayout.class);
    target.lytTransferSelf = Utils.findRequiredViewAsType(source, R.id.lyt_transfer_self, "field 'lytTransferSelf'", LinearLayout.class);
    target.pbQuery = Utils.findRequiredViewAsType(source, R.id.pb_query, "field 'pbQuery'", ProgressBar.class);
    target.lytRefresh = Utils.findRequiredViewAsType(source, R.id.lyt_refresh, "field 'lytRefresh'", ExSwipeRefreshLayout.class);
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", ListView.class);
    target.tvNoItem = Utils.findRequiredViewAsType(source, R.id.tv_no_item, "field 'tvNoItem'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws rather than running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lytTransferIn = null;
    target.lytTransferOut = null;
    target.lytTransferSelf = null;
    target.pbQuery = null;
    target.lytRefresh = null;
    target.lvContent = null;
    target.tvNoItem = null;

    // Dropping the fragment reference is what makes a repeated unbind detectable.
    this.target = null;
  }
}
