/*
 * Connects the switch and the reset row of QuesManageFrag to their views and clears them on
 * unbind. A second unbind throws, because target is already null.
 */
package cn.net.allario.android.activity.safe.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.MenuRowLayout;

public class QuesManageFrag_ViewBinding<T extends QuesManageFrag> implements Unbinder {
  protected T target;

  @UiThread
  public QuesManageFrag_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes this lookup throw.
    target.swSafeQues = Utils.findRequiredViewAsType(source, R.id.sw_safe_ques, "field 'swSafeQues'", Switch.class);
    target.crQuesReset = Utils.findRequiredViewAsType(source, R.id.cr_ques_reset, "field 'crQuesReset'", MenuRowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swSafeQues = null;
    target.crQuesReset = null;

    // Clearing target lets the guard above reject a repeated unbind.
    this.target = null;
  }
}
