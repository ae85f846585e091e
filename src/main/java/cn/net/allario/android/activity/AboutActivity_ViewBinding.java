/*
 * Connects the six MenuRowLayout fields of AboutActivity to views in the inflated layout, and
 * clears them again later. The constructor looks up each id in source and assigns the view to the
 * target. unbind nulls the same six fields and drops the target, so it can run only once per
 * binding.
 */
package cn.net.allario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;

public class AboutActivity_ViewBinding<T extends AboutActivity>
    implements Unbinder {
  protected T target;

  @UiThread
  public AboutActivity_ViewBinding(T target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is absent or the view is not a MenuRowLayout.
    // The quoted field text is used in that error message.
    target.crVersion = Utils.findRequiredViewAsType(
        source, R.id.cr_version, "field 'crVersion'",
        MenuRowLayout.class);
    target.crSwitchVer = Utils.findRequiredViewAsType(
        source, R.id.cr_switch_ver, "field 'crSwitchVer'",
        MenuRowLayout.class);
    target.crDevServer = Utils.findRequiredViewAsType(
        source, R.id.cr_dev_server, "field 'crDevServer'",
        MenuRowLayout.class);
    target.crAutodownload = Utils.findRequiredViewAsType(
        source, R.id.cr_autodownload, "field 'crAutodownload'",
        MenuRowLayout.class);
    target.crMessage = Utils.findRequiredViewAsType(
        source, R.id.cr_message, "field 'crMessage'",
        MenuRowLayout.class);
    target.crSwitchWs = Utils.findRequiredViewAsType(
        source, R.id.cr_switch_ws, "field 'crSwitchWs'",
        MenuRowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException(
        "Bindings already cleared.");

    target.crVersion = null;
    target.crSwitchVer = null;
    target.crDevServer = null;
    target.crAutodownload = null;
    target.crMessage = null;
    target.crSwitchWs = null;

    this.target = null;
  }
}
