/*
 * Butter Knife view binding for RechargeDestFrag. The constructor looks up each view by id in
 * source and stores it in the matching fragment field, and unbind sets those fields back to null.
 * Each binding must be created after the layout is inflated and unbound once.
 */
package cn.net.allario.android.activity.recharge;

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

public class RechargeDestFrag_ViewBinding<T extends RechargeDestFrag> implements Unbinder {
	protected T target;

	@UiThread
	public RechargeDestFrag_ViewBinding(T target, View source) {
		this.target = target;

		// The findRequired lookups throw when the id is missing or the view has the wrong type;
		// the description string names the field in that error.
		target.lytDest = Utils.findRequiredViewAsType(source, R.id.lyt_dest, "field 'lytDest'", LinearLayout.class);
		target.tvDestTitle = Utils.findRequiredViewAsType(source, R.id.tv_dest_title, "field 'tvDestTitle'", TextView.class);
		target.tvDestContent = Utils.findRequiredViewAsType(source, R.id.tv_dest_content, "field 'tvDestContent'", TextView.class);
		// The selector is bound as a plain View, so no type check is made.
		target.vDestSelector = Utils.findRequiredView(source, R.id.v_dest_selector, "field 'vDestSelector'");
		target.tvDestHint = Utils.findRequiredViewAsType(source, R.id.tv_dest_hint, "field 'tvDestHint'", TextView.class);
		target.etRechargeMoney = Utils.findRequiredViewAsType(source, R.id.et_recharge_money, "field 'etRechargeMoney'", EditFormatText.class);
		target.cbRechargeFull = Utils.findRequiredViewAsType(source, R.id.cb_recharge_full, "field 'cbRechargeFull'", CheckBox.class);
		target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_recharge2, "field 'btnNext'", Button.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		T target = this.target;
		// A second call to unbind throws instead of clearing the fields again.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.lytDest = null;
		target.tvDestTitle = null;
		target.tvDestContent = null;
		target.vDestSelector = null;
		target.tvDestHint = null;
		target.etRechargeMoney = null;
		target.cbRechargeFull = null;
		target.btnNext = null;

		this.target = null;
	}
}
