/*
 * Butterknife binding for PersonFrag: the constructor looks up each of the eight views by id in
 * source and writes it into the matching field of target, and unbind clears those fields and the
 * stored target. The constructor runs on the UI thread and must finish before PersonFrag touches
 * any view; unbind can succeed only once.
 */
package cn.net.allario.android.activity.user.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;

public class PersonFrag_ViewBinding<T extends PersonFrag> implements Unbinder {
    protected T target;

    @UiThread
    public PersonFrag_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view is not of the
        // given class; the quoted field name is used in that error message.
        target.crAccountLname = Utils.findRequiredViewAsType(source, R.id.cr_account_lname, "field 'crAccountLname'", MenuRowLayout.class);
        target.crAccountUname = Utils.findRequiredViewAsType(source, R.id.cr_account_uname, "field 'crAccountUname'", MenuRowLayout.class);
        target.crAccountCredentialsId = Utils.findRequiredViewAsType(source, R.id.cr_account_credentials_id, "field 'crAccountCredentialsId'", MenuRowLayout.class);
        target.crAccountAddr = Utils.findRequiredViewAsType(source, R.id.cr_account_addr, "field 'crAccountAddr'", MenuRowLayout.class);
        target.crAccountPostcode = Utils.findRequiredViewAsType(source, R.id.cr_account_postcode, "field 'crAccountPostcode'", MenuRowLayout.class);
        target.lytRefresh = Utils.findRequiredViewAsType(source, R.id.lyt_refresh, "field 'lytRefresh'", SwipeRefreshLayout.class);
        target.btnReal = Utils.findRequiredViewAsType(source, R.id.btn_real, "field 'btnReal'", Button.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);


    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.crAccountLname = null;
        target.crAccountUname = null;
        target.crAccountCredentialsId = null;
        target.crAccountAddr = null;
        target.crAccountPostcode = null;
        target.lytRefresh = null;
        target.btnReal = null;
        target.tvTip = null;

        this.target = null;
    }
}
