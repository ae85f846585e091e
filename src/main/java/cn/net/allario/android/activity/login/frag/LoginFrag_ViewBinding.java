/*
 * Binds each view field of LoginFrag by resource id from a root view and clears them again. The
 * constructor looks up every field with Utils.findRequiredViewAsType, which throws when an id is
 * missing or the view has another type, so the layout must contain all thirteen ids. unbind nulls
 * the same thirteen fields and then the target, so calling it a second time throws
 * IllegalStateException. The fields are package-private or public, which lets this class in the
 * same package assign them directly.
 */
package cn.net.allario.android.activity.login.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class LoginFrag_ViewBinding<T extends LoginFrag> implements Unbinder
{
    /**
     * Holds the fragment until unbind; null afterwards.
     */
    protected T target;

    @UiThread
    public LoginFrag_ViewBinding(T target, View source)
    {
        this.target = target;

        // The quoted field name is used only in the error message when the lookup fails.
        target.lytLogin = Utils.findRequiredViewAsType(source, 
                R.id.lyt_login, "field 'lytLogin'",RelativeLayout.class);
        target.rgLogin = Utils.findRequiredViewAsType(source, 
                R.id.rg_login, "field 'rgLogin'", RadioGroup.class);
        target.ivLoginUserId = Utils.findRequiredViewAsType(source, 
                R.id.iv_login_user_id, "field 'ivLoginUserId'", ImageView.class);
        target.etLoginUserId = Utils.findRequiredViewAsType(source, 
                R.id.et_login_user_id, "field 'etLoginUserId'", EditFormatText.class);
        target.etLoginUserPwd = Utils.findRequiredViewAsType(source, 
                R.id.et_login_user_pwd, "field 'etLoginUserPwd'", EditFormatText.class);
        target.ivLoginCardId = Utils.findRequiredViewAsType(source, 
                R.id.iv_login_card_id, "field 'ivLoginCardId'", ImageView.class);
        target.etLoginCardId = Utils.findRequiredViewAsType(source,
                R.id.et_login_card_id, "field 'etLoginCardId'", EditFormatText.class);
        target.etLoginCardPwd = Utils.findRequiredViewAsType(source,
                R.id.et_login_card_pwd, "field 'etLoginCardPwd'", EditFormatText.class);
        target.ivLoginHisId = Utils.findRequiredViewAsType(source, 
                R.id.iv_login_his_id, "field 'ivLoginHisId'", ImageView.class);
        target.ivLoginPwdVisiable = Utils.findRequiredViewAsType(source, 
                R.id.iv_login_pwd_visiable, "field 'ivLoginPwdVisiable'", ImageView.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, 
                R.id.btn_login, "field 'btnLogin'", Button.class);
        target.tvResetLoginpwd = Utils.findRequiredViewAsType(source, 
                R.id.tv_reset_loginpwd, "field 'tvResetLoginpwd'", TextView.class);
        target.tvRegister = Utils.findRequiredViewAsType(source, 
                R.id.tv_register, "field 'tvRegister'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling each field drops the fragment's references to the view hierarchy.
        target.lytLogin = null;
        target.rgLogin = null;
        target.ivLoginUserId = null;
        target.etLoginUserId = null;
        target.etLoginUserPwd = null;
        target.ivLoginCardId = null;
        target.etLoginCardId = null;
        target.etLoginCardPwd = null;
        target.ivLoginHisId = null;
        target.ivLoginPwdVisiable = null;
        target.btnLogin = null;
        target.tvResetLoginpwd = null;
        target.tvRegister = null;

        this.target = null;
    }
}
