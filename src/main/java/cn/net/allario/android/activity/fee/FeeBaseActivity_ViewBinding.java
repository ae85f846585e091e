/*
 * Binds the tv_hint view from a source view into a FeeBaseActivity's tvHint field. unbind clears
 * both that field and the held target, and a second unbind throws IllegalStateException.
 */
package cn.net.allario.android.activity.fee;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class FeeBaseActivity_ViewBinding<T extends FeeBaseActivity> implements Unbinder {
    protected T target;

    @UiThread
    public FeeBaseActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvHint = null;

        this.target = null;
    }
}
