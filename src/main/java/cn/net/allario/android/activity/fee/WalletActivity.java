/*
 * Runs the wallet recharge flow as one activity that swaps fragments by tag: query for recharge
 * entry, load for card info read over NFC, pay, pay_result, and his for history. onCreate checks
 * the login and that the selected fee type is the wallet. It then sets up NFC foreground dispatch,
 * the toolbar menu, and a callback for each fragment, and these callbacks move between pages,
 * mostly back to query through showQuery. onResume turns NFC dispatch on and onPause turns it off;
 * a tag found while resumed arrives in onNewIntent, which reads the card and opens the load page.
 * directQueryState drives a one-time automatic recharge submit and changes what back does on the
 * pay page.
 */
package cn.net.allario.android.activity.fee;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.account.NfcCardReader;
import cn.net.allario.android.account.PayAccounts;
import cn.net.allario.android.activity.WebActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.activity.fee.frag.WalletLoadFrag;
import cn.net.allario.android.activity.fee.frag.WalletRechargeWithFreqFrag;
import cn.net.allario.android.activity.pay.PayModeFrag;
import cn.net.allario.android.activity.pay.PayResultFrag;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.dialog.MessageDialog;
import cn.net.allario.android.appsdk.open.iface.OnDialogButtonClickListener;
import cn.net.allario.android.appsdk.open.iface.OnTextClickListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.fee.model.FeeTarget;
import cn.net.allario.android.model.bill.FeeBill;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

// 绿卡钱包充值
// pager types:
// - query
// - load
// - pay
// - pay_result
// - his

public class WalletActivity extends FeeBaseActivity {
    /**
     * Null when the device lacks NFC, or when dispatch setup or reader init failed; the help text,
     * onResume and onPause use it as the NFC-usable flag.
     */
    public NfcAdapter nfcAdapter;
    PayModeFrag payModeFrag = null;
    private WalletRechargeWithFreqFrag rechargeFrag = null;
    private WalletLoadFrag loadFrag = null;
    PayResultFrag payResultFrag = null;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    /**
     * Taken from the direct_query extra: 0 is the normal flow, and 1 makes showQuery submit a
     * recharge automatically and then set it to 2 so the submit happens once. Any value above 0
     * makes back on the pay page close the activity.
     */
    private int directQueryState = 0;

    @Override
    public void onBackPressed() {
        // Back is delegated to the current page's fragment by sending it an empty message; with no
        // known tag the activity closes.
        switch (currentFragmentTag) {
            case "his":
                historyFrag.dispatchMessage("");
                break;
            case "query":
                rechargeFrag.dispatchMessage("");
                break;
            case "load":
                loadFrag.dispatchMessage("");
                break;
            case "pay":
                // In the normal flow the pay fragment handles back; when the activity was opened
                // with direct_query, back on the pay page finishes the activity instead.
                if (directQueryState <= 0) {
                    payModeFrag.dispatchMessage("");
                    break;
                }
                finish();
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
    protected final boolean needsEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
        }

        // get the nfc adapter
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // null when the device has no nfc
        if (nfcAdapter != null) {
            // init foreground dispatch
            try {
                // The PendingIntent targets this same activity with SINGLE_TOP, so a discovered
                // tag is delivered to onNewIntent of the running instance rather than starting a
                // new one.
                pendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        0
                );
                // Matches tech-discovered events for any MIME type, and the tech list limits
                // dispatch to tags that expose IsoDep.
                IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
                ndef.addDataType("*/*");
                intentFilters = new IntentFilter[]{ndef};
                techLists = new String[][]{new String[]{IsoDep.class.getName()}};
            } catch (Exception e) {
                // Any failure while building the dispatch parameters disables NFC for this
                // activity rather than aborting it.
                nfcAdapter = null;
            }

            // set the helper
            if (!NfcCardReader.Holder.getInstance().initHelper()) {
                nfcAdapter = null;
            }
        }

        // The fee type must already be selected in the fee service; if it is missing or is not the
        // wallet, the activity closes with a toast.
        if (FeeService.Holder.getInstance().getFeeType() == null) {
            showToast("没有指定缴费项目!");
            finish();
            return;
        }
        if (FeeService.Holder.getInstance().getFeeType().code != FeeType.FEE_WALLET.code) {
            showToast("无效的缴费项目!");
            finish();
            return;
        }

