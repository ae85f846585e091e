/*
 * Shows the outcome of a finished recharge, read from the shared rechargeState of the
 * RechargeManager holder, as rows in three layouts: a summary, the paying side and the receiving
 * card. initViews wires the next button, clears all three layouts and leaves the button hidden;
 * showResult then fills the rows and shows the button. Both the button label and the message the
 * click dispatches depend on whether the login session reports more than zero cards, so the label
 * matches the path the click takes.
 */
package cn.net.allario.android.activity.recharge;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ListItemR1C2View;
import cn.net.allario.android.model.session.BankSession;

/**
 * Title: class RechargeResultFrag
 * Decription: view to show recharge result
 */
public class RechargeResultFrag extends BaseFragment {
    @BindView(R.id.lyt_recharge_info)
    LinearLayout lytRechargeInfo;
    @BindView(R.id.lyt_recharge_out_info)
    LinearLayout lytRechargeOutInfo;
    @BindView(R.id.lyt_recharge_in_info)
    LinearLayout lytRechargeInInfo;
    @BindView(R.id.btn_next)
    Button btnNext;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_recharge_result;
    }

    @Override
    protected final void initViews() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card count is read at click time, not when the label was set, so a count
                // that changed after showResult still decides between "ok" and an empty message.
                if (AccountManager.getInstance().loginSession.getCardNum() > 0) {
                    dispatchMessage("ok", null);
                } else {
                    dispatchMessage("");
                }
            }
        });
        // Clearing here means a rebuilt view never keeps rows from an earlier result; showResult
        // clears each layout again before filling it, so calling it twice does not duplicate rows.
        lytRechargeInfo.removeAllViews();
        lytRechargeOutInfo.removeAllViews();
        lytRechargeInInfo.removeAllViews();
        // initially, hide next button
        setNextButton("");
    }

    /**
     * Shows the next button with the given text, or hides it when the text is empty.
     *
     * @param text label of the next button
     */
    private void setNextButton(String text) {
        // Text that StringUtils.isEmpty treats as empty hides the button; any other text becomes
        // the label and makes the button visible, so one call both labels and shows it.
        if (StringUtils.isEmpty(text)) {
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setText(text);
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show top up result
     */
    public final void showResult() {
        // get summary info
        if ("OK".equals(RechargeManager.RechargeManagerHolder.getInstance().rechargeState.getResult())) {
            // Reached only when getResult() is exactly "OK"; putting the literal first also sends
            // a null result to the else branch without throwing.
            BankSession session = RechargeManager.RechargeManagerHolder.getInstance().rechargeState;
            lytRechargeInfo.removeAllViews();
            lytRechargeInfo.addView((new ListItemR1C2View(baseActivity, "业务流水", session.getToken(), true, true)).getViewGroup());
            lytRechargeInfo.addView((new ListItemR1C2View(baseActivity, "业务开始", session.getStartedAt(), false, false)).getViewGroup());
            lytRechargeInfo.addView((new ListItemR1C2View(baseActivity, "业务结束", session.getFinishedAt(), false, true)).getViewGroup());
            // The unit 元 is appended here, so an amount text of 50.00 shows as 50.00元.
            lytRechargeInfo.addView((new ListItemR1C2View(baseActivity, "充值金额", session.getAmountText() + "元", false, true)).getViewGroup());
            lytRechargeOutInfo.removeAllViews();
            // A retryCount of -1 builds the row from branchName and cardType. Any other value reads
            // cardInfo, which must then be non-null.
            if (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.retryCount == -1) {
                lytRechargeOutInfo.addView((new ListItemR1C2View(baseActivity, RechargeManager.RechargeManagerHolder.getInstance().rechargeState.branchName,
                        RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardType, true, true)).getViewGroup());
            } else {
                lytRechargeOutInfo.addView((new ListItemR1C2View(baseActivity, RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardInfo.bankName,
                        "尾号" + RechargeManager.RechargeManagerHolder.getInstance().rechargeState.cardInfo.cardTail, true, true)).getViewGroup());
            }
            lytRechargeInInfo.removeAllViews();
            String custodyText = "";
            // A switch on a String throws NullPointerException when bankCode is null, so it must
            // be set before showResult runs. Any code other than the four listed leaves the label
            // empty, but the row is still added.
            switch (RechargeManager.RechargeManagerHolder.getInstance().rechargeState.bankCode) {
                case "main":
                    custodyText = "主卡";
                    break;
                case "attach":
                    custodyText = "副卡";
                    break;
                case "card":
                    custodyText = "登录卡";
                    break;
                case "other":
                    custodyText = "缴费通卡";
                    break;
                default:
                    break;
            }
            // The receiving row shows bankInfo.accountId, so bankInfo must be non-null at this
            // point.
            String cardInfoText = RechargeManager.RechargeManagerHolder.getInstance().rechargeState.bankInfo.accountId;
            lytRechargeInInfo.addView((new ListItemR1C2View(baseActivity, custodyText, cardInfoText, true, true)).getViewGroup());
            // Same card-count test as the click handler: more than zero labels the button 继续充值 and
            // a click dispatches "ok", otherwise it reads 关闭 and a click dispatches an empty
            // message.
            if (AccountManager.getInstance().loginSession.getCardNum() > 0) {
                setNextButton("继续充值");
            } else {
                setNextButton("关闭");
            }
        } else {
            // Without an OK result no rows are touched and the button keeps its state; only this
            // message is dispatched.
            dispatchMessage("没有充值结果");
        }
    }

    @Override
    protected final void releaseResources() {
        // do nothing
    }

    @Override
    protected final void loadData() {
        // do nothing
    }

    @Override
    protected final void onShow() {
        // do nothing
    }

    @Override
    protected final void onHide() {
        // do nothing
    }
}
