/*
 * Binds the four views of the push-message layout to PushMsgActivity fields when constructed, and
 * sets those fields back to null in unbind.
 */
package cn.net.allario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class PushMsgActivity_ViewBinding<T extends PushMsgActivity> implements Unbinder {
    protected T target;

    @UiThread
    public PushMsgActivity_ViewBinding(T target, View view) {
        this.target = target;
        target.tvInfo = Utils.findRequiredViewAsType(view,R.id.tv_info,"field 'tvInfo'", TextView.class);
        target.pb = Utils.findRequiredViewAsType(view,R.id.pb_http,"field 'pb'", ProgressBar.class);
        target.lytWaitting = Utils.findRequiredViewAsType(view,R.id.lyt_waitting,"field 'lytWaitting'", LinearLayout.class);
        target.lvContent = Utils.findRequiredViewAsType(view,R.id.lv_content,"field 'lvContent'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is already null after the first one.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.tvInfo = null;
        target.pb = null;
        target.lytWaitting = null;
        target.lvContent = null;
        this.target = null;
    }
}
