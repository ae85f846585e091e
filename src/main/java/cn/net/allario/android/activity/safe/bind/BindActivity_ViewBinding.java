/*
 * ButterKnife binding for the activity: its constructor looks up tvHint by R.id.tv_hint in the
 * given view and assigns it to the activity, and unbind() clears that field and its own target.
 */
package cn.net.allario.android.activity.safe.bind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class BindActivity_ViewBinding<T extends BindActivity> implements Unbinder {

    protected T target;

    @UiThread
    public BindActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind(), so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvHint = null;

        this.target = null;
    }
}
