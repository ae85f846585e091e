/*
 * Oil-card top-up screen that hosts query, history, pay-mode and pay-result fragments and moves
 * between them by tag. onCreate checks that FeeService's selected fee type is the oil card, then
 * wires the toolbar and each fragment's callback into a chain: a query "ok" with an order opens
 * "pay", a pay-mode "ok" with a paid account fills and opens "pay_result", and the result "ok"
 * resets the selection and goes back to query. currentFragmentTag decides both back navigation and
 * which menu items are visible. The direct_query intent extra changes back behaviour on the pay
 * page and adds a one-time amount prompt.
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
import cn.net.allario.android.activity.fee.frag.OilCardQueryWithFreqFrag;
import cn.net.allario.android.activity.pay.PayModeFrag;
import cn.net.allario.android.activity.pay.PayResultFrag;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.dialog.MessageDialog;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.model.bill.FeeBill;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

public class OilCardActivity extends FeeBaseActivity {
	
	/**
	 * 缴费查询的fragment
	 */
	private OilCardQueryWithFreqFrag queryFrag = null;

	/**
	 * 支付方式选择的fragment
	 */
	PayModeFrag payModeFrag = null;
	
	/**
	 * 支付结果的fragment
	 */
	PayResultFrag payResultFrag;
	
	/**
	 * 直接查询标志
	 * 0 - 非直接查询
	 * 1 - 直接查询，尚未提示输入金额
	 * 2 - 直接查询，已提示输入金额
	 */
	private int directQuery = 0;
	
	@Override
	public void onBackPressed() {
		// Back is forwarded to the current fragment as an empty message. On "pay" in direct-query
		// mode (directQuery 1 or 2) the activity closes instead of handing back to the pay
		// fragment. An empty or unknown tag also finishes.
		switch (currentFragmentTag) {
		case "query":
			queryFrag.dispatchMessage("");
			break;
		case "his":
			historyFrag.dispatchMessage("");
			break;
		case "pay":
			if (directQuery > 0) {
				finish();
			} else {
				payModeFrag.dispatchMessage("");
			}
			break;
		case "pay_result":
			payResultFrag.dispatchMessage("");
			break;
		default:
			finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//检查是否设置过缴费项目，如果没有或不是油卡项目，则直接退出
		if (FeeService.Holder.getInstance().getFeeType() == null) {
			showToast("没有指定缴费项目!");
			finish();
			return;
		} else {
			// Fee types are matched by code value, not by object identity. Both failure paths
			// return right after finish so none of the setup below runs.
			if (FeeService.Holder.getInstance().getFeeType().code != FeeType.FEE_OILCARD.code) {
				showToast("无效的缴费项目!");
				finish();
				return;
			}
		}
		
		//是否以直接查询模式进入
		directQuery = getIntent().getIntExtra("direct_query", 0);
		
		//设置ToolBar
		setToolBarTitle(FeeService.Holder.getInstance().getFeeType().name);
		// This subtitle only lasts until showQuery replaces it with "查询".
		setToolBarSubTitle("查询预约");
		setToolBarNav(new OnToolbarNavListener() {
			@Override
			public void onNavButtonClick() {
				// The keyboard is hidden before navigating so it does not stay open over the next
				// fragment.
				hideSoftInput();
				onBackPressed();
			}
		});
		setToolBarMenu(R.menu.menu_fee_oilcard, new OnToolbarMenuListener() {
			@Override
			public void onMenuChanged(Menu menu) {
				// Visibility is recomputed from currentFragmentTag each time, so every fragment
				// switch or edit-mode change is followed by invalidateOptionsMenu.
				switch (currentFragmentTag) {
				case "query":
					menu.findItem(R.id.menu_fee_go_his).setVisible(true);
					menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
					menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
					menu.findItem(R.id.menu_fee_his_return).setVisible(false);
					menu.findItem(R.id.menu_fee_add_user).setVisible(false);
					menu.findItem(R.id.menu_fee_help).setVisible(true);
					break;
				case "his":
					menu.findItem(R.id.menu_fee_go_his).setVisible(false);

					// History actions appear only when records exist. editMode makes "delete" and
					// the "clear"/"return" pair exclusive: delete shows outside edit mode, clear
					// and return inside it.
					if (historyFrag.getOrderCount() > 0) {
						boolean isDeleteMode = historyFrag.editMode;
						menu.findItem(R.id.menu_fee_his_delete)
								.setVisible(isDeleteMode ? false : true);
						menu.findItem(R.id.menu_fee_his_clear).setVisible(
								isDeleteMode);
						menu.findItem(R.id.menu_fee_his_return).setVisible(
								isDeleteMode);
					} else {
						menu.findItem(R.id.menu_fee_his_delete).setVisible(
								false);
						menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
						menu.findItem(R.id.menu_fee_his_return).setVisible(
								false);
					}
					menu.findItem(R.id.menu_fee_add_user).setVisible(false);
					menu.findItem(R.id.menu_fee_help).setVisible(false);
					break;
					
				case "pay":
					menu.findItem(R.id.menu_fee_go_his).setVisible(false);
					
					menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
					menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
					menu.findItem(R.id.menu_fee_his_return).setVisible(false);

					// The add-to-common item shows only when FeeService reports that the current
					// item can be added.
					menu.findItem(R.id.menu_fee_add_user).setVisible(FeeService.Holder.getInstance().canAddCommonItem());
					menu.findItem(R.id.menu_fee_help).setVisible(false);
					break;

				default:
					menu.findItem(R.id.menu_fee_go_his).setVisible(false);
					menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
					menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
					menu.findItem(R.id.menu_fee_his_return).setVisible(false);
					menu.findItem(R.id.menu_fee_add_user).setVisible(false);
					menu.findItem(R.id.menu_fee_help).setVisible(false);
					break;
				}
			}

			@Override
			public void onMenuSelected(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_fee_go_his:
					showHistory("本机预约历史");
					break;
				case R.id.menu_fee_his_delete:
					//切换到删除状态
					if (!historyFrag.editMode) {
						// Entering edit mode and invalidating the menu makes onMenuChanged swap
						// "delete" for "clear" and "return".
						historyFrag.setEditMode(true);
						invalidateOptionsMenu();
					}
					break;
				case R.id.menu_fee_his_clear:
					//删除状态下，清空当前列表
					if (historyFrag.editMode) {
						historyFrag.clearHistory();//执行删除
					}
					break;
				case R.id.menu_fee_his_return:
					// Return always leaves edit mode, whatever state the history fragment is in.
					historyFrag.setEditMode(false);
					invalidateOptionsMenu();
					break;
				case R.id.menu_fee_add_user:
					CommonDialog.showCheckDlg(OilCardActivity.this, "提示",
							"是否将本充值项设为常用?", "确定", "取消",
							new DialogInterface.OnClickListener() {
						@Override
								public void onClick(DialogInterface dialog,
										int which) {
							// addCommonItem runs only on confirm; the cancel listener does
							// nothing.
							addCommonItem();
						}
							}, new DialogInterface.OnClickListener() {
						@Override
								public void onClick(DialogInterface dialog,
										int which) {
						}
					});
					break;
				case R.id.menu_fee_help:
					new MessageDialog(OilCardActivity.this, "石化油卡充值说明",
							"知道了").clear()
							.appendFormatLine("1、记名加油卡必须填写持卡人姓名，若为不记名卡请勾选\"不记名\"。", "1、")
							.appendFormatLine("2、仅支持状态正常的主卡充值，副卡、损坏卡、报失卡及过期卡均不能充值。",
									"1、")
							.appendFormatLine(
									"3、加油卡充值采用预约签单方式，请在预约签单日期之后前往指定中石化服务网点进行圈存、加油（圈存站点信息您可在中石化官网查询）。",
									"1、")
							.appendFormatLine(
									"4、石化加油卡分为单用户卡和多用户卡，单用户卡充值完成后持卡到加油站完成圈存后即可加油。多用户卡的主卡完成充值后需要先预分配，然后圈存方可正常加油；最小充值金额10元。",
									"1、").show();
					break;
				}
			}
		});
		
		//初始化fragment
		queryFrag = new OilCardQueryWithFreqFrag();
		// The one-argument message shows its text and closes the activity. The two-argument "ok"
		// moves to payment only when FeeService holds an order. It relies on payModeFrag, which is
		// assigned later in onCreate and only if the query fragment was added; any exception
		// becomes a toast.
		queryFrag.callback = new FragmentCallback() {
			@Override
			public void onMessage(String action) {
				showToast(action);
				finish();
			}

			@Override
			public void onMessage(String action, HashMap<String, Object> extra) {
				if ("ok".equals(action)) {
					try {
						if (FeeService.Holder.getInstance().hasOrder()) {
							// Order info is pushed into the pay fragment before switching, so the
							// pay page opens already filled in.
							payModeFrag.showOrderInfo();
							//显示支付方式选择界面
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
		};
		
		// The remaining fragments are created only if the query fragment was added; otherwise the
		// activity closes. payResultFrag is created before payModeFrag because the pay-mode
		// callback writes into it.
		if (addFragmentByTag(queryFrag, "query", true)) {
			//设置结果显示
			payResultFrag = new PayResultFrag();
			payResultFrag.callback = new FragmentCallback() {
				@Override
				public void onMessage(String action) {
					showToast(action);
					finish();
				}
	
				@Override
				public void onMessage(String action,
						HashMap<String, Object> extra) {
					if ("ok".equals(action)) {
						//重置缴费信息后回到查询界面
						FeeService.Holder.getInstance().reselect();
						showQuery();
					}
				}
			};
			addFragmentByTag(payResultFrag, "pay_result", true);
			
			//设置支付方式选择
			payModeFrag = new PayModeFrag();
			payModeFrag.callback = new FragmentCallback() {
				@Override
				public void onMessage(String action) {
					showToast(action);
					// A pay-mode message returns to the query page instead of finishing, unlike
					// the other two callbacks.
					OilCardActivity.this.showQuery();
				}

				@Override
				public void onMessage(String action, HashMap<String, Object> extra) {
					if ("ok".equals(action)) {
						try {
							// The result page is filled only when PayAccounts marks the payment as
							// paid. The pay context is cast to FeeBill to read payTime. Any
							// exception while building the rows goes to showPaidAndRestart rather
							// than a plain error toast.
							if (PayAccounts.InstanceHolder.getInstance().paid) {
								payResultFrag.clearResult();
								payResultFrag.setResultText("支付成功");
								payResultFrag.addInfoRow("支付项目", PayAccounts.InstanceHolder.getInstance().context.getBankName());
								payResultFrag.addSelectableRow("订单号",
										PayAccounts.InstanceHolder.getInstance().context.remark);
								payResultFrag.addPlainRow("时间",
										((FeeBill) PayAccounts.InstanceHolder.getInstance().context).config.payTime);
								payResultFrag.addAmountRow("",
										PayAccounts.InstanceHolder.getInstance().context.getDescription());
								payResultFrag.addInfoRow("订单金额",
										PayAccounts.InstanceHolder.getInstance().context.getAmountText());
								payResultFrag.setNextButton("继续充值");
	
								if (switchFragmentByTag("pay_result")) {
									setToolBarSubTitle("支付结果");
									invalidateOptionsMenu();
								}
							}
						} catch (Exception e) {
							showPaidAndRestart();
						}
					}
				}
			};
			addFragmentByTag(payModeFrag, "pay", true);
			//开始检查网络
			checkNetwork(true);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The query page is shown only when no fragment is current yet, so restarting the activity
		// keeps a pay or result page that is already open.
		if (StringUtils.isEmpty(currentFragmentTag)) {
			showQuery();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginEvent event) {
		// Logout closes the screen. A successful login whose request is "oilcard_fee_query"
		// reopens the query page and resubmits it; other event types and requests are ignored.
		if (StringUtils.isNotEmpty(event.getEventType())) {
			switch (event.getEventType()) {
			case "logout":
				finish();
				break;
			case "ok":
				if (StringUtils.isNotEmpty(event.getEventReq())) {
					switch (event.getEventReq()) {
					case "oilcard_fee_query":
						showQuery();
						// showQuery runs first so the submission happens with the query fragment
						// visible.
						queryFrag.submitPayment();
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected final void showQuery() {
		try {
			if (switchFragmentByTag("query")) {
				setToolBarSubTitle("查询");
				invalidateOptionsMenu();
				// Oil-card data is reloaded every time the query page is shown successfully.
				queryFrag.loadOilCardData();

				//首次以直接查询模式进入时提示输入金额
				if (directQuery == 1) {
					// Moving directQuery from 1 to 2 makes the amount prompt appear once per
					// activity instance, while the value stays above 0 for the back-press check.
					directQuery = 2;
					showToast("请输入充值金额！");
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected final boolean needsEventBus() {
		// Returns true to opt into the base class's event-bus handling, which the LoginEvent
		// subscriber above depends on.
		return true;
	}
}
