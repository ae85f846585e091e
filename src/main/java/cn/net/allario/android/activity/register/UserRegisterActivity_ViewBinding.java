/*
 * Connects UserRegisterActivity's hint view to its layout. The constructor finds the required view
 * by id inside source and assigns it to the target's field. unbind clears that field and the
 * target reference, so a second unbind throws IllegalStateException.
 */
package cn.net.allario.android.activity.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class UserRegisterActivity_ViewBinding<T extends UserRegisterActivity> implements Unbinder
{
    protected T target;

    @UiThread
    public UserRegisterActivity_ViewBinding(T target, View source)
    {
        this.target = target;

        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvHint = null;

        this.target = null;
    }
}
