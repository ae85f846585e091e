/*
 * Assigns SafeResultFrag's result text, row container and next button from the layout, and nulls
 * them again on unbind. Each binding object serves one target, and unbind may run only once.
 */
package cn.net.allario.android.activity.safe.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class SafeResultFrag_ViewBinding<T extends SafeResultFrag> implements Unbinder {
  protected T target;

  @UiThread
  public SafeResultFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, naming the field in
    // the message.
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.lytSafeInfo = Utils.findRequiredViewAsType(source, R.id.lyt_safe_info, "field 'lytSafeInfo'", LinearLayout.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvResult = null;
    target.lytSafeInfo = null;
    target.btnNext = null;

    this.target = null;
  }
}
