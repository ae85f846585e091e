/*
 * Binds the views of CommonFeeQueryWithFreqFrag in the Butter Knife style. The constructor looks
 * up each view by its id inside source and stores it in a package-visible field of the fragment. A
 * required lookup fails as soon as an id is missing from the inflated layout, so the layout and
 * the fields must stay in step. unbind() clears every field that the constructor set and then
 * drops the target, so the fragment holds no views once it is released.
 */
package cn.net.allario.android.activity.fee.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

/**
 * T is the fragment type, so this binding also serves subclasses of CommonFeeQueryWithFreqFrag
 * that inherit these fields.
 */
public class CommonFeeQueryWithFreqFrag_ViewBinding<T extends CommonFeeQueryWithFreqFrag> implements Unbinder {
    /**
     * Stays non-null from construction until unbind(), which uses null to mark the bindings as
     * cleared.
     */
    protected T target;

    /**
     * Must run on the UI thread after the layout has been inflated into source, because each
     * lookup searches that view tree.
     */
    @UiThread
    public CommonFeeQueryWithFreqFrag_ViewBinding(T target, View source) {
        this.target = target;

        target.tvAreaContent = Utils.findRequiredViewAsType(source, R.id.tv_area_content, "field 'tvAreaContent'", TextView.class);
        target.vAreaSelector = Utils.findRequiredView(source, R.id.v_area_selector, "field 'vAreaSelector'");
        target.lytArea = Utils.findRequiredViewAsType(source, R.id.lyt_area, "field 'lytArea'", LinearLayout.class);
        target.tvTypeTile = Utils.findRequiredViewAsType(source, R.id.tv_type_title, "field 'tvTypeTile'", TextView.class);
        target.tvTypeContent = Utils.findRequiredViewAsType(source, R.id.tv_type_content, "field 'tvTypeContent'", TextView.class);
        target.vTypeSelector = Utils.findRequiredView(source, R.id.v_type_selector, "field 'vTypeSelector'");
        target.lytType = Utils.findRequiredViewAsType(source, R.id.lyt_type, "field 'lytType'", LinearLayout.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.etUserno = Utils.findRequiredViewAsType(source, R.id.et_userno, "field 'etUserno'", EditFormatText.class);
        target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditFormatText.class);
        target.lytUsername = Utils.findRequiredViewAsType(source, R.id.lyt_username, "field 'lytUsername'", LinearLayout.class);
        target.etRandcode = Utils.findRequiredViewAsType(source, R.id.et_randcode, "field 'etRandcode'", EditFormatText.class);
        target.pbHttp = Utils.findRequiredViewAsType(source, R.id.pb_http, "field 'pbHttp'", ProgressBar.class);
        target.ivRandcode = Utils.findRequiredViewAsType(source, R.id.iv_randcode, "field 'ivRandcode'", ImageView.class);
        target.lytRandcode = Utils.findRequiredViewAsType(source, R.id.lyt_randcode, "field 'lytRandcode'", LinearLayout.class);
        target.btnQuery = Utils.findRequiredViewAsType(source, R.id.btn_query, "field 'btnQuery'", Button.class);
        target.lvFreq = Utils.findRequiredViewAsType(source, R.id.lv_freq, "field 'lvFreq'", ListView.class);
        target.lytFreq = Utils.findRequiredViewAsType(source, R.id.lyt_freq, "field 'lytFreq'", LinearLayout.class);
        target.ivCommonDelete = Utils.findRequiredViewAsType(source, R.id.iv_common_delete, "field 'ivCommonDelete'", ImageView.class);
    }

    /**
     * Subclasses that override this must call super so the fields here are also cleared.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call to unbind() fails here rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvAreaContent = null;
        target.vAreaSelector = null;
        target.lytArea = null;
        target.tvTypeTile = null;
        target.tvTypeContent = null;
        target.vTypeSelector = null;
        target.lytType = null;
        target.tvTime = null;
        target.etUserno = null;
        target.etUsername = null;
        target.lytUsername = null;
        target.etRandcode = null;
        target.pbHttp = null;
        target.ivRandcode = null;
        target.lytRandcode = null;
        target.btnQuery = null;
        target.lvFreq = null;
        target.lytFreq = null;
        target.ivCommonDelete = null;

        // Clearing the target last is what lets the null check above detect a repeated unbind().
        this.target = null;
    }
}
