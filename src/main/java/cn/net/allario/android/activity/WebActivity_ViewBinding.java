/*
 * Links WebActivity's view fields to views in an inflated layout and clears them again. The
 * constructor looks up each id in source and assigns the view as the field's type. unbind nulls
 * the fields and the target, so a second call throws, which BaseActivity's bound flag prevents.
 */
package cn.net.allario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class WebActivity_ViewBinding<T extends WebActivity> implements Unbinder {
    protected T target;

    @UiThread
    public WebActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException, naming the field, if the id is
        // missing or the view has another type.
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        target.pbLoad = Utils.findRequiredViewAsType(source, R.id.pbLoad, "field 'pbLoad'", ProgressBar.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.wv_comm, "field 'webView'", WebView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.tvHint = null;
        target.pbLoad = null;
        target.webView = null;

        this.target = null;
    }
}
