/*
 * Hosts the fee and my-asset tabs behind a splash layout and runs app startup as a queue of named
 * event tasks from the base class. onCreate builds both fragments and the splash, then asks for
 * storage and phone-state permissions; once they are granted, onPermissionsGranted registers a
 * connectivity receiver, starts and binds the push services and posts an IndexActivityEvent
 * "start". The handler for that event queues SendCrash, GetToken, GetFeeArea, FinishStart,
 * CardRealNameTip, SafeQues and, for a launch action, StartAction; each hands work to a task class
 * in this package and finishes, retries or pauses through the queue methods. FinishStart swaps the
 * splash for the main layout, and later login, logout, push and network events keep the fragments,
 * tabs and push binding current.
 */
package cn.net.allario.android.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;
import cn.net.allario.android.appsdk.open.utils.DeviceUtils;
import cn.net.allario.android.appsdk.open.utils.SpUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.constant.PrefKey;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.db.dao.SysParamDao;
import cn.net.allario.android.event.IndexActivityEvent;
import cn.net.allario.android.event.JftPushEvent;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.event.NetworkEvent;
import cn.net.allario.android.service.JftCoreService;
import cn.net.allario.android.service.JftPushAidlInterface;
import cn.net.allario.android.service.JftPushCallback;
import cn.net.allario.android.service.JftPushClientService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页：启动画面，以及缴费和我的两个标签
 */
public class IndexActivity extends BaseActivity {

    /**
     * Splash loading image; showSplash starts its loading animation and clears it again.
     */
    @BindView(R.id.img)
    ImageView ivSplashImg;
    @BindView(R.id.index_iv_1)
    ImageView ivMainTab1;
    @BindView(R.id.index_tv_1)
    TextView tvMainTab1;
    @BindView(R.id.index_tab_1)
    RelativeLayout lytMainTab1;
    @BindView(R.id.index_iv_3)
    ImageView ivMainTab3;
    @BindView(R.id.index_tv_3)
    TextView tvMainTab3;
    @BindView(R.id.index_tab_3)
    RelativeLayout lytMainTab3;

    /**
     * Hidden in onCreate; InitTask shows it for server states 7 and 8, and ApplyTesterTask hides
     * it after a successful application.
     */
    @BindView(R.id.btn_req_tester)
    Button btnSplashReqTester;
    /**
     * Receives each startup step's progress text: "10" after SendCrash, "20" after GetToken, "30"
     * after GetUpdate, "60" after GetFeeArea and "100" at FinishStart.
     */
    @BindView(R.id.tv_progress)
    TextView tvSplashProgress;
    /**
     * Splash message line: the build label in debug mode, the offline notice while a network step
     * waits, and server replies from InitTask and ApplyTesterTask.
     */
    @BindView(R.id.tv_hint)
    TextView tvSplashHint;
    /**
     * Covers the screen from onCreate until FinishStart hides it and shows lytMain.
     */
    @BindView(R.id.lyt_splash)
    RelativeLayout lytSplash;

    /**
     * Added under tag "myAsset"; feeFrag is package-visible because FeeTabClickListener calls it
     * directly.
     */
    private MyAssetIndexFrag assetFrag;
    IndexFeeFrag feeFrag;

    /**
     * Hidden in onCreate so the tabs appear only after FinishStart.
     */
    @BindView(R.id.lyt_main)
    LinearLayout lytMain;
    /**
     * Offline notice over the main layout, shown by onNetworkFail and hidden by onNetworkOK.
     */
    @BindView(R.id.hint_index)
    TextView tvMainHint;

    /**
     * Stays null until onPermissionsGranted; onDestroy treats a non-null value as the sign that
     * both the receiver and the push binding were set up.
     */
    private NetworkReceiver networkReceiver;
    /**
     * Holds the launch intent's "action" extra until the StartAction step uses it and resets it to
     * empty.
     */
    private String pendingAction = "";

