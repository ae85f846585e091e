/*
 * Screen that lists recharge records with pull-to-refresh. loadRecords runs queryRechargeRecords
 * in a WeakAsyncTask and, on code 1, hands rechargeRecords from RechargeManagerHolder to the
 * adapter through showRecords. A non-empty list is also cached under a key built from the login
 * id. Tapping a record whose card id matches a logged-in card with quota left dispatches
 * "new_dest" with that id.
 */
package cn.net.allario.android.activity.recharge;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.RechargeManager.RechargeManagerHolder;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.utils.ACache;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ExSwipeRefreshLayout;
import cn.net.allario.android.model.session.BankCardInfo;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明： 充值记录Frag
 *
 */
public class RechargeHistoryFrag extends BaseFragment {

	@BindView(R.id.pb_query)
	ProgressBar pbQuery;
	@BindView(R.id.lyt_refresh)
	ExSwipeRefreshLayout lytRefresh;
	@BindView(R.id.lv_content)
	ListView lvContent;
	@BindView(R.id.tv_no_item)
	TextView tvNoItem;
	ACache cache;
	private RechargeInfoAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_recharge_history;
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void initViews() {
		lytRefresh.setColorSchemeResources(R.color.white, R.color.black_text, R.color.blue);
		lytRefresh.setDistanceToTriggerSync(150);
		lytRefresh.setProgressBackgroundColorSchemeResource(R.color.green);
		lytRefresh.setSize(SwipeRefreshLayout.LARGE);
		lytRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe always forces a fresh query and uses the swipe spinner instead of the
				// progress bar.
				loadRecords(true, true);
			}
		});

		View footer = LayoutInflater.from(baseActivity).inflate(R.layout.view_list_footer_trade_info, null, false);
		// The footer is added before setAdapter, which older ListView versions require.
		lvContent.addFooterView(footer);

		adapter = new RechargeInfoAdapter(baseActivity);
		lvContent.setOnItemClickListener(itemClickListener);
		lvContent.setAdapter(adapter);
		lvContent.setDividerHeight(0);
		cache = ACache.get(baseActivity);
	}

	@Override
	protected void loadData() {

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			if (RechargeHistoryFrag.this.baseActivity.checkNetwork(false)) {
				// The footer row has no data, so its position returns null and is filtered out
				// below.
				BankCardInfo bankCard = (BankCardInfo) adapterView.getItemAtPosition(i);
				if ((bankCard != null) && (!StringUtils.isEmpty(bankCard.bankName))
						&& (!bankCard.holderName.equals(bankCard.idNo))) {
					String accountId = "";
					List<AccountInfo> cards = AccountManager.getInstance().loginSession.getAllCards();
					for (int i1 = 0; i1 < cards.size(); i1++) {
						AccountInfo p = cards.get(i1);
						// The loop keeps the last card whose id equals the record's idNo and still
						// has quota; if none match, accountId stays empty and nothing is sent.
						accountId = (bankCard.idNo.equals(p.accountId)) && (p.getAvailableQuota() > 0L) ? bankCard.idNo : accountId;
					}
					if (StringUtils.isNotEmpty(accountId)) {
						HashMap<String, Object> args = new HashMap<>();
						args.put("dest_sno", accountId);
						RechargeHistoryFrag.this.dispatchMessage("new_dest", args);
					}
				}
			}
		}
	};


	/**
	 * selectDownRefresh picks the indicator, the swipe spinner or the progress bar. forceRefresh
	 * is passed on to queryRechargeRecords.
	 */
	final void loadRecords(final boolean selectDownRefresh, final boolean forceRefresh) {
		if (baseActivity.checkNetwork(false)) {
			if (!selectDownRefresh)
				pbQuery.setVisibility(View.VISIBLE);
			new WeakAsyncTask(baseActivity) {
				@Override
				protected Object runInBackground(Object target) {
					return queryRecords((BaseActivity) target);
				}

				private Integer queryRecords(BaseActivity target) {
					// A null target keeps -1, so it reports as a failed query.
					int result = -1;
					if (target != null)
						try {
							result = RechargeManagerHolder.getInstance().queryRechargeRecords(forceRefresh);
						} catch (Exception e) {
							result = -1;
						}
					return result;
				}

				@Override
				protected void onTaskResult(Object target, Object result) {
					BaseActivity activity = (BaseActivity) target;
					Integer code = (Integer) result;
					try {
						if (activity != null) {
							// Only the indicator that was shown is hidden.
							if (selectDownRefresh) {
								RechargeHistoryFrag.this.lytRefresh.setRefreshing(false);
							} else {
								RechargeHistoryFrag.this.pbQuery.setVisibility(View.GONE);
							}

							// Code 1 shows the records and -1 shows a failure toast. Any other
							// code shows the messenger tip, and code 3 also dispatches "logout".
							if (code == 1) {
								showRecords(RechargeManagerHolder.getInstance().rechargeRecords);
							} else {
								if (code == -1) {
									baseActivity.showToast("查询执行失败!");
								} else {
									baseActivity.showPayResultTip(RechargeManagerHolder.getInstance().messenger);
								}
								if (code == 3) {
									dispatchMessage("logout", null);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}.execute();
		} else if (selectDownRefresh) {
			// Without a network, the swipe spinner is stopped here because no task will reach
			// onTaskResult to stop it.
			lytRefresh.setRefreshing(false);
		}
	}


	/**
	 * Null or empty records show the "no items" text and skip the cache, so an empty result leaves
	 * any earlier cache entry as it was. The adapter still receives the list, even null.
	 */
	final void showRecords(ArrayList<BankCardInfo> records) {
		if ((records == null) || (records.size() == 0)) {
			lvContent.setVisibility(View.GONE);
			tvNoItem.setVisibility(View.VISIBLE);
		} else {
			cache.put("recharge_his_" + AccountManager.getInstance().getLoginId(), records);
			tvNoItem.setVisibility(View.GONE);
			lvContent.setVisibility(View.VISIBLE);
		}
		adapter.records = records;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onShow() {

	}

	@Override
	protected void onHide() {

	}
}
