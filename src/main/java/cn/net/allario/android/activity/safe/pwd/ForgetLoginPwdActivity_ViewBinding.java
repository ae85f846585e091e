/*
 * Connects the activity's tvHint field to the tv_hint TextView found in the given source view, and
 * unbind clears that field and the stored target. A second unbind finds target null and throws
 * IllegalStateException, so bindings can be cleared only once.
 */
package cn.net.allario.android.activity.safe.pwd;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class ForgetLoginPwdActivity_ViewBinding<T extends ForgetLoginPwdActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ForgetLoginPwdActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvHint = null;

        this.target = null;
    }
}
