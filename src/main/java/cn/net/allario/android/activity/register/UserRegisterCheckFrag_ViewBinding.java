/*
 * Binds the nine views of UserRegisterCheckFrag from its layout and releases them again. The
 * constructor looks up each required view by id inside source and casts it to the field's type.
 * unbind sets every one of those fields to null and then drops the target.
 */
package cn.net.allario.android.activity.register;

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

public class UserRegisterCheckFrag_ViewBinding<T extends UserRegisterCheckFrag> implements Unbinder
{
    protected T target;

    @UiThread
    public UserRegisterCheckFrag_ViewBinding(T target, View source)
    {
        this.target = target;

        // Butter Knife's findRequiredViewAsType throws when an id is absent or names a view of
        // another type. A layout change that removes or retypes any of these views therefore fails
        // here, at bind time, rather than later during use.
        target.etPhoneId = Utils.findRequiredViewAsType(source, R.id.et_phone_id, "field 'etPhoneId'", EditFormatText.class);
        target.etCheckCode = Utils.findRequiredViewAsType(source, R.id.et_check_code, "field 'etCheckCode'", EditFormatText.class);
        target.tvCheckcodeHint = Utils.findRequiredViewAsType(source, R.id.tv_checkcode_hint, "field 'tvCheckcodeHint'", TextView.class);
        target.cbCard = Utils.findRequiredViewAsType(source, R.id.cb_card, "field 'cbCard'", CheckBox.class);
        target.lytCardId = Utils.findRequiredViewAsType(source, R.id.lyt_card_id, "field 'lytCardId'", LinearLayout.class);
        target.etCardId = Utils.findRequiredViewAsType(source, R.id.et_card_id, "field 'etCardId'", EditFormatText.class);
        target.lytCardPwd = Utils.findRequiredViewAsType(source, R.id.lyt_card_pwd, "field 'lytCardPwd'", LinearLayout.class);
        target.etCardPwd = Utils.findRequiredViewAsType(source, R.id.et_card_pwd, "field 'etCardPwd'", EditFormatText.class);
        target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'btnRegister'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // Clearing target at the end makes a second unbind throw IllegalStateException instead of
        // quietly nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.etPhoneId = null;
        target.etCheckCode = null;
        target.tvCheckcodeHint = null;
        target.cbCard = null;
        target.lytCardId = null;
        target.etCardId = null;
        target.lytCardPwd = null;
        target.etCardPwd = null;
        target.btnRegister = null;

        this.target = null;
    }
}
