/*
 * Connects each view field of ModifyCardPwdFrag to the view with the matching id and clears them
 * again on unbind. Every lookup requires the view to exist with the given type, and names the
 * field in its error. Once unbound, the binding holds no target and refuses a second unbind.
 */
package cn.net.allario.android.activity.safe.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class ModifyCardPwdFrag_ViewBinding<T extends ModifyCardPwdFrag> implements Unbinder {
    protected T target;

    @UiThread
    public ModifyCardPwdFrag_ViewBinding(T target, View source) {
        this.target = target;

        target.etCardNo = Utils.findRequiredViewAsType(source, R.id.et_card_no, "field 'etCardNo'", EditFormatText.class);
        target.etPwdOld = Utils.findRequiredViewAsType(source, R.id.et_pwd_old, "field 'etPwdOld'", EditFormatText.class);
        target.etPwdNew1 = Utils.findRequiredViewAsType(source, R.id.et_pwd_new1, "field 'etPwdNew1'", EditFormatText.class);
        target.etPwdNew2 = Utils.findRequiredViewAsType(source, R.id.et_pwd_new2, "field 'etPwdNew2'", EditFormatText.class);
        target.btnUpdatePwd = Utils.findRequiredViewAsType(source, R.id.btn_update_pwd, "field 'btnUpdatePwd'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A cleared target means this binding was already unbound, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.etCardNo = null;
        target.etPwdOld = null;
        target.etPwdNew1 = null;
        target.etPwdNew2 = null;
        target.btnUpdatePwd = null;

        // Dropping target after nulling the fields leaves the fragment free of view references.
        this.target = null;
    }
}
