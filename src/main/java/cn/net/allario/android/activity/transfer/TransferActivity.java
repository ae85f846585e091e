/*
 * Hosts the fund-transfer pages as fragments in one container and moves between them by tag:
 * query, result, in, out and self. onCreate sets up the toolbar and reads an optional launch mode,
 * with source and destination numbers, from the Intent. It then adds the five fragments, each
 * given a callback that holds this activity. Fragments report back through those callbacks, which
 * call the show methods to switch pages or exitAndRefresh to leave. The mode, src and dest fields
 * are shared state: a non-empty mode makes back navigation leave at once and posts an asset
 * refresh on exit. Network state shows or hides the top hint.
 */
package cn.net.allario.android.activity.transfer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.TransferManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.appsdk.open.dialog.MessageDialog;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.event.IndexActivityEvent;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.result.account.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferActivity extends BaseActivity {
    /**
     * 启动模式（由 Intent 传入）。
     */
    private String mode;

    /**
     * 启动模式下传入的源账号。
     */
    private String src;

    /**
     * 启动模式下传入的目标卡号。
     */
    private String dest;

    /**
     * 账户转账查询 UI。
     */
    private TransferQueryFrag queryFrag;

    /**
     * 账户互转 UI。
     */
    private TransferSelfFrag selfFrag;

    /**
     * 账户转入 UI。
     */
    private TransferInFrag inFrag;

    /**
     * 账户转出 UI。
     */
    private TransferOutFrag outFrag;

    /**
     * 账户转入|转出|互转之后的成功|失败页面。
     */
    private TransferResultFrag resultFrag;

    /**
     * 顶部消息提示信息。
     */
    @BindView(R.id.tv_hint)
    TextView tvHint;

    /**
     * 获取框架底层结构资源布局 ID。
     *
     * @return frame layout res id
     */
    @Override
    protected final int fragmentContainerId() {
        return R.id.frag_framecontent;
    }

    /**
     * Exits the activity; when started with a mode, asks the index page to refresh the assets.
     */
    final void exitAndRefresh() {
        // Only a launch started with a mode posts the refresh to the index page. An exit from the
        // plain query flow just finishes.
        if (StringUtils.isNotEmpty(mode)) {
            EventBus.getDefault().post(new IndexActivityEvent("refresh", "myasset"));
        }

        finish();
    }

    /**
     * 捕获返回键，交由当前页面处理或退出。
     */
    @Override
    public void onBackPressed() {
        // When started with a mode, back leaves the activity from whatever page is shown, instead
        // of being handled by that page.
        if (StringUtils.isNotEmpty(mode)) {
            exitAndRefresh();
        } else {
            // Without a mode, the back press goes to the page shown now, matched by the tag it was
            // added and switched under. Each fragment decides what an empty message means. A tag
            // matching none of the five pages exits instead.
            switch (currentFragmentTag) {
                case "in":
                    inFrag.dispatchMessage("");
                    break;
                case "out":
                    outFrag.dispatchMessage("");
                    break;
                case "self":
                    selfFrag.dispatchMessage("");
                    break;
                case "query":
                    queryFrag.dispatchMessage("");
                    break;
                case "result":
                    resultFrag.dispatchMessage("");
                    break;
                default:
                    exitAndRefresh();
                    break;
            }
        }
    }

    /**
     * 构造函数。
     */
    public TransferActivity() {
        // Fields start as empty strings. src and dest keep these values unless onCreate finds a
        // non-empty mode.
        this.mode = "";
        this.src = "";
        this.dest = "";
    }

    @Override
    protected final boolean needsEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only asks the activity to close, so the rest of onCreate still runs for a user
        // who is not logged in.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
        }

        // 配置页面 UI
        setContentView(R.layout.activity_frag_frame, "", "");
        setToolBarTitle("金额转储");
        // The toolbar arrow hides the keyboard and then goes through onBackPressed, so it follows
        // the same page-by-page back logic as the hardware key.
        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public final void onNavButtonClick() {
                hideSoftInput();
                onBackPressed();
            }
        });

        // 自定义 ToolBar 列表
        setToolBarMenu(R.menu.menu_transfer, new OnToolbarMenuListener() {
            // The single menu item opens a help dialog explaining transfer in, transfer out,
            // self-transfer, the balance limits, that a completed transfer cannot be undone, and
            // the payment-password check on transfer out.
            @Override
            public final void onMenuSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_transfer_help:
                        new MessageDialog(TransferActivity.this, "金额转储说明", "知道了")
                                .clear()
                                .appendFormatLine("1、转入：将指定的卡上余额转到登录绑定的缴费通卡。", "1、")
                                .appendFormatLine("2、转出：将绑定的或指定的卡上余额转到指定的卡或用户主卡。", "1、")
                                .appendFormatLine("3、我的互转：在登录用户的缴费通账号间进行指定金额的转移。", "1、")
                                .appendFormatLine("4、如果接受账号余额加上转入金额超出该账号允许的最大值，则转储失败。不记名卡最大余额不超过1000元，记名卡最大余额不超过5000元。", "1、")
                                .appendFormatLine("5、转储成功后不能撤销，请认真核对您要操作的账号和金额。", "1、")
                                .appendFormatLine("6、为了安全，启用了网络支付密码的用户，在转出用户资金时需要校验支付密码。", "1、")
                                .show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public final void onMenuChanged(Menu menu) {
                // This keeps the help item visible each time the menu is rebuilt, which the show
                // methods trigger through invalidateOptionsMenu after every page switch.
                menu.findItem(R.id.menu_transfer_help).setVisible(true);
            }
        });

        // 读取启动模式
        mode = getIntent().getStringExtra("mode");
        // src and dest are read only when a mode is present. For example, mode "out" with src "A"
        // and dest "B" leads onStart to call showOut("A", "B").
        if (StringUtils.isNotEmpty(mode)) {
            src = getIntent().getStringExtra("src");
            dest = getIntent().getStringExtra("dest");
        }

        // 加载查询页面
        queryFrag = new TransferQueryFrag();
        // Each callback keeps a reference to this activity, so a fragment's messages turn into
        // page switches or an exit.
        queryFrag.callback = new QueryCallback(this);

        // The other four pages are added only if the query page was added. If it fails, the
        // activity closes without adding them.
        if (addFragmentByTag(queryFrag, "query", true)) {
            // 转储结果 UI
            resultFrag = new TransferResultFrag();
            resultFrag.callback = new ResultCallback(this);
            addFragmentByTag(resultFrag, "result", true);

            // 账户转入 UI
            inFrag = new TransferInFrag();
            inFrag.callback = new TransferInCallback(this);
            addFragmentByTag(inFrag, "in", true);

            // 账户转出 UI
            outFrag = new TransferOutFrag();
            outFrag.callback = new TransferOutCallback(this);
            addFragmentByTag(outFrag, "out", true);

            // 账户互转 UI
            selfFrag = new TransferSelfFrag();
            selfFrag.callback = new TransferSelfCallback(this);
            addFragmentByTag(selfFrag, "self", true);

            // 启用网络监听
            this.checkNetwork(true);
        } else {
            finish();
        }
    }

    /**
     * Called when an event or a message is posted.
     *
     * @param event1 The message event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event1) {
        // An empty event type is skipped before the switch. Of the non-empty types, only "logout"
        // closes this screen, and every other type is ignored.
        if (StringUtils.isNotEmpty(event1.getEventType())) {
            switch (event1.getEventType()) {
                case "logout":
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the first page when no page is shown yet.
     */
    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible. Because of the empty-tag check
        // below, the launch mode or query page is applied only while no page has been shown yet,
        // so returning from the background leaves the current page in place.
        super.onStart();

        // 如果尚未显示任何页面，则处理启动模式
        if (StringUtils.isEmpty(currentFragmentTag)) {
            // 判断启动模式: 加载对应的页面
            if (!StringUtils.isEmpty(mode)) {
                // Mode "in" uses only dest. An unrecognised mode falls through to the query page,
                // the same as having no mode.
                switch (mode) {
                    case "self":
                        showSelf(src, dest);
                        return;
                    case "in":
                        showIn(dest);
                        return;
                    case "out":
                        showOut(src, dest);
                        return;
                    default:
                        break;
                }
            }

            // Show transfer query UI directly
            showQuery(true);
        }
    }

    /**
     * 显示金额转储（账户间转储）查询 UI。
     *
     * @param sync_his 同步转储查询历史记录。
     */
    protected final void showQuery(boolean sync_his) {
        try {
            // Every UI update here depends on the switch succeeding. Any exception is swallowed,
            // so a failure simply leaves the previous page showing.
            if (switchFragmentByTag("query")) {
                setToolBarSubTitle("");
                invalidateOptionsMenu();
                // The empty-state text and the list are hidden before the history is loaded. The
                // transfer-out entry is always visible, whatever the login type.
                queryFrag.tvNoItem.setVisibility(View.GONE);
                queryFrag.lvContent.setVisibility(View.GONE);
                queryFrag.lytTransferOut.setVisibility(View.VISIBLE);

                // 根据登录类型显示可用的转储入口
                if (AccountManager.getInstance().isLoggedIn()) {
                    // An attach login shows only transfer-out. A user login adds transfer-in,
                    // plus self-transfer only for a non-empty userId. Other types show all
                    // three. With no login info, out and in are shown.
                    if (AccountManager.getInstance().isAttachLogin()) {
                        queryFrag.lytTransferIn.setVisibility(View.GONE);
                        queryFrag.lytTransferSelf.setVisibility(View.GONE);
                    } else if (AccountManager.getInstance().isUserLogin()) {
                        queryFrag.lytTransferIn.setVisibility(View.VISIBLE);
                        // Under a user login the session is cast to UserInfo. An empty userId
                        // hides self-transfer.
                        if (StringUtils.isEmpty(((UserInfo) AccountManager.getInstance().loginSession).userId)) {
                            queryFrag.lytTransferSelf.setVisibility(View.GONE);
                        } else {
                            queryFrag.lytTransferSelf.setVisibility(View.VISIBLE);
                        }
                    } else {
                        queryFrag.lytTransferIn.setVisibility(View.VISIBLE);
                        queryFrag.lytTransferSelf.setVisibility(View.VISIBLE);
                    }
                } else {
                    queryFrag.lytTransferIn.setVisibility(View.VISIBLE);
                    queryFrag.lytTransferSelf.setVisibility(View.GONE);
                }

                // 读取缓存的转储历史
                try {
                    // Cached history is keyed by "transfer_his_" plus the login id, so each login
                    // sees only its own. If the cache entry is missing or unreadable the exception
                    // is ignored, and the query below still runs.
                    queryFrag.showTransfers((ArrayList) queryFrag.cache.getAsObject("transfer_his_" + AccountManager.getInstance().getLoginId()));
                } catch (Exception ignored) {
                }
                // sync_his is true on first display and after a successful result. It is false
                // when a transfer page returns with a toast message.
                queryFrag.queryTransfers(false, sync_his);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 显示账户转入 UI.
     *
     * @param dest_sno 对方卡号。
     */
    protected final void showIn(String dest_sno) {
        try {
            if (switchFragmentByTag("in")) {
                // The default card is loaded only after the switch, so the page is current when
                // filled. An empty dest_sno comes from the query page's "in" event when it has no
                // map.
                inFrag.loadDefaultCard(dest_sno);
                setToolBarSubTitle("转入");
                invalidateOptionsMenu();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 显示账户转出 UI.
     *
     * @param src_sno  源卡号。
     * @param dest_sno 对方卡号。
     */
    protected final void showOut(String src_sno, String dest_sno) {
        try {
            if (switchFragmentByTag("out")) {
                // The source and destination card numbers are passed on as given, with empty
                // strings when the query page sent no map.
                outFrag.refreshSourceCard(src_sno, dest_sno);
                setToolBarSubTitle("转出");
                invalidateOptionsMenu();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 显示账户互转 UI.
     *
     * @param src_id   源账户ID。
     * @param dest_sno 对方卡号。
     */
    protected final void showSelf(String src_id, String dest_sno) {
        try {
            if (switchFragmentByTag("self")) {
                // The first argument is an account id, not a card number, and is passed to the
                // self-transfer page together with the destination card number.
                selfFrag.refreshAccounts(src_id, dest_sno);
                setToolBarSubTitle("我的互转");
                invalidateOptionsMenu();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Show deposit result message using a customized fragment.
     *
     * @param message result message
     */
    protected final void showResult(String message) {
        try {
            // The result page is shown only when the transfer setting in TransferManager is
            // enabled. Because of the && short-circuit, no switch is attempted otherwise, and the
            // current page stays. The message becomes the toolbar subtitle, for example "转入" from
            // TransferInCallback.
            if (TransferManager.Holder.getInstance().transfer.enabled && switchFragmentByTag("result")) {
                setToolBarSubTitle(message);
                invalidateOptionsMenu();
                resultFrag.showResult();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called when the network connection state varies.
     */
    @Override
    protected void onNetworkOK() {
        // The hint view serves only as the offline warning here, so a working connection hides it.
        tvHint.setVisibility(View.GONE);
    }

    /**
     * Called when the network connection state varies.
     */
    @Override
    protected void onNetworkFail() {
        tvHint.setText("网络连接不可用！");
        tvHint.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the query page's messages. A plain message shows a toast and leaves the activity,
     * and an event opens one of the transfer pages.
     */
    static final class QueryCallback implements FragmentCallback {

      /**
       * Parent activity
       */
      final TransferActivity activity;

      /**
       * Constructor.
       */
      QueryCallback(TransferActivity activity) {
        this.activity = activity;
      }

      @Override
      public final void onMessage(String message) {
        activity.showToast(message);
        activity.exitAndRefresh();
      }

      /**
       * 传递事件和消息。
       *
       * @param event 事件
       * @param message   消息
       */
      @Override
      public final void onMessage(String event, HashMap<String, Object> message) {
        // Without a map each page opens with empty numbers. Otherwise "in" reads dest_sno, "out"
        // reads src_sno and dest_sno, and "self" reads src_id and dest_sno. Any other event is
        // ignored.
        switch (event) {
          case "in":
            if (message == null) {
              activity.showIn("");
            } else {
              String xdest_sno = (String) message.get("dest_sno");
              activity.showIn(xdest_sno);
            }
            break;
          case "out":
            if (message == null) {
              activity.showOut("", "");
            } else {
              String xsrc_sno = (String) message.get("src_sno");
              String xdest_sno = (String) message.get("dest_sno");
              activity.showOut(xsrc_sno, xdest_sno);
            }
            break;
          case "self":
            if (message == null) {
              activity.showSelf("", "");
            } else {
              String xsrc_id = (String) message.get("src_id");
              String xdest_id = (String) message.get("dest_sno");
              activity.showSelf(xsrc_id, xdest_id);
            }
            break;
          case "logout":
            // Before leaving, a LoginEvent of type "ok" is posted. It is not "logout", so this
            // activity's own subscriber ignores it.
            EventBus.getDefault().post(new LoginEvent("ok", "index_fee_transfer"));
            activity.exitAndRefresh();

            break;
        }
      }
    }

    /**
     * Handles the transfer-in page. A plain message returns to the query page without syncing
     * history, and an "ok" event opens the result page titled "转入".
     */
    static final class TransferInCallback implements FragmentCallback {

      /**
       * Parent activity
       */
      final TransferActivity activity;

      /**
       * Constructor.
       */
      TransferInCallback(TransferActivity activity) {
        this.activity = activity;
      }

      @Override
      public final void onMessage(String message) {
        activity.showToast(message);
        activity.showQuery(false);
      }

      /**
       * 传递事件和消息。
       *
       * @param event 事件
       * @param message   消息
       */
      @Override
      public final void onMessage(String event, HashMap<String, Object> message) {
        if ("ok".equals(event)) {
          activity.showResult("转入");
        }
      }
    }

    /**
     * Handles the transfer-out page. Only the plain-message overload acts: it shows a toast and
     * returns to the query page without syncing. Events are not acted on.
     */
    static final class TransferOutCallback implements FragmentCallback {

      /**
       * Parent activity
       */
      final TransferActivity activity;

      /**
       * Constructor.
       */
      TransferOutCallback(TransferActivity activity) {
        this.activity = activity;
      }

      @Override
      public final void onMessage(String message) {
        activity.showToast(message);
        activity.showQuery(false);
      }

      /**
       * 传递事件和消息。
       *
       * @param event 事件
       * @param message   消息
       */
      @Override
      public final void onMessage(String event, HashMap<String, Object> message) {

      }
    }

    /**
     * Handles the self-transfer page the same way as transfer out: a plain message returns to the
     * query page without syncing, and events are not acted on.
     */
    static final class TransferSelfCallback implements FragmentCallback {

      /**
       * Parent activity
       */
      final TransferActivity activity;

      /**
       * Constructor.
       */
      TransferSelfCallback(TransferActivity activity) {
        this.activity = activity;
      }

      @Override
      public final void onMessage(String message) {
        activity.showToast(message);
        activity.showQuery(false);
      }

      /**
       * 传递事件和消息。
       *
       * @param event 事件
       * @param message   消息
       */
      @Override
      public final void onMessage(String event, HashMap<String, Object> message) {

      }
    }

    /**
     * Handles the result page. A plain message returns to the query page without syncing. An "ok"
     * event returns to it and also syncs the transfer history.
     */
    static final class ResultCallback implements FragmentCallback {

      /**
       * Parent activity
       */
      final TransferActivity activity;

      /**
       * Constructor.
       */
      ResultCallback(TransferActivity activity) {
        this.activity = activity;
      }

      @Override
      public final void onMessage(String message) {
        activity.showToast(message);
        activity.showQuery(false);
      }

      /**
       * 传递事件和消息。
       *
       * @param event 事件
       * @param message   消息
       */
      @Override
      public final void onMessage(String event, HashMap<String, Object> message) {
        if ("ok".equals(event)) {
          activity.showQuery(true);
        }
      }
    }
}
