/*
 * Butter Knife view binding for RechargeHistoryFrag. The constructor looks up the progress bar,
 * refresh layout, list and empty-text view by id in source and stores them in the fragment. unbind
 * sets them back to null and may run only once.
 */
package cn.net.allario.android.activity.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.ExSwipeRefreshLayout;

public class RechargeHistoryFrag_ViewBinding<T extends RechargeHistoryFrag> implements Unbinder {
	protected T target;

	@UiThread
	public RechargeHistoryFrag_ViewBinding(T target, View source) {
		this.target = target;

		target.pbQuery = Utils.findRequiredViewAsType(source, R.id.pb_query, "field 'pbQuery'", ProgressBar.class);
		target.lytRefresh = Utils.findRequiredViewAsType(source, R.id.lyt_refresh, "field 'lytRefresh'", ExSwipeRefreshLayout.class);
		target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", ListView.class);
		target.tvNoItem = Utils.findRequiredViewAsType(source, R.id.tv_no_item, "field 'tvNoItem'", TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		T target = this.target;
		// Unbinding twice throws instead of clearing the fields again.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.pbQuery = null;
		target.lytRefresh = null;
		target.lvContent = null;
		target.tvNoItem = null;

		this.target = null;
	}
}
