/*
 * Runs a fee-payment flow made of fragments: query form, query result, payment mode, payment
 * result and history. Each fragment reports back through its callback. An "ok" key moves the flow
 * one screen forward, and a plain message shows a toast and then steps back or closes. The tag of
 * the visible fragment, currentFragmentTag, decides what back presses and toolbar menu items do.
 * The fee type and order come from the FeeService singleton, and the paid state and receipt data
 * come from PayAccounts. directQueryMode lets the activity launch straight into a query and then
 * switches itself off after that first run.
 */
package cn.net.allario.android.activity.fee;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.account.PayAccounts;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.activity.fee.frag.CommonFeeQueryWithFreqFrag;
import cn.net.allario.android.activity.fee.frag.CommonFeeResultFrag;
import cn.net.allario.android.activity.pay.PayModeFrag;
import cn.net.allario.android.activity.pay.PayResultFrag;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.model.bill.FeeBill;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

public class OpenCommonFeeActivity extends FeeBaseActivity {

    /**
     * These four fragments are created in onCreate only when the query fragment was added, so they
     * stay null if the activity finishes early.
     */
    private CommonFeeQueryWithFreqFrag queryFrag = null;
    private CommonFeeResultFrag resultFrag = null;

    PayResultFrag payResultFrag;
    PayModeFrag payModeFrag = null;

    @Override
    public void onBackPressed() {
    	switch (currentFragmentTag) {
			case "query"        :
				queryFrag.dispatchMessage("");
				break;
	    	case "query_result" :
	    		// Any non-zero mode closes here, including 2, so an activity started for a direct
	    		// query never returns to the form from the result screen.
	    		if (directQueryMode > 0) {
	    			finish();
	    		} else {
	    			resultFrag.dispatchMessage("");
	    		}
				break;
	    	case "pay"          : 
				payModeFrag.dispatchMessage("");
				break;
			case "pay_result"   :
				payResultFrag.dispatchMessage("");
				break;
			case "his"          : 
				historyFrag.dispatchMessage("");
				break;
			default             : 
    			finish();
    			break;
		}
	}

	// 0: normal, 1: query directly on start, 2: direct query already done
	private int directQueryMode = 0;

