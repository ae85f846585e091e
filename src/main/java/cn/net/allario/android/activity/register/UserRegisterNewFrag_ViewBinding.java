/*
 * Butter Knife binding for UserRegisterNewFrag. The constructor looks up each bound view by id in
 * the inflated layout and assigns it to the fragment's field. unbind nulls those fields and drops
 * the target, so a second unbind throws.
 */
package cn.net.allario.android.activity.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class UserRegisterNewFrag_ViewBinding<T extends UserRegisterNewFrag> implements Unbinder {
	protected T target;

	@UiThread
	public UserRegisterNewFrag_ViewBinding(T target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is absent or the view is of another type, and
		// the quoted field name is used in that error.
		target.etPhoneId = Utils.findRequiredViewAsType(source, R.id.et_phone_id, "field 'etPhoneId'", EditFormatText.class);
		target.etLoginPwd = Utils.findRequiredViewAsType(source, R.id.et_login_pwd, "field 'etLoginPwd'", EditFormatText.class);
		target.etRandcode = Utils.findRequiredViewAsType(source, R.id.et_randcode, "field 'etRandcode'", EditFormatText.class);
		target.pbHttp = Utils.findRequiredViewAsType(source, R.id.pb_http, "field 'pbHttp'", ProgressBar.class);
		target.ivRandcode = Utils.findRequiredViewAsType(source, R.id.iv_randcode, "field 'ivRandcode'", ImageView.class);
		target.cbProtocol = Utils.findRequiredViewAsType(source, R.id.cb_protocol, "field 'cbProtocol'", CheckBox.class);
		target.tvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
		target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A null target means unbind already ran once.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			target.etPhoneId = null;
			target.etLoginPwd = null;
			target.etRandcode = null;
			target.pbHttp = null;
			target.ivRandcode = null;
			target.cbProtocol = null;
			target.tvProtocol = null;
			target.btnNext = null;

			this.target = null;
			return;
		}
	}
}
