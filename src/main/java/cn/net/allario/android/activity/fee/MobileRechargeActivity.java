/*
 * Drives the mobile-recharge flow across four fragments tagged "query", "his", "pay" and
 * "pay_result", which all sit in the base activity's frame. onCreate first checks that the shared
 * FeeService holds the mobile-recharge fee type and finishes otherwise. It then builds the
 * fragments and wires callbacks that move the user from query to pay (once an order exists), from
 * pay to pay_result (once PayAccounts reports paid), and back to query after reselect. When the
 * network is up and the service needs a refresh, recharge products load in a WeakAsyncTask before
 * the query fragment refreshes. The "direct_query" intent extra, kept in queryStep, changes how
 * back and showQuery behave, and LoginEvent messages from the event bus can trigger a recharge
 * submit or close the screen.
 */
package cn.net.allario.android.activity.fee;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.account.PayAccounts;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.activity.fee.frag.MobileRechargeFrag;
import cn.net.allario.android.activity.pay.PayModeFrag;
import cn.net.allario.android.activity.pay.PayResultFrag;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.model.bill.FeeBill;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

/**
 * 手机充值收费页
 */
public class MobileRechargeActivity extends FeeBaseActivity {

    /**
     * Filled in by payModeFrag's callback only after PayAccounts reports the payment as paid.
     */
    PayResultFrag payResultFrag;
    private MobileRechargeFrag queryFrag = null;
    PayModeFrag payModeFrag = null;

    /**
     * Read from the "direct_query" extra, defaulting to 0. Any positive value makes back on the
     * pay screen finish the activity. For example, an extra of 1 makes the first successful
     * showQuery raise it to 2 and show the amount prompt once; later calls see 2 and skip the
     * prompt.
     */
    private int queryStep = 0;

    @Override
    public void onBackPressed() {
        // Back is passed as an empty message to the visible fragment's dispatchMessage, and each
        // fragment decides what back means for it.
        switch (currentFragmentTag) {
            case "query":
                queryFrag.dispatchMessage("");
                break;
            case "his":
                historyFrag.dispatchMessage("");
                break;
            case "pay":
                if (queryStep > 0) {
                    //直接查询进入时关闭页面
                    finish();
                } else {
                    //支付界面
                    payModeFrag.dispatchMessage("");
                }
                break;
            case "pay_result":
                payResultFrag.dispatchMessage("");
                break;
            // Unknown tags, such as a screen that never got a fragment, simply close the activity.
            default:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing fee type and a fee type other than mobile recharge both end the activity
        // before any fragment is created.
        FeeType payType = FeeService.Holder.getInstance().getFeeType();
        if (null == payType) {
            showToast("没有指定缴费项目!");
            finish();
        } else if (payType.code != FeeType.FEE_MOBILE_RECHARGE.code) {
            showToast("无效的缴费项目!");
            finish();
        } else {
            queryStep = getIntent().getIntExtra("direct_query", 0);

            setToolBarTitle(FeeService.Holder.getInstance().getFeeType().name);
            // The navigation button hides the keyboard and then follows exactly the same path as
            // the hardware back key.
            setToolBarNav(new OnToolbarNavListener() {
                @Override
                public void onNavButtonClick() {
                    hideSoftInput();
                    onBackPressed();
                }
            });
            setToolBarMenu(R.menu.menu_fee_mobile_recharge, new OnToolbarMenuListener() {
                @Override
                public void onMenuSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_fee_go_his:
                            showHistory("本机历史");
                            break;
                        case R.id.menu_fee_his_delete:
                            // Delete only enters edit mode and clear only acts inside edit mode,
                            // which matches the menu visibility set in onMenuChanged.
                            if (!historyFrag.editMode) {
                                historyFrag.setEditMode(true);
                                invalidateOptionsMenu();
                            }
                            break;
                        case R.id.menu_fee_his_clear:
                            if (historyFrag.editMode) {
                                historyFrag.clearHistory();
                            }
                            break;
                        case R.id.menu_fee_his_return:
                            historyFrag.setEditMode(false);
                            invalidateOptionsMenu();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onMenuChanged(Menu menu) {
                    // Visibility is decided from currentFragmentTag, which is why each fragment
                    // switch in this class is followed by invalidateOptionsMenu.
                    menu.findItem(R.id.menu_fee_help).setVisible(false);
                    switch (currentFragmentTag) {
                        case "query":
                            menu.findItem(R.id.menu_fee_go_his).setVisible(true);
                            menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_return).setVisible(false);
                            break;
                        case "his":
                            menu.findItem(R.id.menu_fee_go_his).setVisible(false);
                            // With saved orders and edit mode off, only delete shows. With edit
                            // mode on, clear and return show instead. With zero orders, all three
                            // history items stay hidden.
                            if (historyFrag.getOrderCount() > 0) {
                                boolean deleteSelected = !historyFrag.editMode;
                                menu.findItem(R.id.menu_fee_his_delete).setVisible(deleteSelected);
                                menu.findItem(R.id.menu_fee_his_clear).setVisible(!deleteSelected);
                                menu.findItem(R.id.menu_fee_his_return).setVisible(!deleteSelected);
                            } else {
                                menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
                                menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
                                menu.findItem(R.id.menu_fee_his_return).setVisible(false);
                            }
                            break;
                        // The pay screen and unknown tags hide every fee menu item.
                        case "pay":
                            menu.findItem(R.id.menu_fee_go_his).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_return).setVisible(false);
                            break;
                        default:
                            menu.findItem(R.id.menu_fee_go_his).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_return).setVisible(false);
                            break;
                    }
                }
            });

