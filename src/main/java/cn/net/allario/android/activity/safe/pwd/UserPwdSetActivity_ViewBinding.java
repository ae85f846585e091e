/*
 * Finds the tv_hint view in the given source and assigns it to the activity's tvHint, failing if
 * it is absent; unbind clears that field and the target, and a second unbind throws
 * IllegalStateException.
 */
package cn.net.allario.android.activity.safe.pwd;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class UserPwdSetActivity_ViewBinding<T extends UserPwdSetActivity> implements Unbinder {
    protected T target;

    @UiThread
    public UserPwdSetActivity_ViewBinding(T target, View source) {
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