    /**
     * Time in milliseconds of the last Back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * 推送回调
     */
    private JftPushCallback pushListener = new JftPushCallback.CallbackStub() {
        // Relays each push message to EventBus as a JftPushEvent; the handler below refreshes the
        // fee tab's top bar for it.
        @Override
        public final void onPushMessage(String title, String msg) {
            EventBus.getDefault().post(new JftPushEvent(title, msg));
        }
    };

    /**
     * 推送服务的绑定：连通后注册推送回调
     */
    private JftPushAidlInterface pushService = null;
    /**
     * Stores the bound service in pushService, registers the callback and hands over the current
     * account, since a login may already have happened by then. Clearing pushService on disconnect
     * makes bindPushUser and onDestroy skip the service.
     */
    private ServiceConnection pushConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            pushService = (JftPushAidlInterface) service;
            pushService.registerCallback(pushListener);
            bindPushUser();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            pushService = null;
        }
    };

    /**
     * 把当前登录的帐号交给推送服务（未登录时为空），推送服务据此接收发给该用户的消息
     */
    private void bindPushUser() {
        // Skipped before the service connects or after it disconnects; onServiceConnected calls
        // this again once a connection exists.
        if (pushService != null) {
            pushService.bindClient(AccountManager.getInstance().getLoginId(), JftApp.getVersionLabel(), JftApp.getInstance().getPushId());
        }
    }

    /**
     * On every connectivity change, posts the current network mode and rechecks the network, which
     * finishes a pending CheckNetwork step once a connection returns.
     */
    private final class NetworkReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            int networkMode = DeviceUtils.getNetWork(context);
            EventBus.getDefault().post(new NetworkEvent(networkMode));
            ensureNetwork();
        }

    }

    /**
     * Any exception is swallowed, so a failed drawable lookup leaves the tab looking as it did.
     */
    private void setTabStyle(ImageView iv, int res, TextView tv, int color) {
        try {
            iv.setImageDrawable(ContextCompat.getDrawable(this, res));
            tv.setTextColor(color);
        } catch (Exception e) {
        }
    }

    /**
     * Sets both tabs to their unselected icon and color; switchTab runs this first so that only
     * one tab ends up highlighted.
     */
    private void resetTabColors() {
        try {
            // 默认的颜色
            int unselectColor = ContextCompat.getColor(this, R.color.tab_text_unselect);
            setTabStyle(ivMainTab1, R.drawable.icon_tab_jft, tvMainTab1,
                    unselectColor);
            setTabStyle(ivMainTab3, R.drawable.icon_tab_my, tvMainTab3,
                    unselectColor);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the fragment added under tag and highlights its tab. Only "fee" and "myAsset" have a
     * highlight, so any other tag leaves both tabs unselected, and an exception at any point stops
     * the remaining steps.
     */
    public final void switchTab(String tag) {
        try {
            resetTabColors();
            // 选中标签的颜色
            int selectedColor = ContextCompat.getColor(this, R.color.black_text);
            switchFragmentByTag(tag);
            switch (tag) {
                case "fee":
                    setTabStyle(ivMainTab1, R.drawable.icon_tab_jft_hit, tvMainTab1,
                            selectedColor);
                    break;
                case "myAsset":
                    setTabStyle(ivMainTab3, R.drawable.icon_tab_my_hit, tvMainTab3,
                            selectedColor);
                    break;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Refreshes both fragments after a login state change and hands the push service the account. When logged out it falls back to the
     * fee tab, since the asset tab is only entered while logged in.
     */
    public final void refreshContent() {
        // An exception in any step skips the rest, including the fallback to the fee tab.
        try {
            bindPushUser();
            feeFrag.refreshMenuItems();
            feeFrag.refreshTopBar();
            assetFrag.showLoginInfo();

            if (!AccountManager.getInstance().isLoggedIn()) {
                switchTab("fee");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected final int fragmentContainerId() {
        return R.id.main_framecontent;
    }

    @Override
    protected final boolean needsEventBus() {
        return true;
    }

    /**
     * The receiver and the service binding are both set up in onPermissionsGranted, the same place
     * networkReceiver is set, so this null check guards all three undo steps; unregistering a
     * receiver that was never registered throws IllegalArgumentException. The callback is removed
     * first, while pushService is still valid.
     */
    @Override
    public void onDestroy() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            if (pushService != null) {
                pushService.unregisterCallback(pushListener);
            }
            unbindService(pushConnection);
        }
        super.onDestroy();
    }

    /**
     * Consumes Back: on the fee tab, two presses within 2000 ms quit the app; on any other tab,
     * Back returns to fee. Example: with lastBackPressTime at 0, a press at 5000 shows the toast
     * and stores 5000; a press at 6500 (1500 ms later) calls exitApp, while one at 7600 (2600 ms
     * later) shows the toast again. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // 如果要求退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("fee".equals(currentFragmentTag)) {
                long now = System.currentTimeMillis();
                if (now - this.lastBackPressTime > 2000L) {
                    this.showToast("再按一次退出");
                    this.lastBackPressTime = now;
                } else {
                    this.exitApp();
                }
            } else {
                switchTab("fee");
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Does nothing when the asset tab is already current. When logged out, it opens LoginActivity
     * with req "index_tab_myasset"; on "ok", the LoginEvent handler maps that req back to this
     * method, which then switches.
     */
    final void showMyAssetTab() {
        if (!"myAsset".equals(currentFragmentTag)) {
            if (AccountManager.getInstance().isLoggedIn()) {
                assetFrag.showLoginInfo();
                switchTab("myAsset");
            } else {
                startActivityWithExtra(LoginActivity.class, "req", "index_tab_myasset");
            }
        }
    }

    // 启动退出流程
    final void exitApp() {
        // 退出后不接收通知时，停止推送服务
        if (!JftApp.getInstance().isQuitRecvNotify()) {
            stopService(new Intent(this, JftPushClientService.class));
            stopService(new Intent(this, JftCoreService.class));
        }
        this.finish();

        // Closes the database and clears the DbManager singleton field before System.exit ends the
        // process; a failed close is ignored so the exit still happens.
        DbManager db = DbManager.getInstance();
        try {
            if (db.database != null) {
                db.database.close();
            }
        } catch (Exception e) {
        }
        DbManager.instance = null;
        System.exit(0);
    }

    /**
     * ApplyTesterTask turns the animation back on after a successful tester application, and
     * UpdateCheckCallback turns it off when an upgrade is required.
     */
    void showSplash(boolean show) {
        if (show) {
            ivSplashImg.setVisibility(View.VISIBLE);
            Animation loadAnim = AnimationUtils.loadAnimation(this,
                    R.anim.loading_animation);
            ivSplashImg.startAnimation(loadAnim);
        } else {
            ivSplashImg.clearAnimation();
            ivSplashImg.setVisibility(View.GONE);
        }
    }

    /**
     * Handles an intent delivered while this activity already exists: setIntent makes later
     * getIntent calls see it, and "open msg" opens PushMsgActivity at once, whereas onCreate
     * defers the same action to the StartAction step.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            this.setIntent(intent);
            String action = this.getIntent().getStringExtra("action");
            if (StringUtils.isNotEmpty(action)) {
                switch (action) {
                    case "open msg":
                        Intent intentMsg = new Intent(this, PushMsgActivity.class);
                        startActivity(intentMsg);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Views and fragments are set up before the splash is shown, and the permission check comes
     * last because a full grant is what starts the startup queue.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_index, "", null);

        // 判断是否推送打开
        this.pendingAction = this.getIntent().getStringExtra("action");
        new StringBuilder("create action: ").append(this.pendingAction);

        lytMain.setVisibility(View.GONE);
        // 初始化标签外观
        lytMainTab1.setOnClickListener(new FeeTabClickListener(this));
        lytMainTab3.setOnClickListener(new AssetTabClickListener(this));
        resetTabColors();

        // 创建我的资产和收费通的框架
        assetFrag = new MyAssetIndexFrag();
        // Both fragments are added here, so switchTab only has to switch between them by tag.
        addFragmentByTag(assetFrag, "myAsset", true);
        feeFrag = new IndexFeeFrag();
        addFragmentByTag(feeFrag, "fee", false);
        // Fee starts as the current tab, which onKeyDown and both tab listeners compare against.
        currentFragmentTag = "fee";

        // resetTabColors left both tabs unselected, so the fee tab is highlighted here to match.
        setTabStyle(ivMainTab1, R.drawable.icon_tab_jft_hit, tvMainTab1,
                ContextCompat.getColor(this, R.color.black_text));

        // 初始化启动画面的UI组件
        tvSplashProgress.setText("");
        ivSplashImg.setVisibility(View.GONE);
        // 申请测试按钮
        btnSplashReqTester.setOnClickListener(new TesterButtonListener(this));
        btnSplashReqTester.setVisibility(View.GONE);

        tvSplashHint.setText("");
        // Debug builds label the splash by appType: "B", "C", or any other value.
        if (AppConfig.debugMode) {
            if ("B".equals(AppConfig.appType)) {
                tvSplashHint.setText("公司内部测试版");
            } else if ("C".equals(AppConfig.appType)) {
                tvSplashHint.setText("研发内部测试版");
            } else {
                tvSplashHint.setText("研发内部开发版(请勿外传)");
            }
        }

        // 显示启动画面
        this.lytSplash.setVisibility(View.VISIBLE);
        this.showSplash(true);

        // 申请权限
        List<String> permissions = new ArrayList<>();
        addPermissionIfMissing(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermissionIfMissing(permissions, Manifest.permission.READ_PHONE_STATE);

        // When a permission is missing, the answer arrives in onRequestPermissionsResult under
        // request code 124; otherwise startup continues at once.
        if (permissions.size() > 0) {
            // 有拒绝权限的，需要重新申请权限
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    124);
        } else {
            // 可以继续
            onPermissionsGranted();
        }
    }

    /**
     * Adds the permission to list when it is not yet granted. Returns false only when it is
     * missing and no rationale should be shown, and true in every other case.
     */
    private boolean addPermissionIfMissing(List<String> list, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * For request 124, both permissions start as granted and are then overwritten by the returned
     * results, so a permission granted earlier and not requested again still counts. Example: if
     * only READ_PHONE_STATE was requested and denied, the map holds WRITE granted and READ denied,
     * and exitApp runs; with both granted, startup continues.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // If request is cancelled, the result arrays are empty.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE,
                        PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    onPermissionsGranted();
                } else {
                    // Permission Denied
                    exitApp();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    /**
     * Runs after permissions are in place: logs system parameters from the database, listens for
     * connectivity changes, starts JftCoreService, binds JftPushClientService with
     * BIND_AUTO_CREATE, then posts "start" to build the startup queue.
     */
    private void onPermissionsGranted() {
        SysParamDao sysDao = new SysParamDao(
                DbManager.getInstance().database);
        sysDao.logParams();

        // 启动网络事件接收器
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkReceiver, filter);

        // 启动推送服务，并注册推送回调
        startService(new Intent(this, JftCoreService.class));
        bindService(new Intent(this, JftPushClientService.class), pushConnection, Context.BIND_AUTO_CREATE);

        // 是否重新启动
        boolean restart = this.getIntent().getBooleanExtra("ReStart", false);
        if (restart) {
            EventBus.getDefault().post(new IndexActivityEvent("start"));
        } else {
            EventBus.getDefault().post(new IndexActivityEvent("start"));
        }
    }

    /**
     * Returns true when the network is up and drops any pending CheckNetwork task. When it is
     * down, queues CheckNetwork and returns false; callers then put their step back to run after
     * it, and CheckNetwork finishes once the network is back (here or in NetworkCheckTask).
     */
    protected final boolean ensureNetwork() {
        boolean ret = true;
        if (!checkNetwork(true)) {
            // 需要重新获取网络
            addEventTask("CheckNetwork", 1, new NetworkCheckTask(this), 500);
            startEventTask();
            ret = false;
        } else {
            finishEventTask("CheckNetwork");
        }
        return ret;
    }

    /**
     * Hides the offline notice that onNetworkFail shows over the main layout.
     */
    @Override
    protected void onNetworkOK() {
        tvMainHint.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkFail() {
        tvMainHint.setText("网络连接不可用");
        tvMainHint.setVisibility(View.VISIBLE);
    }

    /**
     * A push message refreshes the fee tab's top bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JftPushEvent event) {
        feeFrag.refreshTopBar();
    }

    /**
     * "logout" runs LogoutTask off the main thread, and its result refreshes content and returns
     * to the fee tab. Any other non-empty type refreshes content first; "ok" with a req then
     * reopens what the user asked for before logging in, such as a fee feature or the asset tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // 处理错误信息
        if (StringUtils.isNotEmpty(event.getEventType())) {
            // 退出
            if ("logout".equals(event.getEventType())) {
                LogoutTask logout = new LogoutTask(this, this);
                logout.execute();
            } else {
                refreshContent();
                switch (event.getEventType()) {
                    case "ok":
                        if (StringUtils.isNotEmpty(event.getEventReq())) {
                            switch (event.getEventReq()) {
                                case "index_fee_menu":
                                    feeFrag.openSelectedFee();
                                    break;
                                case "index_fee_userfees":
                                    feeFrag.openUserFees();
                                    break;
                                case "index_fee_trade":
                                    feeFrag.openTradeHistory();
                                    break;
                                case "index_fee_transfer":
                                    feeFrag.openTransfer();
                                    break;
                                case "index_fee_recharge":
                                    feeFrag.openBankRecharge();
                                    break;
                                case "index_tab_myasset":
                                    showMyAssetTab();
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * "quit" and "login" return early and skip startEventTask. "start" queues every step,
     * "restart" queues only SendCrash, and "SafeQues" with "finish" closes the step that
     * SafeQuesCallback left open; every other path ends by starting the queue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexActivityEvent event) {
        // 处理错误信息
        if (StringUtils.isNotEmpty(event.getEventType())) {
            if ("quit".equals(event.getEventType())) {
                this.exitApp();
                return;
            } else if ("login".equals(event.getEventType())) {
                this.refreshContent();
                return;
            } else if ("refresh".equals(event.getEventType())) {
                switch (event.getEventValue()) {
                    case "myasset":
                        assetFrag.showLoginInfo();
                        break;
                }
            }

            if ("restart".equals(event.getEventType())
                    || "start".equals(event.getEventType())) {
                // SendCrash ...
                addEventTask("SendCrash", 3, new IEventTaskRun() {
                    @Override
                    public final void doTask(String eventId) {
                        // Each network step, while offline, puts itself back: CheckNetwork, which
                        // ensureNetwork has queued, runs first and the step runs again after it.
                        if (!ensureNetwork()) {
                            tvSplashHint.setText("网络连接不可用!");
                            retryEventTask(eventId);
                        } else {
                            tvSplashHint.setText("");
                            SpUtils sp = new SpUtils(IndexActivity.this, AppConfig.spPrefix);
                            boolean sendFlag = sp.getBoolean(
                                    PrefKey.CrashFlag.key, false);
                            String title = AppConfig.fullVersion + " "
                                    + sp.getString("CrashDate", "");
                            String msg = JftApp.getInstance().getAppInfo()
                                    + "\nAndroid|" + Build.BRAND
                                    + "|" + Build.MODEL
                                    + "|" + Build.VERSION.RELEASE
                                    + "\n\n" + sp.getString("CrashInfo", "");
                            new StringBuilder("crash ").append(title).append("\n").append(msg);
                            if (sendFlag) {
                                if (StringUtils.isNotEmpty(msg)) {
                                    new SendCrashTask(IndexActivity.this, IndexActivity.this, title, msg, sp, eventId, "10").execute();
                                } else {
                                    finishEventTask(eventId);
                                    tvSplashProgress.setText("10");
                                }
                            } else {
                                finishEventTask(eventId);
                                tvSplashProgress.setText("10");
                            }
                        }
                    }
                });
            }
            if ("start".equals(event.getEventType())) {
                // 初始化
                addEventTask("GetToken", 7, new IEventTaskRun() {
                    @Override
                    public final void doTask(String eventId) {
                        if (!ensureNetwork()) {
                            tvSplashHint.setText("网络连接不可用!");
                            retryEventTask(eventId);
                        } else {
                            tvSplashHint.setText("");
                            new InitTask(IndexActivity.this, IndexActivity.this, eventId, "20").execute();
                        }
                    }
                }, 300);
                // GetFeeArea ...
                addEventTask("GetFeeArea", 9, new IEventTaskRun() {
                            @Override
                            public final void doTask(String eventId) {
                                if (!ensureNetwork()) {
                                    tvSplashHint.setText("网络连接不可用!");
                                    retryEventTask(eventId);
                                } else {
                                    tvSplashHint.setText("");
                                    new FeeAreaTask(IndexActivity.this, IndexActivity.this, eventId, "60").execute();
                                }
                            }
                        }
                );
            }
            if ("start".equals(event.getEventType())) {
                // FinishStart ...
                addEventTask("FinishStart", 15, new IEventTaskRun() {
                    @Override
                    public final void doTask(String eventId) {
                        tvSplashProgress.setText("100");
                        finishEventTask(eventId);
                        feeFrag.refreshMenuItems();
                        refreshContent();
                        lytSplash.setVisibility(View.GONE);
                        lytMain.setVisibility(View.VISIBLE);
                    }
                }, 300);
                // CardRealNameTip ...
                addEventTask("CardRealNameTip", 17, new IEventTaskRun() {
                    @Override
                    public final void doTask(String eventId) {
                        if (AccountManager.getInstance()
                                .isLoggedIn()) {
                            String tip = AccountManager
                                    .getInstance().loginSession
                                    .getRealNameTip();
                            if (StringUtils.isNotEmpty(tip)) {
                                CommonDialog.showCheckDlg(
                                        IndexActivity.this, "温馨提示",
                                        tip,
                                        "我已知,不需再提示", "我知道了",
                                        new RealNameTipAckListener(
                                                IndexActivity.this
                                        ),
                                        new RealNameTipDismissListener(
                                                IndexActivity.this, eventId
                                        ));
                            } else {
                                finishEventTask(eventId);
                            }
                        } else {
                            finishEventTask(eventId);
                        }

                    }
                });
                // SafeQues ...
                addEventTask("SafeQues", 19, new IEventTaskRun() {
                    @Override
                    public final void doTask(String eventId) {
                        if (AccountManager.getInstance()
                                .isUserLogin()) {
                            int code = AccountManager.getInstance().checkSecurityQuestion();
                            if (code > 0) {
                                handlePayResult(AccountManager.getInstance().resultMessage, new SafeQuesCallback
                                        (IndexActivity.this, code, eventId));
                            } else {
                                finishEventTask(eventId);
                            }
                        } else {
                            // 未登录
                            finishEventTask(eventId);
                        }
                    }
                });
                // 跳转到特定的动作 ...
                if (StringUtils.isNotEmpty(pendingAction)) {
                    addEventTask("StartAction", 24, new IEventTaskRun() {
                        @Override
                        public final void doTask(String eventId) {
                            switch (pendingAction) {
                                case "open msg":
                                    Intent intentMsg = new Intent(IndexActivity.this, PushMsgActivity.class);
                                    startActivity(intentMsg);
                                    break;
                            }
                            pendingAction = "";
                            finishEventTask(eventId);
                        }
                    });
                }
            }
            // Closes the SafeQues step that SafeQuesCallback left open while the safe question
            // screen was shown.
            if ("SafeQues".equals(event.getEventType())
                    && "finish".equals(event.getEventValue())) {
                finishEventTask("SafeQues");
            }
        }

        // Runs for every event that did not return early, so steps queued above get started.
        this.startEventTask();
    }

}
