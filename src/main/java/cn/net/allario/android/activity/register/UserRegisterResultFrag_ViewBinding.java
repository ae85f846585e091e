/*
 * Butter Knife binding for UserRegisterResultFrag: it assigns the two layouts and the login button
 * from the inflated view, and unbind nulls them along with the target.
 */
package cn.net.allario.android.activity.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class UserRegisterResultFrag_ViewBinding<T extends UserRegisterResultFrag> implements Unbinder {
	protected T target;

	@UiThread
	public UserRegisterResultFrag_ViewBinding(T target, View source) {
		this.target = target;

		target.lytRegisterInfo = Utils.findRequiredViewAsType(source, R.id.lyt_register_info, "field 'lytRegisterInfo'", LinearLayout.class);
		target.lytRegisterCard = Utils.findRequiredViewAsType(source, R.id.lyt_register_card, "field 'lytRegisterCard'", LinearLayout.class);
		target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A null target means the bindings were already cleared, so a repeated unbind throws.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			target.lytRegisterInfo = null;
			target.lytRegisterCard = null;
			target.btnLogin = null;

			this.target = null;
			return;
		}
	}
}