            // Created before its callback is set, so the callback exists before the fragment is
            // added.
            queryFrag = new MobileRechargeFrag();

            //查询界面回调
            queryFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message) {
                    // A plain message from the query fragment is shown to the user and closes the
                    // activity.
                    showToast(message);
                    finish();
                }

                @Override
                public void onMessage(String message, HashMap<String, Object> data) {
                    if ("ok".equals(message)) {
                        try {
                            // Moves to the pay screen only when an order exists. payModeFrag is
                            // assigned further down in onCreate. An exception shows a toast and
                            // leaves the query screen showing.
                            if (FeeService.Holder.getInstance().hasOrder()) {
                                //显示支付信息
                                payModeFrag.showOrderInfo();
                                //打开支付界面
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

            // The result and pay fragments are built only if the query fragment was added.
            // Otherwise the activity finishes at the matching else.
            if (addFragmentByTag(queryFrag, "query", true)) {
                //支付结果界面
                payResultFrag = new PayResultFrag();
                payResultFrag.callback = new FragmentCallback() {
                    @Override
                    public void onMessage(String message) {
                        // A plain message from the result screen is shown and closes the activity.
                        showToast(message);
                        finish();
                    }

                    @Override
                    public void onMessage(String message, HashMap<String, Object> data) {
                        // "ok" from the result screen clears the previous selection and starts a
                        // new recharge.
                        if ("ok".equals(message)) {
                            //重新选择界面
                            FeeService.Holder.getInstance().reselect();
                            showQuery();
                        }
                    }
                };
                addFragmentByTag(payResultFrag, "pay_result", true);
                //支付方式
                payModeFrag = new PayModeFrag();
                payModeFrag.callback = new FragmentCallback() {
                    @Override
                    public void onMessage(String message) {
                        // A plain message from the pay screen is shown and returns to the query
                        // screen instead of closing.
                        showToast(message);
                        showQuery();
                    }

                    @Override
                    public void onMessage(String message, HashMap<String, Object> data) {
                        if ("ok".equals(message)) {
                            try {
                                // The result screen is filled only when paid is set. An exception
                                // while reading the context, including the cast to FeeBill for
                                // payTime, falls through to showPaidAndRestart.
                                if (PayAccounts.InstanceHolder.getInstance().paid) {
                                    //显示支付结果
                                    payResultFrag.clearResult();
                                    payResultFrag.setResultText("支付成功");
                                    payResultFrag.addInfoRow("支付项目", PayAccounts.InstanceHolder.getInstance().context.getBankName());
                                    payResultFrag.addSelectableRow("订单号", PayAccounts.InstanceHolder.getInstance().context.remark);
                                    payResultFrag.addPlainRow("时间", ((FeeBill) PayAccounts.InstanceHolder.getInstance().context).config.payTime);
                                    payResultFrag.addAmountRow("", PayAccounts.InstanceHolder.getInstance().context.getDescription());
                                    payResultFrag.addInfoRow("订单金额", PayAccounts.InstanceHolder.getInstance().context.getAmountText());
                                    payResultFrag.setNextButton("继续充值");
                                    //进入结果界面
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

                // Products are fetched only when the network check passes and the service reports
                // that it needs a refresh. Otherwise the query fragment is left to use the
                // existing data.
                if (checkNetwork(true)) {
                    if (FeeService.Holder.getInstance().needsRefresh()) {
                        showWaitingDialog("查询充值项目，请稍候...");
                        // The task is given this activity, and that activity is handed back as
                        // param to runInBackground and onTaskResult.
                        new WeakAsyncTask<Void, Void, Integer, MobileRechargeActivity>(this) {

                            @Override
                            protected Integer runInBackground(MobileRechargeActivity param) {
                                return loadProducts(param);
                            }

                            @Override
                            protected void onTaskResult(MobileRechargeActivity param, Integer o) {
                                MobileRechargeActivity target = param;
                                Integer stat = o;
                                new StringBuilder("FeeModel.queryMobileRechargeProductsFromWeb result ").append(stat);
                                //取消阻止提示框
                                dismissWaitingDialog();
                                // A load error or a null activity reference closes the screen with
                                // a failure toast.
                                if ((stat == -1) || (null == target)) {
                                    //查询数据错误/界面不在前台，不再更新
                                    showToast("查询充值项目失败或当前页面不存在");
                                    finish();
                                } else if (stat == 1) {
                                    //查询返回
                                    if (!FeeService.Holder.getInstance().hasItems()) {
                                        showToast("没有充值项目");
                                        finish();
                                    }
                                    queryFrag.refreshData();
                                } else {
                                    finish();
                                }
                            }

                            private Integer loadProducts(MobileRechargeActivity target) {
                                // Starts at -1, so a null target or an exception from
                                // loadRechargeProducts reports a failure.
                                int result = -1;
                                if (null != target) {
                                    try {
                                        result = FeeService.Holder.getInstance().loadRechargeProducts();
                                    } catch (Exception ignored) {

                                    }
                                }
                                return result;
                            }

                        }.execute();
                    }
                }

            } else finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When no fragment is current yet, the first visible screen becomes the query fragment.
        if (StringUtils.isEmpty(currentFragmentTag)) {
            showQuery();
        }
    }

    /**
     * An "ok" event whose request is "mobile_recharge_fee_query" returns to the query screen and
     * submits the recharge. A "logout" event closes the activity. Other types or requests are
     * ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LoginEvent event) {
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "ok":
                    if (StringUtils.isNotEmpty(event.getEventReq())) {
                        switch (event.getEventReq()) {
                            case "mobile_recharge_fee_query":
                                showQuery();
                                queryFrag.submitRecharge();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case "logout":
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Final and true, so subclasses cannot turn off event-bus use that onEventMainThread depends
     * on.
     */
    @Override
    protected final boolean needsEventBus() {
        return true;
    }

    @Override
    protected final void showQuery() {
        try {
            // Subtitle, menu and data refresh happen only when the switch to "query" succeeds.
            // Exceptions are discarded.
            if (switchFragmentByTag("query")) {
                setToolBarSubTitle("选择充值项目");
                invalidateOptionsMenu();
                queryFrag.refreshData();

                // This applies only on the first showQuery after a direct-query launch with value
                // 1. Setting queryStep to 2 keeps the prompt from repeating while still counting
                // as positive for back handling.
                if (queryStep == 1) {
                    queryStep = 2;
                    showToast("请输入充值金额！");
                }
            }
        } catch (Exception ignored) {

        }
    }

}
