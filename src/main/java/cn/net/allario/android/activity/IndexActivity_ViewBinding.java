/*
 * Connects IndexActivity's splash-screen views and its main-screen views, including tabs 1 and 3,
 * to the inflated layout, and releases them again. The constructor resolves every id in source and
 * stores the typed view on the target. unbind sets the same thirteen fields to null and drops the
 * target. The splash and main groups are both looked up from one source view, so that view's
 * layout must contain all of them at once.
 */
package cn.net.allario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class IndexActivity_ViewBinding<T extends IndexActivity>
    implements Unbinder {
  protected T target;

  @UiThread
  public IndexActivity_ViewBinding(T target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. A layout change that
    // drops or retypes one of these views therefore fails here, at binding time.
    target.lytSplash = Utils.findRequiredViewAsType(
        source, R.id.lyt_splash, "field 'lytSplash'",
        RelativeLayout.class);
    // Some ids do not follow their field names: ivSplashImg reads R.id.img and tvMainHint reads
    // R.id.hint_index. Renaming a layout id means editing the matching line here.
    target.ivSplashImg = Utils.findRequiredViewAsType(
        source, R.id.img, "field 'ivSplashImg'",
        ImageView.class);
    target.tvSplashProgress = Utils.findRequiredViewAsType(
        source, R.id.tv_progress, "field 'tvSplashProgress'",
        TextView.class);
    target.btnSplashReqTester = Utils.findRequiredViewAsType(
        source, R.id.btn_req_tester, "field 'btnSplashReqTester'",
        Button.class);
    target.tvSplashHint = Utils.findRequiredViewAsType(
        source, R.id.tv_hint, "field 'tvSplashHint'",
        TextView.class);
    target.lytMain = Utils.findRequiredViewAsType(
        source, R.id.lyt_main, "field 'lytMain'",
        LinearLayout.class);
    target.tvMainHint = Utils.findRequiredViewAsType(
        source, R.id.hint_index, "field 'tvMainHint'",
        TextView.class);
    target.ivMainTab1 = Utils.findRequiredViewAsType(
        source, R.id.index_iv_1, "field 'ivMainTab1'",
        ImageView.class);
    target.tvMainTab1 = Utils.findRequiredViewAsType(
        source, R.id.index_tv_1, "field 'tvMainTab1'",
        TextView.class);
    target.lytMainTab1 = Utils.findRequiredViewAsType(
        source, R.id.index_tab_1, "field 'lytMainTab1'",
        RelativeLayout.class);
    target.ivMainTab3 = Utils.findRequiredViewAsType(
        source, R.id.index_iv_3, "field 'ivMainTab3'",
        ImageView.class);
    target.tvMainTab3 = Utils.findRequiredViewAsType(
        source, R.id.index_tv_3, "field 'tvMainTab3'",
        TextView.class);
    target.lytMainTab3 = Utils.findRequiredViewAsType(
        source, R.id.index_tab_3, "field 'lytMainTab3'",
        RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works only once. Calling it after the target was cleared throws.
    if (target == null) throw new IllegalStateException(
        "Bindings already cleared.");

    target.lytSplash = null;
    target.ivSplashImg = null;
    target.tvSplashProgress = null;
    target.btnSplashReqTester = null;
    target.tvSplashHint = null;
    target.lytMain = null;
    target.tvMainHint = null;
    target.ivMainTab1 = null;
    target.tvMainTab1 = null;
    target.lytMainTab1 = null;
    target.ivMainTab3 = null;
    target.tvMainTab3 = null;
    target.lytMainTab3 = null;

    this.target = null;
  }
}