    @Override
	protected final boolean needsEventBus() {
		return true;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every screen needs a chosen fee type, so without one the activity closes before any
        // fragment or toolbar is set up.
        if (FeeService.Holder.getInstance().getFeeType() == null) {
        	showToast("没有指定缴费项目!");
        	finish();
        	return;
        }

        directQueryMode = getIntent().getIntExtra("direct_query", 0);

        setToolBarTitle(FeeService.Holder.getInstance().getFeeType().name);
        setToolBarNav(new OnToolbarNavListener() {
			@Override
			public void onNavButtonClick() {
				hideSoftInput();
				onBackPressed();
			}
		});

        setToolBarMenu(R.menu.menu_fee_comm, new OnToolbarMenuListener() {
	    	
			@Override
			public void onMenuChanged(Menu menu) {
				// Help is hidden on every screen. Each branch below sets all five remaining items,
				// so nothing stays visible from an earlier screen.
				menu.findItem(R.id.menu_fee_help).setVisible(false);
				switch (currentFragmentTag) {
					case "query"        :
						menu.findItem(R.id.menu_fee_go_his    ).setVisible(true);
						menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
						menu.findItem(R.id.menu_fee_his_clear ).setVisible(false);
						menu.findItem(R.id.menu_fee_his_return).setVisible(false);
						menu.findItem(R.id.menu_fee_add_user  ).setVisible(false);
						break;
					case "his":
						menu.findItem(R.id.menu_fee_go_his    ).setVisible(false);
						// With an empty history, no edit item is shown at all. Otherwise delete is
						// offered outside edit mode, and clear and return are offered inside it.
						if (historyFrag.getOrderCount() > 0) {
							boolean deleteMode = historyFrag.editMode;
							menu.findItem(R.id.menu_fee_his_delete).setVisible( ! deleteMode);
							menu.findItem(R.id.menu_fee_his_clear ).setVisible(  deleteMode);
							menu.findItem(R.id.menu_fee_his_return).setVisible(  deleteMode);
						} else {
							menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
							menu.findItem(R.id.menu_fee_his_clear ).setVisible(false);
							menu.findItem(R.id.menu_fee_his_return).setVisible(false);
						}
						menu.findItem(R.id.menu_fee_add_user  ).setVisible(false);
						break;
					case "query_result":
						menu.findItem(R.id.menu_fee_go_his    ).setVisible(false);
						menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
						menu.findItem(R.id.menu_fee_his_clear ).setVisible(false);
						menu.findItem(R.id.menu_fee_his_return).setVisible(false);
						menu.findItem(R.id.menu_fee_add_user  ).setVisible(FeeService.Holder.getInstance().canAddCommonItem());
						break;
					default             :
						menu.findItem(R.id.menu_fee_go_his    ).setVisible(false);
						menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
						menu.findItem(R.id.menu_fee_his_clear ).setVisible(false);
						menu.findItem(R.id.menu_fee_his_return).setVisible(false);
						menu.findItem(R.id.menu_fee_add_user  ).setVisible(false);
						break;
				}
			}

			@Override
			public void onMenuSelected(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.menu_fee_go_his:
					showHistory("本机查询历史");
					break;
				case R.id.menu_fee_his_clear:
					// Clearing only works while edit mode is on, which matches the menu showing
					// clear only in that mode.
					if (historyFrag.editMode) {
                    	historyFrag.clearHistory();
					}
					break;
				case R.id.menu_fee_his_delete:
					if ( ! historyFrag.editMode) {
						historyFrag.setEditMode(true);
						// The menu is rebuilt so onMenuChanged can swap the delete item for clear
						// and return.
						invalidateOptionsMenu();
					}
					break;
				case R.id.menu_fee_his_return:
					historyFrag.setEditMode(false);
					invalidateOptionsMenu();
					break;
				case R.id.menu_fee_add_user:
					// The cancel listener does nothing, so the dialog just closes.
					CommonDialog.showCheckDlg(OpenCommonFeeActivity.this, "提示", "是否将本缴费项设为常用?", "确定", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
		            		addCommonItem();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
    				break;
				default:
					break;
				}
			}
		});
    	
		queryFrag = new CommonFeeQueryWithFreqFrag();
    	queryFrag.callback = new FragmentCallback() {
			@Override
			public void onMessage(String key, HashMap<String, Object> params) {
				if ("ok".equals(key)) {
					showQueryResult();
				}
			}
			@Override
			public void onMessage(String message) {
				showToast(message);
				finish();
			}
		};
    	// The later fragments are added only if the query fragment was added. A false result
    	// closes the activity.
    	if (addFragmentByTag(queryFrag, "query", true)) {
        	payResultFrag = new PayResultFrag();
			payResultFrag.callback = new FragmentCallback() {
				@Override
				public void onMessage(String key, HashMap<String, Object> params) {
					if ("ok".equals(key)) {
						// After a finished payment, the fee selection is reset before the form is
						// shown again for the next payment.
						FeeService.Holder.getInstance().reselect();
						showQuery();
					}
				}
				@Override
				public void onMessage(String message) {
					showToast(message);
					finish();
				}
			};
    		addFragmentByTag(payResultFrag, "pay_result", true);

    		payModeFrag = new PayModeFrag();
    		payModeFrag.callback = new FragmentCallback() {
				@Override
				public void onMessage(String key, HashMap<String, Object> params) {
					if ("ok".equals(key)) {
						try {
							// The result screen is filled and shown only when the account reports
							// paid. If filling it throws, the payment is still reported and the
							// form starts again.
							if (PayAccounts.InstanceHolder.getInstance().paid) {
								payResultFrag.clearResult();
								payResultFrag.setResultText("支付成功");
								payResultFrag.addInfoRow("支付项目", PayAccounts.InstanceHolder.getInstance().context.getBankName());
								payResultFrag.addSelectableRow("订单号", PayAccounts.InstanceHolder.getInstance().context.remark);
								// The cast assumes the pay context is a FeeBill. A different type
								// throws, and that lands in the catch below.
								payResultFrag.addPlainRow("时间", ((FeeBill) PayAccounts.InstanceHolder.getInstance().context).config.payTime);
								payResultFrag.addAmountRow("", PayAccounts.InstanceHolder.getInstance().context.getDescription());
								payResultFrag.addInfoRow("订单金额", PayAccounts.InstanceHolder.getInstance().context.getAmountText());
								payResultFrag.setNextButton("继续缴费");
								
								if (switchFragmentByTag("pay_result")) {
									setToolBarSubTitle("支付结果");
									invalidateOptionsMenu();
								}
							}
						} catch (Exception e) {
							// Any failure while building the receipt still reports the payment and
							// restarts the form rather than leaving the payment screen up.
							showPaidAndRestart();
						}
					}
				}
				@Override
				public void onMessage(String message) {
					showToast(message);
					// A message from the payment screen, such as a failure or cancel, returns to
					// the query result instead of closing.
					showQueryResult();
				}
			};
    		addFragmentByTag(payModeFrag, "pay", true);
    		
    		resultFrag = new CommonFeeResultFrag();
    		resultFrag.callback = new FragmentCallback() {
				@Override
				public void onMessage(String key, HashMap<String, Object> params) {
					if ("ok".equals(key)) {
						try {
							// The payment screen opens only when the service holds an order.
							// Otherwise the "ok" has no effect.
							if (FeeService.Holder.getInstance().hasOrder()) {
								payModeFrag.showOrderInfo();
								if (switchFragmentByTag("pay")) {
									setToolBarSubTitle("支付");
									invalidateOptionsMenu();
								}
							}
						} catch (Exception e) {
							showToast("无法打开支付页面!");
						}
					}
				}
				@Override
				public void onMessage(String message) {
					showToast(message);
					showQuery();
				}
			};
    		addFragmentByTag(resultFrag, "query_result", true);
        	
        	checkNetwork(true);
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs only while no fragment has been shown yet, so restarting the activity does not
		// reset the screen the user was on.
		if (StringUtils.isEmpty(currentFragmentTag)) {
			if (directQueryMode == 1) {
				showQueryResult();
			} else {
				showQuery();
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginEvent event) {
		// Events with an empty type are ignored.
		if (StringUtils.isNotEmpty(event.getEventType())) {
			switch (event.getEventType()) {
			case "logout":
				finish();
				break;
			case "ok":
				// After a login, the form is filled again, since its contents may depend on the
				// account.
				queryFrag.initFeeForm();
				if (StringUtils.isNotEmpty(event.getEventReq())) {
					String eventReq = event.getEventReq();
					switch (eventReq) {
						case "common_fee_payreq":
							// A payment request that was waiting for login is submitted again, but
							// only if an order still exists.
							if (FeeService.Holder.getInstance().hasOrder()) {
								showQueryResult();
								resultFrag.submitPayment();
							}
							break;
					}
				}
				break;
			}
		}
	}
	
	@Override
	protected final void showQuery() {
		// Exceptions are swallowed, so a failed switch leaves the current screen as it was.
		try {
			if (switchFragmentByTag("query")) {
				setToolBarSubTitle("查询");
				invalidateOptionsMenu();
				queryFrag.initFeeForm();

				// Moving from mode 1 to 2 before querying makes the automatic query run only once.
				if (directQueryMode == 1) {
					directQueryMode = 2;
					queryFrag.query();
				}
			}
		} catch (Exception ignored) {
		}
	}
	
	final void showQueryResult() {
		try {
			
			// In direct mode, the result screen is shown with the fee info first and the query
			// runs afterwards. When the query fragment then reports "ok", this method runs again
			// with mode 2 and takes the hasOrder branch. That branch swaps the subtitle from "查询"
			// to "查询结果".
			if (directQueryMode == 1) {
				directQueryMode = 2;
				queryFrag.initFeeForm();
				resultFrag.showFeeInfo();
				if (switchFragmentByTag("query_result")) {
					setToolBarSubTitle("查询");
					invalidateOptionsMenu();

					queryFrag.query();
				}
			} else if (FeeService.Holder.getInstance().hasOrder()) {
				resultFrag.showQueryResult();
				if (switchFragmentByTag("query_result")) {
					setToolBarSubTitle("查询结果");
					invalidateOptionsMenu();
				}
			}
		} catch (Exception ignored) {
		}
	}

}
