/*
 * Binds the views of an inflated asset-index layout to fields of a MyAssetIndexFrag and later
 * releases them. The constructor looks up each id under the given root view and stores the result
 * straight into the target's fields, so those fields are usable as soon as it returns. unbind sets
 * the same fields back to null and drops the target, and may be called at most once per binding.
 */
package cn.net.allario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

public class MyAssetIndexFrag_ViewBinding<T extends MyAssetIndexFrag> implements Unbinder{
    /**
     * Set by the constructor and kept only until unbind; it is null afterwards, which is how
     * unbind detects a second call.
     */
    protected T target;

    /**
     * Each lookup is required: Butter Knife's Utils throws an IllegalStateException naming the
     * quoted field when the id is absent from the view tree. The typed variant also fails when the
     * found view is not of the given class. A layout change that drops or retypes any of these ids
     * therefore fails here, at binding time, rather than later when the field is used.
     */
    @UiThread
    public MyAssetIndexFrag_ViewBinding(T target, View view) {
        this.target = target;
        target.tvLogin = Utils.findRequiredViewAsType(view,R.id.tv_login,"field 'tvLogin'", TextView.class);
        target.tvUserReal = Utils.findRequiredViewAsType(view,R.id.tv_user_real,"field 'tvUserReal'", TextView.class);
        target.pbQuery = Utils.findRequiredViewAsType(view,R.id.pb_query,"field 'pbQuery'", ProgressBar.class);
        target.ivUserInfo = Utils.findRequiredViewAsType(view,R.id.iv_user_info,"field 'ivUserInfo'", ImageView.class);
        target.lytUserBalance = Utils.findRequiredViewAsType(view,R.id.lyt_user_balance,"field 'lytUserBalance'", RelativeLayout.class);
        target.tvTotalBalance = Utils.findRequiredViewAsType(view,R.id.tv_total_balance,"field 'tvTotalBalance'", TextView.class);
        target.tvRegBalance1 = Utils.findRequiredViewAsType(view,R.id.tv_reg_balance1,"field 'tvRegBalance1'", TextView.class);
        target.ivBalanceVisiable = Utils.findRequiredViewAsType(view,R.id.iv_balance_visiable,"field 'ivBalanceVisiable'", ImageView.class);
        target.lytUserBelong = Utils.findRequiredViewAsType(view,R.id.lyt_user_belong,"field 'lytUserBelong'", LinearLayout.class);
        target.lytRegBalance = Utils.findRequiredViewAsType(view,R.id.lyt_reg_balance,"field 'lytRegBalance'", RelativeLayout.class);
        target.tvRegBalance = Utils.findRequiredViewAsType(view,R.id.tv_reg_balance,"field 'tvRegBalance'", TextView.class);
        // This view is looked up without a type, so the field receives a plain View; the same
        // holds for viewSpacePoints below.
        target.viewSpaceRegbalance = Utils.findRequiredView(view,R.id.view_space_regbalance,"field 'viewSpaceRegbalance'");
        target.lytRegCardNums = Utils.findRequiredViewAsType(view,R.id.lyt_reg_card_nums,"field 'lytRegCardNums'", RelativeLayout.class);
        target.tvRegCardNums = Utils.findRequiredViewAsType(view,R.id.tv_reg_card_nums,"field 'tvRegCardNums'", TextView.class);
        target.tvRegCardBalance = Utils.findRequiredViewAsType(view,R.id.tv_reg_card_balance,"field 'tvRegCardBalance'", TextView.class);
        target.lytRegPoints = Utils.findRequiredViewAsType(view,R.id.lyt_reg_points,"field 'lytRegPoints'", RelativeLayout.class);
        target.tvRegPoints = Utils.findRequiredViewAsType(view,R.id.tv_reg_points,"field 'tvRegPoints'", TextView.class);
        target.viewSpacePoints = Utils.findRequiredView(view,R.id.view_space_points,"field 'viewSpacePoints'");
        target.lytBankCardNums = Utils.findRequiredViewAsType(view,R.id.lyt_bank_card_nums,"field 'lytBankCardNums'", RelativeLayout.class);
        target.tvBankCardNums = Utils.findRequiredViewAsType(view,R.id.tv_bank_card_nums,"field 'tvBankCardNums'", TextView.class);
        target.lytCards = Utils.findRequiredViewAsType(view,R.id.lyt_cards,"field 'lytCards'", RecyclerView.class);
        target.fabAddCard = Utils.findRequiredViewAsType(view,R.id.fab_add_card,"field 'fabAddCard'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clears every field the constructor set, so the target holds no references to views from
        // a destroyed layout.
        target.tvLogin = null;
        target.tvUserReal = null;
        target.pbQuery = null;
        target.ivUserInfo = null;
        target.lytUserBalance = null;
        target.tvTotalBalance = null;
        target.tvRegBalance1 = null;
        target.ivBalanceVisiable = null;
        target.lytUserBelong = null;
        target.lytRegBalance = null;
        target.tvRegBalance = null;
        target.viewSpaceRegbalance = null;
        target.lytRegCardNums = null;
        target.tvRegCardNums = null;
        target.tvRegCardBalance = null;
        target.lytRegPoints = null;
        target.tvRegPoints = null;
        target.viewSpacePoints = null;
        target.lytBankCardNums = null;
        target.tvBankCardNums = null;
        target.lytCards = null;
        target.fabAddCard = null;
        this.target = null;
    }
}
