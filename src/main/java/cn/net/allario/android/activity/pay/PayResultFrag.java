/*
 * Shows the outcome of a payment as a result line, a list of key/value rows and an optional next
 * button. Callers reset it with clearResult, then set the text, append rows in display order, and
 * set the button title. Rows keep piling up until the next clearResult. Pressing the button sends
 * an "ok" message through dispatchMessage with no parameters.
 */
package cn.net.allario.android.activity.pay;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ListItemR1C2View;

import java.util.HashMap;

public class PayResultFrag extends BaseFragment {

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_pay_result;
    }

    @Override
    protected final void releaseResources() {
    }

    @Override
    protected final void onShow() {
    }

    @Override
    protected final void onHide() {
    }

    @Override
    protected final void initViews() {
        // The listener is attached once, and the click sends the same message whatever title the
        // button shows.
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                PayResultFrag.this.dispatchMessage("ok", (HashMap) null);
            }
        });

        // Starting cleared gives the fragment empty text, no rows and a hidden button until a
        // caller fills them.
        clearResult();
    }

    @Override
    protected final void loadData() {
    }

    /**
     * The empty title hides the button by setNextButton's rule.
     */
    public final void clearResult() {
        tvResult.setText("");
        lytPayInfo.removeAllViews();
        setNextButton("");
    }

    public final void setResultText(String text) {
        tvResult.setText(text);
    }

    /**
     * The four add methods differ only in the ListItemR1C2View constructor flags they pass. This
     * one passes true, true, true; the next three pass true, true; then false, true; then false,
     * true, true.
     */
    public final void addInfoRow(String key, String value) {
        ListItemR1C2View infoItem = new ListItemR1C2View(baseActivity, key, value, true, true, true);
        lytPayInfo.addView(infoItem.getViewGroup());
    }

    public final void addSelectableRow(String key, String value) {
        ListItemR1C2View infoItem = new ListItemR1C2View(baseActivity, key, value, true, true);
        lytPayInfo.addView(infoItem.getViewGroup());
    }

    public final void addPlainRow(String key, String value) {
        ListItemR1C2View infoItem = new ListItemR1C2View(baseActivity, key, value, false, true);
        lytPayInfo.addView(infoItem.getViewGroup());
    }

    public final void addAmountRow(String key, String value) {
        ListItemR1C2View infoItem = new ListItemR1C2View(baseActivity, key, value, false, true, true);
        lytPayInfo.addView(infoItem.getViewGroup());
    }

    /** Hides the next button when the title is empty, otherwise shows it with the title. */
    public final void setNextButton(String title) {
        if (StringUtils.isEmpty(title)) {
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setText(title);
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These fields are assigned by PayResultFrag_ViewBinding and nulled by its unbind, so
     * initViews and the row methods work only while the fragment is bound.
     */
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.lyt_pay_info)
    LinearLayout lytPayInfo;
    @BindView(R.id.btn_next)
    Button btnNext;
}
