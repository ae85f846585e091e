/*
 * Shows fee records in a ListView backed by the shared OrderAdapter, with an empty-state layout
 * beside it. initViews copies the edit flag and click handler into the adapter once, so changing
 * these fields later doesn't reach it.
 */
package cn.net.allario.android.activity.fee.frag;

import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.fee.OrderAdapter;

/**
 * Description: 缴费记录列表
 */
public class FeeHistoryFrag extends BaseFragment {
    private OrderAdapter adapter;
    private boolean editMode;
    /**
     * Passed to the ListView in initViews; while it is null, row taps do nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private OrderAdapter.OrderItemListener clickHandler;

    @BindView(R.id.lv_content)
    ListView lvContent;
    @BindView(R.id.lyt_no_item)
    LinearLayout lytNoItem;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_fee_history;
    }

    @Override
    protected final void initViews() {
        try {
            /**
             * 显示列表
             */
            adapter = new OrderAdapter(baseActivity);
            // The adapter's delete_mode takes the fragment's editMode value at creation only.
            adapter.delete_mode = this.editMode;
            adapter.listener = this.clickHandler;
            lvContent.setOnItemClickListener(itemClickListener);
            lvContent.setAdapter(adapter);
            // A divider height of zero removes the separator lines between rows.
            lvContent.setDividerHeight(0);
        } catch (Exception e) {
            // Setup errors go to the host as a message instead of being thrown.
            dispatchMessage("onBaseCreateView exception");
        }
    }

    @Override
    protected final void loadData() {
    }

    @Override
    protected final void onShow() {

    }

    @Override
    protected final void onHide() {

    }

    @Override
    protected final void releaseResources() {

    }
}
