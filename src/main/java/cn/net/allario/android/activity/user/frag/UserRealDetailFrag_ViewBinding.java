/*
 * Binds the views of a UserRealDetailFrag's layout to its fields and clears them again. The
 * constructor looks up ten views by id under the given root and stores each on the target. It uses
 * findRequiredViewAsType for typed fields and findRequiredView for vRealSelector, which is
 * declared as a plain View. Either helper throws when an id is missing. unbind() nulls every bound
 * field and then the target reference. A second call therefore fails, and the fragment's listeners
 * must not touch these fields after unbinding.
 */
package cn.net.allario.android.activity.user.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class UserRealDetailFrag_ViewBinding<T extends UserRealDetailFrag> implements Unbinder {
    protected T target;

    @UiThread
    public UserRealDetailFrag_ViewBinding(T target, View source) {
        this.target = target;

        target.lytRealCard = Utils.findRequiredViewAsType(source, R.id.lyt_real_card, "field 'lytRealCard'", LinearLayout.class);
        target.tvRealTitle = Utils.findRequiredViewAsType(source, R.id.tv_real_title, "field 'tvRealTitle'", TextView.class);
        target.tvRealContent = Utils.findRequiredViewAsType(source, R.id.tv_real_content, "field 'tvRealContent'", TextView.class);
        // No class is checked here because the field accepts any View.
        target.vRealSelector = Utils.findRequiredView(source, R.id.v_real_selector, "field 'vRealSelector'");
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditFormatText.class);
        target.etPersonId = Utils.findRequiredViewAsType(source, R.id.et_person_id, "field 'etPersonId'", EditFormatText.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditFormatText.class);
        target.cbProtocol = Utils.findRequiredViewAsType(source, R.id.cb_protocol_real, "field 'cbProtocol'", CheckBox.class);
        target.tvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol_real, "field 'tvProtocol'", TextView.class);
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against unbinding twice; the target is cleared only after all fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.lytRealCard = null;
        target.tvRealTitle = null;
        target.tvRealContent = null;
        target.vRealSelector = null;
        target.etName = null;
        target.etPersonId = null;
        target.etPhone = null;
        target.cbProtocol = null;
        target.tvProtocol = null;
        target.btnNext = null;

        this.target = null;
    }
}