        // Read before any page is shown, because the first showQuery from onStart depends on it.
        directQueryState = getIntent().getIntExtra("direct_query", 0);

        // tool bar
        setToolBarTitle(FeeService.Holder.getInstance().getFeeType().name);
        setToolBarSubTitle("充值");
        // The navigation button hides the keyboard first and then follows the same per-page back
        // handling.
        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public void onNavButtonClick() {
                hideSoftInput();
                onBackPressed();
            }
        });

        setToolBarMenu(R.menu.menu_fee_wallet, new OnToolbarMenuListener() {
            @Override
            public void onMenuSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_fee_help:

                        String helpText = "";
                        // The fourth help line is filled only when NFC is usable; otherwise
                        // helpText stays empty.
                        if (WalletActivity.this.nfcAdapter != null) {
                            helpText = "4、本手机支持NFC功能，在开启该功能后能够读卡和圈存。圈存或充值操作时,请匆移动卡片。";
                        }

                        MessageDialog dlg = new MessageDialog(WalletActivity.this, "绿卡钱包充值说明", "知道了");
                        dlg.clear();
                        // The dialog's button refreshes the NFC tip on the recharge page.
                        dlg.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WalletActivity.this.rechargeFrag.refreshNfcTip();
                            }
                        });
                        dlg.appendFormatLine("1、绿卡钱包具有洪城一卡通功能，可用于乘坐公共交通和小额免密消费。", "1、");
                        dlg.appendFormatLine("2、钱包在线申请充值成功后，还需要进行圈存才可使用。钱包最大可圈存金额不能超过1000元。", "1、");
                        // The "服务点" part of this line is clickable and opens the service-point
                        // page in WebActivity, passing the title and address through the TITLE and
                        // URL extras.
                        dlg.appendFormatLine("3、圈存可在指定的服务点或支持NFC功能的手机上完成。", "1、", "服务点", new OnTextClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(WalletActivity.this, WebActivity.class);
                                intent.putExtra("TITLE", "绿卡圈存服务网点");
                                intent.putExtra("URL", "http://www.cardservice.example/html5/transitPoint.jsp");
                                WalletActivity.this.startActivity(intent);
                                // disable color change
                                if (view instanceof TextView) {
                                    ((TextView) view).setHighlightColor(ContextCompat.getColor(WalletActivity.this, android.R.color.transparent));
                                }
                            }
                        });
                        dlg.appendFormatLine(helpText, "1、");
                        dlg.show();
                        break;
                    case R.id.menu_fee_go_his:
                        showHistory("本机充值历史");
                        break;
                    case R.id.menu_fee_his_delete:
                        // Edit mode is entered only when not already active; invalidateOptionsMenu
                        // makes onMenuChanged swap the delete item for clear and return.
                        if (!WalletActivity.this.historyFrag.editMode) {
                            WalletActivity.this.historyFrag.setEditMode(true);
                            invalidateOptionsMenu();
                        }
                        break;
                    case R.id.menu_fee_his_clear:
                        // Clearing is accepted only in edit mode, so the clear item has no effect
                        // from the normal history view.
                        if (WalletActivity.this.historyFrag.editMode) {
                            WalletActivity.this.historyFrag.clearHistory();
                        }
                        break;
                    case R.id.menu_fee_his_return:
                        WalletActivity.this.historyFrag.setEditMode(false);
                        invalidateOptionsMenu();
                        break;
                    case R.id.menu_fee_add_user:
                        // Asks for confirmation before saving this recharge as a common item; the
                        // cancel listener does nothing.
                        CommonDialog.showCheckDlg(WalletActivity.this, "提示", "是否将本充值项设为常用?", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WalletActivity.this.addCommonItem();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        break;

                }
            }

            @Override
            public void onMenuChanged(Menu menu) {
                // showMenu only drives the history entry item, which is visible on the query page
                // alone.
                boolean showMenu = true;
                switch (currentFragmentTag) {
                    case "query":
                        showMenu = true;
                        menu.findItem(R.id.menu_fee_go_his).setVisible(showMenu);
                        menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
                        menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
                        menu.findItem(R.id.menu_fee_his_return).setVisible(false);
                        menu.findItem(R.id.menu_fee_add_user).setVisible(false);
                        menu.findItem(R.id.menu_fee_help).setVisible(true);
                        break;
                    case "his":
                        showMenu = false;
                        menu.findItem(R.id.menu_fee_go_his).setVisible(showMenu);

                        // With an empty history none of the edit items appear. Otherwise delete
                        // shows outside edit mode and clear and return show inside it, so only one
                        // of the two sets is visible.
                        if (WalletActivity.this.historyFrag.getOrderCount() > 0) {
                            boolean deleteMode = WalletActivity.this.historyFrag.editMode;
                            menu.findItem(R.id.menu_fee_his_delete).setVisible(!deleteMode);
                            menu.findItem(R.id.menu_fee_his_clear).setVisible(deleteMode);
                            menu.findItem(R.id.menu_fee_his_return).setVisible(deleteMode);
                        } else {
                            menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
                            menu.findItem(R.id.menu_fee_his_return).setVisible(false);
                        }

                        menu.findItem(R.id.menu_fee_add_user).setVisible(false);
                        menu.findItem(R.id.menu_fee_help).setVisible(false);
                        break;
                    case "load":
                        showMenu = false;
                        menu.findItem(R.id.menu_fee_go_his).setVisible(showMenu);
                        menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
                        menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
                        menu.findItem(R.id.menu_fee_his_return).setVisible(false);
                        menu.findItem(R.id.menu_fee_add_user).setVisible(false);
                        menu.findItem(R.id.menu_fee_help).setVisible(true);
                        break;
                    case "pay":
                        showMenu = false;
                        menu.findItem(R.id.menu_fee_go_his).setVisible(showMenu);
                        menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
                        menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
                        menu.findItem(R.id.menu_fee_his_return).setVisible(false);
                        // The add-common-item entry can appear only on the pay page, and there
                        // only when the fee service allows it.
                        menu.findItem(R.id.menu_fee_add_user).setVisible(FeeService.Holder.getInstance().canAddCommonItem());
                        menu.findItem(R.id.menu_fee_help).setVisible(false);
                        break;
                    default:
                        showMenu = false;
                        menu.findItem(R.id.menu_fee_go_his).setVisible(showMenu);
                        menu.findItem(R.id.menu_fee_his_clear).setVisible(false);
                        menu.findItem(R.id.menu_fee_his_delete).setVisible(false);
                        menu.findItem(R.id.menu_fee_his_return).setVisible(false);
                        menu.findItem(R.id.menu_fee_add_user).setVisible(false);
                        menu.findItem(R.id.menu_fee_help).setVisible(false);
                        break;
                }
            }
        });

        // Added first because its result decides whether the other fragments are added; if adding
        // it fails the activity finishes.
        rechargeFrag = new WalletRechargeWithFreqFrag();
        // A plain message from the recharge page is shown as a toast and then ends the activity.
        rechargeFrag.callback = new FragmentCallback() {
            @Override
            public void onMessage(String eventType) {
                showToast(eventType);
                finish();
            }

            @Override
            public void onMessage(String eventType, HashMap<String, Object> eventData) {
                if ("ok".equals(eventType)) {
                    try {
                        // On "ok" with a pending order, the pay page is filled before switching to
                        // it. Any exception shows a toast and keeps the current page.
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
        };

        if (addFragmentByTag(rechargeFrag, "query", true)) {

            loadFrag = new WalletLoadFrag();
            // A plain message from the load page shows a toast and returns to query. On "ok", the
            // FeeTarget passed under the "item" key leads back to query only when prepare accepts
            // it.
            loadFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String eventType) {
                    showToast(eventType);
                    showQuery();
                }

                @Override
                public void onMessage(String eventType, HashMap<String, Object> eventData) {
                    if ("ok".equals(eventType)) {
                        if (eventData != null) {
                            FeeTarget feeTarget = (FeeTarget) eventData.get("item");
                            if (FeeService.Holder.getInstance().prepare(feeTarget)) {
                                showQuery();
                            }
                        }
                    }
                }
            };
            addFragmentByTag(loadFrag, "load", true);


            payResultFrag = new PayResultFrag();
            // A plain message shows a toast and closes the activity; "ok" resets the fee selection
            // with reselect and returns to query for another recharge.
            payResultFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String eventType) {
                    showToast(eventType);
                    finish();
                }

                @Override
                public void onMessage(String eventType, HashMap<String, Object> eventData) {
                    if ("ok".equals(eventType)) {
                        FeeService.Holder.getInstance().reselect();
                        showQuery();
                    }
                }
            };
            addFragmentByTag(payResultFrag, "pay_result", true);


            payModeFrag = new PayModeFrag();
            // A plain message from the pay page shows a toast and returns to query.
            payModeFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String eventType) {
                    showToast(eventType);
                    showQuery();
                }

                @Override
                public void onMessage(String eventType, HashMap<String, Object> eventData) {
                    if ("ok".equals(eventType)) {
                        try {
                            // The result page is built only when the payment is marked paid, and
                            // otherwise "ok" changes nothing. The rows come from the shared
                            // payment context, which must be a FeeBill to supply the pay time; a
                            // failed cast or lookup falls through to showPaidAndRestart.
                            if (PayAccounts.InstanceHolder.getInstance().paid) {

                                WalletActivity.this.payResultFrag.clearResult();

                                WalletActivity.this.payResultFrag.setResultText("支付成功");
                                WalletActivity.this.payResultFrag.addInfoRow("支付项目", PayAccounts.InstanceHolder.getInstance().context.getBankName());
                                WalletActivity.this.payResultFrag.addSelectableRow("订单号", PayAccounts.InstanceHolder.getInstance().context.remark);
                                WalletActivity.this.payResultFrag.addPlainRow("时间", ((FeeBill) PayAccounts.InstanceHolder.getInstance().context).config.payTime);
                                WalletActivity.this.payResultFrag.addAmountRow("", PayAccounts.InstanceHolder.getInstance().context.getDescription());
                                WalletActivity.this.payResultFrag.addInfoRow("订单金额", PayAccounts.InstanceHolder.getInstance().context.getAmountText());
                                WalletActivity.this.payResultFrag.setNextButton("继续充值");
                                // The subtitle and menu change only when the switch to the result
                                // page succeeds.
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

            // The network check runs once all four fragments are registered.
            checkNetwork(true);
        } else {
            finish();
            return;
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start, with no page selected yet, opens the query page; later restarts
        // keep the current page.
        if (StringUtils.isEmpty(currentFragmentTag)) {
            showQuery();
        }
    }

    @Override
    protected void onPause() {
        // Foreground dispatch must be disabled before the activity leaves the foreground, so it
        // happens before super.onPause; failures are ignored.
        try {
            // stop foreground dispatch
            if (WalletActivity.this.nfcAdapter != null) {
                WalletActivity.this.nfcAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start foreground dispatch
        try {
            if (WalletActivity.this.nfcAdapter != null) {
                // Dispatch is enabled again on every resume because onPause turned it off, and the
                // NFC tip is refreshed to match.
                WalletActivity.this.nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
                WalletActivity.this.rechargeFrag.refreshNfcTip();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getAction();
        // read the nfc card
        try {
            // Only tech-discovered intents are handled. The card view is refreshed only when the
            // shared reader reads the tag and the switch to the load page succeeds; errors are
            // swallowed and the current page stays.
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // read the tag
                if (NfcCardReader.Holder.getInstance().readCard(tag)) {
                    if (switchFragmentByTag("load")) {
                        setToolBarSubTitle("钱包信息");
                        invalidateOptionsMenu();
                        // refresh the card info
                        loadFrag.refreshCard();
                    }
                }
            }
        } catch (Exception e) {
        }
    }



    /**
     * Login events are delivered on the main thread. A successful login tagged
     * greencard_fee_reqpay returns to query and retries the recharge request, and a logout closes
     * the activity; other types and requests are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "ok":
                    if (StringUtils.isNotEmpty(event.getEventReq())) {
                        switch (event.getEventReq()) {
                            case "greencard_fee_reqpay":
                                // showQuery runs first so the recharge page is current before
                                // requestRecharge is called.
                                showQuery();
                                rechargeFrag.requestRecharge();
                                break;
                        }
                    }
                    break;
                case "logout": {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected final void showQuery() {
        try {
            // The subtitle, menu and view refresh happen only when the switch succeeds, and any
            // exception here is swallowed.
            if (switchFragmentByTag("query")) {
                setToolBarSubTitle("充值");
                invalidateOptionsMenu();
                rechargeFrag.updateView();
                if (directQueryState == 1) {
                    // submit recharge
                    directQueryState = 2;
                    rechargeFrag.submitRecharge();
                }
            }
        } catch (Exception e) {
        }
    }
}
