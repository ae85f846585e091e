/*
 * Binds LoginHistoryFrag's list and its surrounding layout by resource id, throwing if either is
 * missing or of another type. unbind clears both fields and then the target, so a second call
 * throws IllegalStateException.
 */
package cn.net.allario.android.activity.login.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class LoginHistoryFrag_ViewBinding<T extends LoginHistoryFrag> implements Unbinder
{
    protected T target;

    @UiThread
    public LoginHistoryFrag_ViewBinding(T target, View source)
    {
        this.target = target;

        target.lvContent = Utils.findRequiredViewAsType(source,
                R.id.lv_content, "field 'lvContent'", ListView.class);
        target.lytLoginHistory = Utils.findRequiredViewAsType(source, 
                R.id.lyt_login_history, "field 'lytLoginHistory'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Drops the fragment's references to the bound views.
        target.lvContent = null;
        target.lytLoginHistory = null;

        this.target = null;
    }
}
