/*
 * Shows the outcome of the last transfer held by TransferManager's transfer object as rows in
 * three groups: the transfer itself, the source account and the destination card. initViews
 * empties the groups and hides the button, so the page stays blank until showResult runs.
 * showResult rebuilds every group from the manager's current data on each call, or, when the
 * transfer is not enabled, sends a message instead of drawing. The button then sends "ok".
 */
package cn.net.allario.android.activity.transfer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.TransferManager;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ListItemR1C2View;

public class TransferResultFrag extends BaseFragment {

    @Override
    protected final int getLayoutId() {

        return R.layout.frag_transfer_result;
    }

    @Override
    protected final void initViews() {

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dispatchMessage("ok",null);
            }
        });
        lytTransferInfo.removeAllViews();
        lytTransferOutInfo.removeAllViews();
        lytTransferInInfo.removeAllViews();
        // An empty text hides the button, so it stays hidden until showResult sets a label.
        setButtonText("");

    }

    private void setButtonText(String text)
    {
        if(StringUtils.isEmpty(text))
            btnNext.setVisibility(View.GONE);
        else
        {
            btnNext.setText(text);
            btnNext.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected final void onShow() {

    }

    @Override
    protected final void loadData() {

    }

    @Override
    protected final void onHide() {

    }

    @Override
    protected final void releaseResources() {

    }

    /**
     * Each group is emptied before rows are added, so calling this again shows no duplicate rows.
     */
    public final void showResult() {

        if(TransferManager.Holder.getInstance().transfer.enabled)
        {
            lytTransferInfo.removeAllViews();

            lytTransferInfo.addView(new ListItemR1C2View(baseActivity,"业务流水",TransferManager.Holder.getInstance().transfer.accountName, true, true).getViewGroup());
            lytTransferInfo.addView(new ListItemR1C2View(baseActivity,"业务开始",TransferManager.Holder.getInstance().transfer.lastUpdate, false, true).getViewGroup());
            // sequence is divided by 100 and shown with two decimals: 12345 becomes "123.45元".
            lytTransferInfo.addView(new ListItemR1C2View(baseActivity,"转储金额", StringUtils.formatNumber(TransferManager.Holder.getInstance().transfer.sequence/100.0,"0.00")+"元", false, true).getViewGroup());

            lytTransferOutInfo.removeAllViews();
            String labelTo="";
            // accountType must be non-null, since a switch on a null String throws
            // NullPointerException. An unmatched type leaves the label empty.
            switch (TransferManager.Holder.getInstance().transfer.accountType)
            {
                case "user0":
                    labelTo="注册账户";
                    break;

                case "main":
                    labelTo="主卡";
                    break;

                case "attach":
                    labelTo="副卡";
                    break;

                case "card":
                    labelTo="登录卡";
                    break;

                case "other":
                    labelTo="缴费通卡";
                    break;
            }
            // The row uses the transfer's frozen value as its text, under the source-type label.
            lytTransferOutInfo.addView(new ListItemR1C2View(baseActivity,labelTo, TransferManager.Holder.getInstance().transfer.frozen, true, true).getViewGroup());

            lytTransferInInfo.removeAllViews();

            labelTo="";
            // This switch has no "user0" case, so that value leaves the destination label empty;
            // like the first switch, it needs a non-null value.
            switch (TransferManager.Holder.getInstance().transfer.remark)
            {
                case "main":
                    labelTo="主卡";
                    break;

                case "attach":
                    labelTo="副卡";
                    break;

                case "card":
                    labelTo="登录卡";
                    break;

                case "other":
                    labelTo="缴费通卡";
                    break;
            }

            String tcard=TransferManager.Holder.getInstance().transfer.bankName;

            // When cardNo differs from bankName, the card number is added in brackets: bankName
            // "X" with cardNo "123" shows "X(123)".
            if(!TransferManager.Holder.getInstance().transfer.cardNo.equals(TransferManager.Holder.getInstance().transfer.bankName))
            {
                tcard=tcard+"("+ TransferManager.Holder.getInstance().transfer.cardNo+")";
            }

            lytTransferInInfo.addView(new ListItemR1C2View(baseActivity,labelTo, tcard, true, true).getViewGroup());

            // This is the only place the button is shown.
            setButtonText("继续转储");
        }
        else
        {
            // This is the single-argument form of dispatchMessage, with no condition map.
            dispatchMessage("没有转储结果");
        }

    }

    @BindView(R.id.lyt_transfer_info)
    LinearLayout lytTransferInfo;
    @BindView(R.id.lyt_transfer_out_info)
    LinearLayout lytTransferOutInfo;
    @BindView(R.id.lyt_transfer_in_info)
    LinearLayout lytTransferInInfo;
    @BindView(R.id.btn_next)
    Button btnNext;
}
