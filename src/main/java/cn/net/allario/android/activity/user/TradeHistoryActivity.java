/*
 * Shows the logged-in user's trade history, optionally filtered by a numeric type. onCreate
 * restores the list cached under "trade_his_" plus the login id, then starts a query; results come
 * through AccountManager and are cached and shown by showTrades. reloadFlag picks the feedback:
 * true opens a waiting dialog (first load, filter change, return from login), and false relies on
 * the pull-to-refresh spinner. Result code 3 sends the user to LoginActivity with req
 * "trade_history_query", and the matching login-success event runs the query again.
 */
package cn.net.allario.android.activity.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.ACache;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ExSwipeRefreshLayout;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.model.sms.TradeRecord;
import cn.net.allario.android.event.LoginEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class TradeHistoryActivity extends BaseActivity {
    /**
     * 交易类型过滤条件。
     */
    int typeFilter = 0;
    @BindView(R.id.tv_no_item)
    TextView tvNoItem;
    @BindView(R.id.lyt_refresh)
    ExSwipeRefreshLayout lytRefresh;
    @BindView(R.id.lv_content)
    ListView lvContent;
    @BindView(R.id.tv_hint)
    TextView tvHint;

    /**
     * 列表Adapter。
     */
    private TradeInfoAdapter adapter;

    /**
     * 缓存上次交易数据。
     */
    private ACache cache;

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * True means a query with a waiting dialog, false a pull-to-refresh query. The flag is read
     * both when the query starts and when its result arrives.
     */
    boolean reloadFlag;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_trade_history, "交易记录", null);
        this.setToolBarNav(new OnToolbarNavListener() {
            @Override
            public void onNavButtonClick() {
                TradeHistoryActivity.this.onBackPressed();
            }
        });
        this.setToolBarMenu(R.menu.menu_trade_history, new OnToolbarMenuListener() {
            @Override
            public void onMenuSelected(final MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_trade_history_type:
                        final PopupMenu typeMenu = new PopupMenu(TradeHistoryActivity.this, "");
                        typeMenu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
                            @Override
                            public int onPopupMenuItemClick(final PopupMenuItem item) {
                                // Picking the type already active does nothing; a new type is
                                // stored and reloaded with the dialog.
                                if (item.getItemId() != TradeHistoryActivity.this.typeFilter) {
                                    TradeHistoryActivity.this.typeFilter = item.getItemId();
                                    TradeHistoryActivity.this.reloadFlag = true;
                                    TradeHistoryActivity.this.queryTrades();
                                }
                                return 1;
                            }
                        });
                        // Item ids are the filter codes passed to queryTradeDetails: 0 for all,
                        // then 1, 5, 3, 4 and 99. The boolean flags the item that matches the
                        // current filter.
                        typeMenu.add(0, "全部", TradeHistoryActivity.this.typeFilter == 0);
                        typeMenu.add(1, "通讯费", TradeHistoryActivity.this.typeFilter == 1);
                        typeMenu.add(5, "水费", TradeHistoryActivity.this.typeFilter == 5);
                        typeMenu.add(3, "电费", TradeHistoryActivity.this.typeFilter == 3);
                        typeMenu.add(4, "燃气费", TradeHistoryActivity.this.typeFilter == 4);
                        typeMenu.add(99, "其他", TradeHistoryActivity.this.typeFilter == 99);
                        typeMenu.show();
                        break;
                }
            }

            @Override
            public void onMenuChanged(final Menu menu) {
                // Hides the type-filter item whenever the toolbar menu is built or changed.
                menu.findItem(R.id.menu_trade_history_type).setVisible(false);// 隐藏类型过滤菜单。
            }
        });

        // -- ListContent
        if (this.lytRefresh != null) {
            this.lytRefresh.setColorSchemeResources(R.color.white, R.color.black_text, R.color.blue);
            this.lytRefresh.setDistanceToTriggerSync(200);// 下拉多少距离后触发刷新动作。
            this.lytRefresh.setProgressBackgroundColorSchemeResource(R.color.green);
            this.lytRefresh.setSize(SwipeRefreshLayout.LARGE);
            // A pull clears reloadFlag, so the query skips the dialog and the spinner is stopped
            // when the result arrives.
            this.lytRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    TradeHistoryActivity.this.reloadFlag = false;
                    TradeHistoryActivity.this.queryTrades();
                }
            });
        }
        // The inflated view is added as a footer below the list items, before setAdapter is
        // called.
        final View headerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer_trade_info, null, false);
        this.lvContent.addFooterView(headerView);
        this.adapter = new TradeInfoAdapter(this);
        this.lvContent.setAdapter(this.adapter);
        this.lvContent.setDividerHeight(0);

        // 从缓存中恢复上次的交易数据。
        this.cache = ACache.get(this);
        try {
            // The cast result, null included, goes straight to showTrades, so with no cache the
            // empty-state view shows until the query returns; read errors are ignored.
            final ArrayList<TradeRecord> tradeRecords = (ArrayList<TradeRecord>) this.cache.getAsObject("trade_his_" + AccountManager.getInstance().getLoginId());
            showTrades(tradeRecords);
        } catch (final Exception e) {}
        // The first load uses the waiting dialog.
        this.reloadFlag = true;
        this.queryTrades();
    }

    @Override
    protected void onNetworkOK() {
        this.tvHint.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkFail() {
        this.tvHint.setText("网络连接不可用！");
        this.tvHint.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onEventMainThread(final LoginEvent event) {
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "ok": // 登录成功。
                    // A login success without a request tag is ignored. Only
                    // "trade_history_query", the tag passed to LoginActivity on result 3, reruns
                    // the query with the dialog.
                    if (!StringUtils.isNotEmpty(event.getEventReq())) {
                        break;
                    }
                    switch (event.getEventReq()) {
                        case "trade_history_query":
                            this.reloadFlag = true;
                            this.queryTrades();
                            break;
                    }
                    break;
                case "logout": // 退出。
                    this.finish();
                    break;
            }
        }
    }

    /**
     * 交易历史查询。
     */
    final void queryTrades() {
        if (!this.checkNetwork(false)) {
            // Without network, a pull-triggered query only stops its spinner, and a dialog query
            // returns before any dialog is shown.
            if (!this.reloadFlag) {
                this.lytRefresh.setRefreshing(false);
            }
            return;
        }
        if(this.reloadFlag) {
            this.showWaitingDialog("查询中...");
        }
        // 在后台异步执行当前交易历史查询。
        new WeakAsyncTask(this) {

            @Override
            protected Object runInBackground(final Object params) {
                final BaseActivity activity = (BaseActivity) params;
                Integer result = -1;
                // The filter is read from the activity when the task runs and is sent as a decimal
                // string, so 5 becomes "5". A null activity or any exception leaves the result at
                // -1.
                if (activity != null) {
                    try {
                        /**
                         * 当reload为true时，表示第一次加载，则执行有loading条的加载
                         * 当reload为false时，表示下拉刷新，则执行没有loading条的加载
                         */
                        result = AccountManager.getInstance().queryTradeDetails("" +TradeHistoryActivity.this.typeFilter);
                    } catch (final Exception e) {}
                }
                return result;
            }

            @Override
            protected void onTaskResult(final Object activity, final Object result) {
                final BaseActivity act = (BaseActivity) activity;
                final Integer res = (Integer) result;
                // The flag is read when the result arrives rather than captured at the start, so
                // the mode in force then decides whether the dialog is dismissed or, below, the
                // spinner stopped.
                if (TradeHistoryActivity.this.reloadFlag) {
                    TradeHistoryActivity.this.dismissWaitingDialog();
                }
                try {
                    // With a null activity reference nothing more happens. Exceptions in this
                    // block, including unboxing a null result, are swallowed.
                    if (act != null) {
                        if (!TradeHistoryActivity.this.reloadFlag) {
                            TradeHistoryActivity.this.lytRefresh.setRefreshing(false);
                        }
                        // Code 0 shows AccountManager's resultMessage, 1 caches and shows
                        // tradeDetails, and 3 opens login. Every other code, including -1 from a
                        // failed query, shows a failure toast.
                        switch (res) {
                            case 0:
                                TradeHistoryActivity.this.showPayResultTip(AccountManager.getInstance().resultMessage);
                                break;
                            case 1:
                                TradeHistoryActivity.this.cache.put("trade_his_" + AccountManager.getInstance().getLoginId(), AccountManager.getInstance().tradeDetails);
                                showTrades(AccountManager.getInstance().tradeDetails);
                                break;
                            case 3: // 需要重新登录。
                                // The "req" extra tags the login so that the "ok" event handled in
                                // onEventMainThread can resume this query.
                                TradeHistoryActivity.this.startActivityWithExtra(LoginActivity.class, "req", "trade_history_query");
                                break;
                            default:
                                TradeHistoryActivity.this.showToast("查询失败！");
                                break;
                        }
                    }
                } catch (final Exception e) {}
            }
        }.execute();
    }

    private void showTrades(final ArrayList<TradeRecord> records) {
        // A null or empty list swaps the list for the no-item view. In both cases the adapter
        // receives the list and is refreshed, so old rows are cleared.
        if (records == null || records.size() == 0) {
            this.lvContent.setVisibility(View.GONE);
            this.tvNoItem.setVisibility(View.VISIBLE);
        } else {
            this.tvNoItem.setVisibility(View.GONE);
            this.lvContent.setVisibility(View.VISIBLE);
        }
        this.adapter.trades = records;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected final boolean needsEventBus() {
        // Returns true; this page has a @Subscribe handler for login success and logout.
        return true;
    }

    @Override
    protected final int fragmentContainerId() {
        return 0;
    }
}
