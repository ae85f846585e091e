/*
 * Connects SafeQuesFrag's view fields to the views of an inflated layout and later releases them.
 * The constructor looks up each id in source and casts it to the field's type, passing
 * findRequiredViewAsType a field description for its error when a view is missing or of another
 * type. unbind nulls every field and the stored target, so a second call throws
 * IllegalStateException.
 */
package cn.net.allario.android.activity.safe.frag.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class SafeQuesFrag_ViewBinding<T extends SafeQuesFrag> implements Unbinder {
  /**
   * Held only until unbind, which uses it to reach the fields and then clears it.
   */
  protected T target;

  @UiThread
  public SafeQuesFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.lytSafeQues = Utils.findRequiredViewAsType(source, R.id.lyt_safe_ques, "field 'lytSafeQues'", LinearLayout.class);
    target.tvQuId = Utils.findRequiredViewAsType(source, R.id.tv_qu_id, "field 'tvQuId'", TextView.class);
    target.tvQuName = Utils.findRequiredViewAsType(source, R.id.tv_qu_name, "field 'tvQuName'", TextView.class);
    target.etSafeQuesAnswer = Utils.findRequiredViewAsType(source, R.id.et_safe_ques_answer, "field 'etSafeQuesAnswer'", EditFormatText.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_safeques1, "field 'btnPrev'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_safeques2, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTip = null;
    target.lytSafeQues = null;
    target.tvQuId = null;
    target.tvQuName = null;
    target.etSafeQuesAnswer = null;
    target.btnPrev = null;
    target.btnNext = null;

    this.target = null;
  }
}
