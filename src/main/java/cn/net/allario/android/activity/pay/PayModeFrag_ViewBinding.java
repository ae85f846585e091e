/*
 * Binds the PayModeFrag layout's views into the fragment's fields and later clears them. The
 * constructor looks up each view by resource id inside the given source view and writes it
 * directly into a field of the target. unbind then sets every one of those fields to null and
 * drops the target. The two methods run in that order, each once: calling unbind a second time
 * throws rather than clearing again. Both methods list the same fields in the same order, so a new
 * view must be added to both.
 */
package cn.net.allario.android.activity.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.net.allario.activity.R;

/**
 * The type parameter lets this binding serve PayModeFrag and its subclasses. The fields are
 * assigned directly from this class, so the language requires that they are not private.
 */
public class PayModeFrag_ViewBinding<T extends PayModeFrag> implements Unbinder {
  /**
   * Set only between construction and unbind. unbind checks for null here to detect a second call.
   */
  protected T target;

  /**
   * Runs on the UI thread. Every lookup is required: if source has no view with one of these ids,
   * or the view is not of the requested class, Butter Knife throws and names the field in its
   * message.
   */
  @UiThread
  public PayModeFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.lytOrderInfo = Utils.findRequiredViewAsType(source, R.id.lyt_order_info, "field 'lytOrderInfo'", LinearLayout.class);
    target.tvCouponUse = Utils.findRequiredViewAsType(source, R.id.tv_coupon_use, "field 'tvCouponUse'", TextView.class);
    // Selector views are fetched with findRequiredView and no class, so the field only has to
    // accept a plain View. The four other selector fields are bound the same way.
    target.vCouponSelector = Utils.findRequiredView(source, R.id.v_coupon_selector, "field 'vCouponSelector'");
    target.lytRewardCoupon = Utils.findRequiredViewAsType(source, R.id.lyt_reward_coupon, "field 'lytRewardCoupon'", LinearLayout.class);
    target.tvRedpacketBalance = Utils.findRequiredViewAsType(source, R.id.tv_redpacket_balance, "field 'tvRedpacketBalance'", TextView.class);
    target.tvRedpacketUse = Utils.findRequiredViewAsType(source, R.id.tv_redpacket_use, "field 'tvRedpacketUse'", TextView.class);
    target.vRedpacketSelector = Utils.findRequiredView(source, R.id.v_redpacket_selector, "field 'vRedpacketSelector'");
    target.lytRewardRedpacket = Utils.findRequiredViewAsType(source, R.id.lyt_reward_redpacket, "field 'lytRewardRedpacket'", LinearLayout.class);
    target.tvPointsBalance = Utils.findRequiredViewAsType(source, R.id.tv_points_balance, "field 'tvPointsBalance'", TextView.class);
    target.tvPointsUse1 = Utils.findRequiredViewAsType(source, R.id.tv_points_use1, "field 'tvPointsUse1'", TextView.class);
    target.tvPointsUse2 = Utils.findRequiredViewAsType(source, R.id.tv_points_use2, "field 'tvPointsUse2'", TextView.class);
    target.vPointsSelector = Utils.findRequiredView(source, R.id.v_points_selector, "field 'vPointsSelector'");
    target.lytRewardPoints = Utils.findRequiredViewAsType(source, R.id.lyt_reward_points, "field 'lytRewardPoints'", LinearLayout.class);
    target.tvPayRemainder = Utils.findRequiredViewAsType(source, R.id.tv_pay_remainder, "field 'tvPayRemainder'", TextView.class);
    target.lytPayReward = Utils.findRequiredViewAsType(source, R.id.lyt_pay_reward, "field 'lytPayReward'", LinearLayout.class);
    // This is the only binding checked as RelativeLayout, so the layout element and the field type
    // must change together.
    target.lytPayResult = Utils.findRequiredViewAsType(source, R.id.lyt_pay_result, "field 'lytPayResult'", RelativeLayout.class);
    target.tvPayTitle = Utils.findRequiredViewAsType(source, R.id.tv_pay_title, "field 'tvPayTitle'", TextView.class);
    target.tvRegAccount = Utils.findRequiredViewAsType(source, R.id.tv_reg_account, "field 'tvRegAccount'", TextView.class);
    target.tvRegAccountBalance = Utils.findRequiredViewAsType(source, R.id.tv_reg_account_balance, "field 'tvRegAccountBalance'", TextView.class);
    target.vPayRegAccountSelector = Utils.findRequiredView(source, R.id.v_pay_reg_account_selector, "field 'vPayRegAccountSelector'");
    target.lytPayRegAccount = Utils.findRequiredViewAsType(source, R.id.lyt_pay_reg_account, "field 'lytPayRegAccount'", LinearLayout.class);
    target.tvCardAccount = Utils.findRequiredViewAsType(source, R.id.tv_card_account, "field 'tvCardAccount'", TextView.class);
    target.tvCardAccountBalance = Utils.findRequiredViewAsType(source, R.id.tv_card_account_balance, "field 'tvCardAccountBalance'", TextView.class);
    target.vPayCardAccountSelector = Utils.findRequiredView(source, R.id.v_pay_card_account_selector, "field 'vPayCardAccountSelector'");
    target.lytPayCardAccount = Utils.findRequiredViewAsType(source, R.id.lyt_pay_card_account, "field 'lytPayCardAccount'", LinearLayout.class);
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'btnPay'", Button.class);
    target.lytPay = Utils.findRequiredViewAsType(source, R.id.lyt_pay, "field 'lytPay'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each view field stops the fragment from holding references to its old view
    // hierarchy.
    target.lytOrderInfo = null;
    target.tvCouponUse = null;
    target.vCouponSelector = null;
    target.lytRewardCoupon = null;
    target.tvRedpacketBalance = null;
    target.tvRedpacketUse = null;
    target.vRedpacketSelector = null;
    target.lytRewardRedpacket = null;
    target.tvPointsBalance = null;
    target.tvPointsUse1 = null;
    target.tvPointsUse2 = null;
    target.vPointsSelector = null;
    target.lytRewardPoints = null;
    target.tvPayRemainder = null;
    target.lytPayReward = null;
    target.lytPayResult = null;
    target.tvPayTitle = null;
    target.tvRegAccount = null;
    target.tvRegAccountBalance = null;
    target.vPayRegAccountSelector = null;
    target.lytPayRegAccount = null;
    target.tvCardAccount = null;
    target.tvCardAccountBalance = null;
    target.vPayCardAccountSelector = null;
    target.lytPayCardAccount = null;
    target.btnPay = null;
    target.lytPay = null;

    // Clearing target last releases the fragment and makes any further unbind hit the check above.
    this.target = null;
  }
}
