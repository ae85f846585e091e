/*
 * ButterKnife binding for UserActivity: the constructor looks up tv_hint in the source view as a
 * required TextView and assigns it to tvHint, and unbind clears that field and drops the target. A
 * second call to unbind throws IllegalStateException.
 */
package cn.net.allario.android.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class UserActivity_ViewBinding<T extends UserActivity> implements Unbinder {
    protected T target;

    @UiThread
    public UserActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the view is absent or is not a TextView, naming the
        // field in its message.
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.tvHint = null;

        this.target = null;
    }
}
