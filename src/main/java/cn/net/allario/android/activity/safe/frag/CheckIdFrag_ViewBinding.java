/*
 * Connects each view field of CheckIdFrag to the view with the matching id in the inflated layout,
 * and clears those fields again on unbind. Each lookup requires the view to exist with the
 * expected type, and names the field for the error raised when it does not. The binding keeps its
 * target only until unbind, so a second unbind fails.
 */
package cn.net.allario.android.activity.safe.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class CheckIdFrag_ViewBinding<T extends CheckIdFrag> implements Unbinder {
    protected T target;

    /**
     * Runs on the UI thread. All nine fields are assigned here, including the package-private
     * ones, which is why this class shares the fragment's package.
     */
    @UiThread
    public CheckIdFrag_ViewBinding(T target, View source) {
        this.target = target;

        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        target.tvCheckId = Utils.findRequiredViewAsType(source, R.id.tv_check_id, "field 'tvCheckId'", TextView.class);
        target.etCheckId = Utils.findRequiredViewAsType(source, R.id.et_check_id, "field 'etCheckId'", EditFormatText.class);
        target.lytRandcode = Utils.findRequiredViewAsType(source, R.id.lyt_randcode, "field 'lytRandcode'", LinearLayout.class);
        target.etRandcode = Utils.findRequiredViewAsType(source, R.id.et_randcode, "field 'etRandcode'", EditFormatText.class);
        target.pbHttp = Utils.findRequiredViewAsType(source, R.id.pb_http, "field 'pbHttp'", ProgressBar.class);
        target.ivRandcode = Utils.findRequiredViewAsType(source, R.id.iv_randcode, "field 'ivRandcode'", ImageView.class);
        target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_prev, "field 'btnPrev'", Button.class);
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so the second call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling every field drops the fragment's references to the views, so they can be
        // released with the layout.
        target.tvTip = null;
        target.tvCheckId = null;
        target.etCheckId = null;
        target.lytRandcode = null;
        target.etRandcode = null;
        target.pbHttp = null;
        target.ivRandcode = null;
        target.btnPrev = null;
        target.btnNext = null;

        // Clearing target is what marks this binding as used up.
        this.target = null;
    }
}
