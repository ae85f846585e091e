/*
 * Connects UserIndexFrag's annotated fields to the views found under a given root view, and clears
 * them again. The constructor must run before the fragment uses those fields, and unbind may run
 * only once for each binding object.
 */
package cn.net.allario.android.activity.user.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;

/**
 * Created once per binding; target is non-null from the constructor until unbind.
 */
public class UserIndexFrag_ViewBinding<T extends UserIndexFrag> implements Unbinder {
  protected T target;

  @UiThread
  public UserIndexFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong class fails at once with an
    // exception naming the field, and no field is left null.
    target.ivPerson = Utils.findRequiredViewAsType(source, R.id.iv_person, "field 'ivPerson'", ImageView.class);
    target.tvPersonName = Utils.findRequiredViewAsType(source, R.id.tv_person_name, "field 'tvPersonName'", TextView.class);
    target.tvPersonReal = Utils.findRequiredViewAsType(source, R.id.tv_person_real, "field 'tvPersonReal'", TextView.class);
    // vPersonSelector is declared as a plain View, so it needs no type check.
    target.vPersonSelector = Utils.findRequiredView(source, R.id.v_person_selector, "field 'vPersonSelector'");
    target.lytPerson = Utils.findRequiredViewAsType(source, R.id.lyt_person, "field 'lytPerson'", LinearLayout.class);
    target.crAccountPhone = Utils.findRequiredViewAsType(source, R.id.cr_account_phone, "field 'crAccountPhone'", MenuRowLayout.class);
    target.crAccountEmail = Utils.findRequiredViewAsType(source, R.id.cr_account_email, "field 'crAccountEmail'", MenuRowLayout.class);
    target.crUserPwd = Utils.findRequiredViewAsType(source, R.id.cr_user_pwd, "field 'crUserPwd'", MenuRowLayout.class);
    target.crCardPwd = Utils.findRequiredViewAsType(source, R.id.cr_card_pwd, "field 'crCardPwd'", MenuRowLayout.class);
    target.crSafe = Utils.findRequiredViewAsType(source, R.id.cr_safe, "field 'crSafe'", MenuRowLayout.class);
    target.btnExit = Utils.findRequiredViewAsType(source, R.id.btn_exit, "field 'btnExit'", Button.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the fragment's references to its views; after this, initViews
    // handlers and refreshUserInfo can no longer reach them.
    target.ivPerson = null;
    target.tvPersonName = null;
    target.tvPersonReal = null;
    target.vPersonSelector = null;
    target.lytPerson = null;
    target.crAccountPhone = null;
    target.crAccountEmail = null;
    target.crUserPwd = null;
    target.crCardPwd = null;
    target.crSafe = null;
    target.btnExit = null;
    target.tvTip = null;

    this.target = null;
  }
}
