/*
 * Shows the logged-in user's points history. onCreate wires pull-to-refresh and the list, shows
 * any list cached under "points_his_" plus the login id, then starts a query that opens a waiting
 * dialog. A pull instead starts a silent query that uses only the refresh spinner. The query runs
 * in a WeakAsyncTask through the ScoreDetailQuery singleton; on success its records are written
 * back under the same cache key and handed to PointsInfoAdapter through showPoints. A logout event
 * finishes the page.
 */
package cn.net.allario.android.activity.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.ScoreDetailQuery;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.ACache;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ExSwipeRefreshLayout;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.c.g.account.PointsTrade;
import cn.net.allario.android.event.LoginEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class PointsInfoActivity extends BaseActivity {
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
    private PointsInfoAdapter adapter;
    /**
     * 缓存上次积分数据。
     */
    private ACache cache;

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_points, "积分明细", null);
        this.setToolBarNav(new OnToolbarNavListener() {
            @Override
            public void onNavButtonClick() {
                PointsInfoActivity.this.onBackPressed();
            }
        });

        // -- ListContent
        this.lytRefresh.setColorSchemeResources(R.color.white, R.color.black_text, R.color.blue);
        // 200 is the pull distance handed to setDistanceToTriggerSync.
        this.lytRefresh.setDistanceToTriggerSync(200);// 下拉多少距离后触发刷新动作。
        this.lytRefresh.setProgressBackgroundColorSchemeResource(R.color.green);
        this.lytRefresh.setSize(SwipeRefreshLayout.LARGE);
        this.lytRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Any exception thrown while starting the silent query is swallowed inside the
                // refresh callback.
                try {
                    PointsInfoActivity.this.queryPoints(true);
                } catch (final Exception e) {}
            }
        });
        // The inflated view is added as a footer below the list items, before setAdapter, which
        // older ListView versions require for footers.
        final View headerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer_trade_info, null, false);
        this.lvContent.addFooterView(headerView);
        this.adapter = new PointsInfoAdapter(this);
        this.lvContent.setAdapter(this.adapter);
        this.lvContent.setDividerHeight(0);

        // 从缓存中恢复上次的积分数据。
        this.cache = ACache.get(this);
        try {
            // The key includes the login id, so each account restores only its own history. A
            // failed read or cast falls into the empty catch and leaves the list as laid out.
            ArrayList<PointsTrade> points = (ArrayList<PointsTrade>) this.cache.getAsObject("points_his_" + AccountManager.getInstance().getLoginId());
            // Only a non-empty cached list is shown; with no cache, the empty-state text is left
            // to the query result.
            if (points != null && points.size() > 0) {
                showPoints(points);
            }
        } catch(final Exception e) {}
        // The query starts after the cache restore, so cached data stays visible while fresh data
        // loads.
        this.queryPoints(false);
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
                case "logout": // 退出。
                    this.finish();
                    break;
            }
        }
    }

    /**
     * 积分明细查询。
     *
     * @param silent
     *            是否静默查询。静默查询不显示进度框。
     */
    private void queryPoints(final boolean silent) {
        // Without network the query is skipped, the list stays as it is and the refresh spinner stops.
        if (!this.checkNetwork(false)) {
            // Only silent mode has a spinner to stop; in non-silent mode no dialog has been opened
            // yet at this point.
            if (silent) {
                this.lytRefresh.setRefreshing(false);
            }
            return;
        }
        if (!silent) {
            // The waiting dialog appears only for the non-silent first load.
            this.showWaitingDialog("查询中...");
        }
        // 在后台异步执行积分明细查询。
        new WeakAsyncTask(this) {
            @Override
            protected Object runInBackground(final Object params) {
                // params is cast to the activity; when it is null the query is skipped and the
                // result stays -1.
                final PointsInfoActivity activity = (PointsInfoActivity) params;
                Integer result = -1;
                if (activity != null) {
                    try {
                        // Any exception from queryScoreDetails leaves the result at -1, which
                        // onTaskResult ignores apart from closing the dialog or spinner.
                        result = ScoreDetailQuery.Holder.getInstance().queryScoreDetails();
                    } catch (final Exception e) {}
                }
                return result;
            }

            @Override
            protected void onTaskResult(final Object activity, final Object result) {
                final PointsInfoActivity act = (PointsInfoActivity) activity;
                final Integer res = (Integer) result;
                // The captured silent flag closes whichever feedback was opened at the start: the
                // spinner for a pull, the dialog for the first load.
                if (silent) {
                    // 取消刷新动画
                    if (activity != null) {
                        try {
                            // Exceptions while stopping the spinner are ignored.
                            PointsInfoActivity.this.lytRefresh.setRefreshing(false);
                        } catch (final Exception ex) {}
                    }
                } else {
                    PointsInfoActivity.this.dismissWaitingDialog();
                }
                // Code 1 caches the records under the same key that onCreate restores, then shows
                // them. Code 0 shows the messenger's message and leaves the list unchanged, as any
                // other code does.
                if (res == 1) {
                    PointsInfoActivity.this.cache.put("points_his_" + AccountManager.getInstance().getLoginId() ,
                            ScoreDetailQuery.Holder.getInstance().records);
                    // With a null activity reference the page is closed instead of updating the
                    // list; the cache write above still happens.
                    if (act != null) {
                        showPoints(ScoreDetailQuery.Holder.getInstance().records);
                    } else {
                        PointsInfoActivity.this.onBackPressed();
                    }
                } else if (res == 0) {
                    if (act != null) {
                        // The message shown comes from the singleton's messenger field.
                        PointsInfoActivity.this.showPayResultTip(ScoreDetailQuery.Holder.getInstance().messenger);
                    } else {
                        PointsInfoActivity.this.onBackPressed();
                    }
                }
            }
        }.execute();
    }

    /**
     * 更新并显示积分明细
     * @param points 积分数据源
     */
    private void showPoints(final ArrayList<PointsTrade> points) {
        // A null or empty list hides the list and picks the empty text from the session's point
        // total: a positive total gets the "no recent increase" text, and zero or less gets "no
        // points yet". loginSession is cast to UserInfo here, so a null session or one of another
        // type throws.
        if(points == null || points.size() == 0) {
            this.lvContent.setVisibility(View.GONE);
            if(((UserInfo)(AccountManager.getInstance().loginSession)).point > 0) {
                this.tvNoItem.setText("最近您的积分没有增加哦!\n更多查询请访问示例平台官网!");
            } else {
                this.tvNoItem.setText("您还没有积分哦!");
            }
            this.tvNoItem.setVisibility(View.VISIBLE);
        } else {
            this.tvNoItem.setVisibility(View.GONE);
            this.lvContent.setVisibility(View.VISIBLE);
        }
        // The adapter receives the list even when it is null or empty, so old rows are cleared on
        // refresh.
        this.adapter.points = points;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected final boolean needsEventBus() {
        // Returns true; this page has a @Subscribe handler for logout events.
        return true;
    }

    @Override
    protected final int fragmentContainerId() {
        return 0;
    }
}
