/*
 * Drives the fee home page: a top bar, three shortcut rows for transfer, bank recharge and user
 * fees, and a grid of fee services. Each entry point first checks the network through the hosting
 * baseActivity. It then either sends a user who is not logged in to LoginActivity with a "req" tag
 * naming the origin, or opens the target screen. The grid reads menuItems through FeeAdapter, and
 * refreshMenuItems rebuilds that list. A grid tap stores the tapped item in selectedItem before
 * openSelectedFee reads it. The badge image appears when DbManager counts fee orders for the
 * current login id.
 */
package cn.net.allario.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.fee.UserFeesActivity;
import cn.net.allario.android.activity.login.LoginActivity;
import cn.net.allario.android.activity.recharge.RechargeActivity;
import cn.net.allario.android.activity.transfer.TransferActivity;
import cn.net.allario.android.activity.user.TradeHistoryActivity;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.database.DbManager;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexFeeFrag extends BaseFragment {

    /**
     * Shown by refreshTopBar and onResume only when at least one fee order is counted for the
     * login id. initViews hides it first.
     */
    @BindView(R.id.iv_new_version)
    ImageView ivNewVersion;
    @BindView(R.id.iv_function_left)
    ImageView ivFunctionLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_function_right)
    TextView tvFunctionRight;
    @BindView(R.id.lyt_transfer_balance)
    LinearLayout lytTransferBalance;
    @BindView(R.id.lyt_bank_recharge)
    LinearLayout lytBankRecharge;
    @BindView(R.id.lyt_user_fees)
    LinearLayout lytUserFees;
    @BindView(R.id.gv_fee)
    GridView gvFee;

    /**
     * Each entry is a map with the keys "menu" (a FeeType), "menu_bg_id" (a drawable id) and "run"
     * (a Boolean). addMenuItem writes these keys, and getView and openSelectedFee read them, so
     * all three places must use the same key names.
     */
    private ArrayList<HashMap<String, Object>> menuItems = new ArrayList<>();
    private FeeAdapter feeAdapter;
    /**
     * Set by the grid click listener just before openSelectedFee runs. It keeps the last tapped
     * item between taps.
     */
    private HashMap<String, Object> selectedItem = null;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_index_fee;
    }

    @Override
    protected final void loadData() {
        // loadData only refreshes the top bar. The grid list is not filled here.
        refreshTopBar();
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

    @Override
    protected final void initViews() {
        ivNewVersion.setVisibility(View.GONE);

        // Both the left icon and the title open AboutActivity.
        ivFunctionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openActivity(AboutActivity.class);
            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openActivity(AboutActivity.class);
            }
        });

        tvFunctionRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This listener checks the network, and openTradeHistory then checks the
                    // network and login again. A user who is not logged in gets LoginActivity with
                    // no "req" extra, unlike the other entry points.
                    if (baseActivity.checkNetwork(false)) {
                        if (AccountManager.getInstance().isLoggedIn()) {
                            openTradeHistory();
                        } else {
                            startActivity(new Intent(baseActivity,
                                    LoginActivity.class));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        lytTransferBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransfer();
            }
        });

        lytBankRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBankRecharge();
            }
        });

        lytUserFees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserFees();
            }
        });

        // The adapter takes its LayoutInflater from baseActivity when it is constructed, so
        // baseActivity must be set before this line runs.
        feeAdapter = new FeeAdapter();
        gvFee.setAdapter(feeAdapter);
        gvFee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos,
                    long id) {
                try {
                    // The tapped position indexes menuItems as last built by refreshMenuItems. The
                    // item is stored in selectedItem, and openSelectedFee reads it from there. Any
                    // exception, including one from a stale position, is caught and ignored.
                    if (baseActivity.checkNetwork(false)) {
                        selectedItem = feeAdapter.getItemData(pos);
                        openSelectedFee();
                    }
                } catch (final Exception e) {
                }
            }
        });

        // The same check runs in refreshMenuItems, so a later change to isBankTunnelEnabled appears
        // once the menu is refreshed.
        if (JftApp.getInstance().isBankTunnelEnabled()) {
            lytBankRecharge.setVisibility(View.VISIBLE);
        } else {
            lytBankRecharge.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the grid list from scratch. Until this runs, menuItems is empty and the grid shows
     * no cells.
     */
    public final void refreshMenuItems() {
        if (JftApp.getInstance().isBankTunnelEnabled()) {
            lytBankRecharge.setVisibility(View.VISIBLE);
        } else {
            lytBankRecharge.setVisibility(View.GONE);
        }

        // Clearing first keeps repeated calls from duplicating entries. The order below is the
        // grid order, and addMenuItem skips any FeeType whose selected flag is set, so later
        // entries move up. Example: if FEE_WATER is skipped, position 1 holds FEE_ELECTRIC.
        menuItems.clear();
        addMenuItem(FeeType.FEE_MOBILE, R.drawable.phone_btn);
        addMenuItem(FeeType.FEE_WATER, R.drawable.shuifei);
        addMenuItem(FeeType.FEE_ELECTRIC, R.drawable.dianfei);
        addMenuItem(FeeType.FEE_GAS, R.drawable.ranqif);
        addMenuItem(FeeType.FEE_PHONE, R.drawable.dianhua);
        addMenuItem(FeeType.FEE_INTERNET, R.drawable.kuandai);
        addMenuItem(FeeType.FEE_CATV, R.drawable.catv);
        addMenuItem(FeeType.FEE_OILCARD, R.drawable.jiayou);
        addMenuItem(FeeType.FEE_WALLET, R.drawable.ewallet);
        addMenuItem(FeeType.FEE_MOBILE_RECHARGE, R.drawable.mobile_recharge);

        // Without this notification the grid keeps drawing the old list even though menuItems has
        // changed.
        feeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // On resume only the badge is refreshed. The login-dependent text on the right is left to
        // refreshTopBar.
        super.onResume();
        if (DbManager.getInstance()
                .countFeeOrders(AccountManager.getInstance().getLoginId()) > 0) {
            ivNewVersion.setVisibility(View.VISIBLE);
        } else {
            ivNewVersion.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新顶栏右侧部分
     */
    public final void refreshTopBar() {
        // The right-side label follows login state, and its click listener in initViews branches
        // on the same check.
        if (AccountManager.getInstance().isLoggedIn()) {
            tvFunctionRight.setText("交易记录");
        } else {
            tvFunctionRight.setText("登录");
        }
        if (DbManager.getInstance()
                .countFeeOrders(AccountManager.getInstance().getLoginId()) > 0) {
            ivNewVersion.setVisibility(View.VISIBLE);
        } else {
            ivNewVersion.setVisibility(View.GONE);
        }
    }

    /**
     * 打开交易记录
     */
    public final void openTradeHistory() {
        try {
            if (baseActivity.checkNetwork(false)) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    final Intent intent = new Intent(baseActivity,
                            TradeHistoryActivity.class);
                    intent.putExtra("M_INDEX", 0);
                    startActivity(intent);
                } else {
                    // Each entry point passes its own "req" value: index_fee_trade,
                    // index_fee_transfer, index_fee_recharge, index_fee_userfees or
                    // index_fee_menu. This lets a login request be told apart by where it started.
                    openActivityWithExtra(LoginActivity.class,
                            "req", "index_fee_trade");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 打开转账
     */
    public final void openTransfer() {
        try {
            if (baseActivity.checkNetwork(false)) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    openActivityWithExtra(LoginActivity.class,
                            "req", "index_fee_transfer");
                } else {
                    startActivity(new Intent(baseActivity,
                            TransferActivity.class));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 打开银行充值
     */
    public final void openBankRecharge() {
        try {
            if (baseActivity.checkNetwork(false)) {
                // Two login checks decide the result. isUserLogin() opens RechargeActivity.
                // Otherwise, a session that is isLoggedIn() gets a toast refusing the feature, and
                // no session at all goes to LoginActivity tagged index_fee_recharge.
                if (AccountManager.getInstance().isUserLogin()) {
                    openActivity(RechargeActivity.class);
                } else {
                    if (AccountManager.getInstance().isLoggedIn()) {
                        baseActivity.showToast("对不起,只有注册用户才能使用此功能!欢迎注册。");
                    } else {
                        openActivityWithExtra(LoginActivity.class,
                                "req", "index_fee_recharge");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 打开用户缴费信息
     */
    public final void openUserFees() {
        try {
            if (baseActivity.checkNetwork(false)) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    openActivityWithExtra(LoginActivity.class,
                            "req", "index_fee_userfees");
                } else {
                    startActivity(new Intent(baseActivity,
                            UserFeesActivity.class));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts on selectedItem and does nothing when it is null.
     */
    public final void openSelectedFee() {
        try {
            if (selectedItem != null) {
                // The casts assume the map layout written by addMenuItem. A missing "run" value
                // fails on unboxing and is caught by the catch below, so the tap then does
                // nothing.
                final FeeType fee = (FeeType) selectedItem.get("menu");
                final boolean enabled = (Boolean) selectedItem.get("run");
                if (enabled) {
                    // Decision order: "run" false gives one toast, and a fee with selected set
                    // gives the paused-service toast. A fee with enabled set and no login goes to
                    // LoginActivity. Otherwise FeeService.prepareByType(fee.code) must return true
                    // before fee.targetActivity starts. So a fee with enabled false opens without
                    // any login check.
                    if (fee.selected) {
                        baseActivity.showToast("该服务已经暂停，如有不便，敬请谅解!");
                    } else if (fee.enabled
                            && !AccountManager.getInstance().isLoggedIn()) {
                        openActivityWithExtra(LoginActivity.class,
                                "req", "index_fee_menu");
                    } else {
                        if (FeeService.Holder.getInstance()
                                .prepareByType(fee.code)) {
                            startActivity(new Intent(baseActivity,
                                    fee.targetActivity));
                        }
                    }
                } else {
                    baseActivity.showToast("抱歉，本功能不能执行!");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds one grid entry unless the fee's selected flag is set. "run" is always stored as true
     * here.
     */
    private void addMenuItem(FeeType fee, int bgId) {
        try {
            if (fee.selected)
                return;
            final HashMap<String, Object> item = new HashMap<>();
            item.put("menu", fee);
            item.put("menu_bg_id", bgId);
            item.put("run", true);
            menuItems.add(item);
        } catch (Exception e) {
        }
    }

    /**
     * Caches a grid cell's icon and title views so recycled cells need no child lookup.
     */
    final class ViewHolder {
        ImageView iconView;
        public TextView titleView;
    }

    /**
     * Adapter over the outer menuItems list. The position doubles as the item id.
     */
    private final class FeeAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater
                .from(baseActivity);

        FeeAdapter() {
        }

        @Override
        public final int getCount() {
            return menuItems.size();
        }

        @Override
        public final Object getItem(int pos) {
            return getItemData(pos);
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        public final HashMap<String, Object> getItemData(int position) {
            return menuItems.get(position);
        }

        @Override
        @SuppressLint("InflateParams")
        public final View getView(int pos, View arg1, ViewGroup arg2) {
            ViewHolder viewHolder;
            // A null convertView means a new cell: it is inflated with no parent and its
            // ViewHolder is stored as the tag. Recycled cells reuse that tag and skip
            // findViewById.
            if (arg1 == null) {
                arg1 = inflater.inflate(R.layout.grid_fee_item, null);
                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) arg1.findViewById(R.id.iv_bg);
                viewHolder.titleView = (TextView) arg1
                        .findViewById(R.id.tv_title);
                arg1.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) arg1.getTag();
            }
            // The icon is always reset from "menu_bg_id". The title is set only when "menu" is
            // non-null.
            viewHolder.iconView.setImageResource((Integer) getItemData(pos).get(
                    "menu_bg_id"));
            if (getItemData(pos).get("menu") != null)
                viewHolder.titleView.setText(((FeeType) getItemData(pos).get(
                        "menu")).name);
            return arg1;
        }
    }

}
