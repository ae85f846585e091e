/*
 * Connects the tv_hint view found in the source view to the activity's tvHint field when
 * constructed. unbind() clears that field and the target, and a repeated unbind() throws
 * IllegalStateException.
 */
package cn.net.allario.android.activity.safe.ques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class SafeQuesSetActivity_ViewBinding<T extends SafeQuesSetActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SafeQuesSetActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHint = null;

    this.target = null;
  }
}
