/*
 * Shows the user's saved frequent fee items in a pull-to-refresh list, and lets the user open a
 * payment screen, add a fee type, or delete one or all items. loadFavorites reads the
 * DbManager.userFees cache into FeeQueryResult rows. It runs on every onStart and after a
 * successful sync or delete. Sync and delete calls to AccountManager run on WeakAsyncTask
 * background tasks and return 1 for success, 0 for a failure described by
 * AccountManager.resultMessage, and -1 otherwise. The editMode flag drives the toolbar menu, the
 * adapter's delete controls and the refresh layout, and all three are updated together.
 */
package cn.net.allario.android.activity.fee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ExSwipeRefreshLayout;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.fee.model.FeeTarget;
import cn.net.allario.android.event.LoginEvent;
import cn.net.allario.android.result.fee.FeeQueryResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFeesActivity extends BaseActivity {

    /**
     * Bound fields are package-private so UserFeesActivity_ViewBinding can assign and clear them
     * directly.
     */
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.lyt_refresh)
    ExSwipeRefreshLayout lytRefresh;
    @BindView(R.id.lv_content)
    ListView lvContent;
    @BindView(R.id.tv_no_item)
    TextView tvNoItem;

    /**
     * Created in onCreate; loadFavorites and the menu handlers use it, so they must not run before
     * onCreate.
     */
    private UserFeeAdapter feeAdapter;

    /**
     * Rows built by loadFavorites, or null when the database cache has no list; deleteItem and
     * deleteFavorite index into it, so positions must match the current adapter contents.
     */
    List<FeeQueryResult> favorites = null;
    /**
     * Position in favorites confirmed in the delete dialog, or -1 for clear all; set on the UI
     * thread before the background task starts, then read there by deleteFavorite.
     */
    int selectedIndex = -1;

    /**
     * True while rows show delete controls; pull-to-refresh is off and the add/delete menu items
     * give way to clear/return.
     */
    private boolean editMode = false;

    @Override
    protected final int fragmentContainerId() {
        return 0;
    }

    @Override
    protected final boolean needsEventBus() {
        // Opting into the event bus is what lets onEventMainThread receive LoginEvent notices.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_user_fees, "常用缴费项目", null);

        setToolBarNav(new OnToolbarNavListener() {
            @Override
            public final void onNavButtonClick() {
                onBackPressed();
            }
        });

        setToolBarMenu(R.menu.menu_fee_favorite, new OnToolbarMenuListener() {
            @Override
            public final void onMenuChanged(Menu menu) {
                // The two item pairs are mutually exclusive, so each menu rebuild after an
                // editMode change flips which pair is visible.
                if (editMode) {
                    menu.findItem(R.id.menu_fee_favorite_add).setVisible(false);
                    menu.findItem(R.id.menu_fee_favorite_delete).setVisible(false);
                    menu.findItem(R.id.menu_fee_favorite_clear).setVisible(true);
                    menu.findItem(R.id.menu_fee_favorite_return).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_fee_favorite_add).setVisible(true);
                    menu.findItem(R.id.menu_fee_favorite_delete).setVisible(true);
                    menu.findItem(R.id.menu_fee_favorite_clear).setVisible(false);
                    menu.findItem(R.id.menu_fee_favorite_return).setVisible(false);
                }
            }

            @Override
            public final void onMenuSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_fee_favorite_add:
                        // Selecting an entry prepares FeeService for that type's code and opens
                        // the type's target activity; nothing opens if the code maps to no FeeType
                        // or prepareByType returns false.
                        PopupMenu menu = new PopupMenu(UserFeesActivity.this, "选择要增加的项目:");
                        menu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
                            @Override
                            public final int onPopupMenuItemClick(PopupMenuItem item) {
                                FeeType type = FeeType.fromCode(item.getItemId());
                                if (type != null) {
                                    if (FeeService.Holder.getInstance().prepareByType(type.code)) {
                                        Intent intent = new Intent(UserFeesActivity.this, type.targetActivity);
                                        startActivity(intent);
                                    }
                                }
                                return 1;
                            }
                        });

                        // Each of the nine blocks lists a type only while its selected flag is
                        // false, using its code as the item id so fromCode can recover the type on
                        // click.
                        if (!FeeType.FEE_MOBILE.selected) {
                            menu.add(FeeType.FEE_MOBILE.code, FeeType.FEE_MOBILE.name, false).setIcon
                                    (ContextCompat.getDrawable(UserFeesActivity.this, FeeType.getIconRes(FeeType.FEE_MOBILE)));
                        }

                        if (!FeeType.FEE_WATER.selected) {
                            menu.add(FeeType.FEE_WATER.code, FeeType.FEE_WATER.name, false).setIcon
                                    (ContextCompat.getDrawable(UserFeesActivity.this, FeeType.getIconRes(FeeType.FEE_WATER)));
                        }

                        if (!FeeType.FEE_ELECTRIC.selected) {
                            menu.add(FeeType.FEE_ELECTRIC.code, FeeType.FEE_ELECTRIC.name, false).setIcon
                                    (ContextCompat.getDrawable(UserFeesActivity.this, FeeType.getIconRes(FeeType.FEE_ELECTRIC)));
                        }

                        if (!FeeType.FEE_GAS.selected) {
                            menu.add(FeeType.FEE_GAS.code, FeeType.FEE_GAS.name, false).setIcon
                                    (ContextCompat.getDrawable(UserFeesActivity.this, FeeType.getIconRes(FeeType.FEE_GAS)));
                        }

                        if (!FeeType.FEE_PHONE.selected) {
                            menu.add(FeeType.FEE_PHONE.code, FeeType.FEE_PHONE.name, false).setIcon
                                    (ContextCompat.getDrawable(UserFeesActivity.this, FeeType.getIconRes(FeeType.FEE_PHONE)));
                        }

                        if (!FeeType.FEE_INTERNET.selected) {
                            menu.add(FeeType.FEE_INTERNET.code, FeeType.FEE_INTERNET.name, false).setIcon
                                    (ContextCompat.getDrawable(UserFeesActivity.this, FeeType.getIconRes(FeeType.FEE_INTERNET)));
                        }

                        if (!FeeType.FEE_CATV.selected) {
                            menu.add(FeeType.FEE_CATV.code, FeeType.FEE_CATV.name, false).setIcon
                                    (ContextCompat.getDrawable(UserFeesActivity.this, FeeType.getIconRes(FeeType.FEE_CATV)));
                        }

                        if (!FeeType.FEE_OILCARD.selected) {
                            menu.add(FeeType.FEE_OILCARD.code, FeeType.FEE_OILCARD.name, false).setIcon
                                    (ContextCompat.getDrawable(UserFeesActivity.this, FeeType.getIconRes(FeeType.FEE_OILCARD)));
                        }

                        if (!FeeType.FEE_WALLET.selected) {
                            menu.add(FeeType.FEE_WALLET.code, FeeType.FEE_WALLET.name, false).setIcon
                                    (ContextCompat.getDrawable(UserFeesActivity.this, FeeType.getIconRes(FeeType.FEE_WALLET)));
                        }

                        menu.show();
                        break;

                    case R.id.menu_fee_favorite_delete:
                        // Entering edit mode requests a menu rebuild, disables refresh while rows
                        // are deletable, and redraws rows with delete controls.
                        editMode = true;
                        invalidateOptionsMenu();

                        lytRefresh.setEnabled(false);
                        feeAdapter.deleteVisible = editMode;
                        feeAdapter.notifyDataSetChanged();
                        break;

                    case R.id.menu_fee_favorite_clear:
                        // -1 makes deleteItem confirm and then clear every favorite.
                        deleteItem(-1);
                        break;

                    case R.id.menu_fee_favorite_return:
                        // Undoes the three changes made when edit mode was entered.
                        editMode = false;
                        lytRefresh.setEnabled(true);
                        invalidateOptionsMenu();

                        feeAdapter.deleteVisible = editMode;
                        feeAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        lytRefresh.setColorSchemeResources(R.color.white, R.color.black_text, R.color.blue);
        lytRefresh.setDistanceToTriggerSync(200);
        lytRefresh.setProgressBackgroundColorSchemeResource(R.color.green);
        lytRefresh.setSize(SwipeRefreshLayout.LARGE);

        lytRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                try {
                    // A sync starts only with a network; otherwise, or if anything throws, the
                    // spinner is stopped here because no task will stop it.
                    if (checkNetwork(false)) {
                        // true makes the task stop the spinner when it finishes, and is also
                        // passed to syncFrequentItems.
                        syncFavorites(true);
                    } else {
                        lytRefresh.setRefreshing(false);
                    }
                } catch (Exception ignored) {
                    lytRefresh.setRefreshing(false);
                }
            }
        });

        feeAdapter = new UserFeeAdapter(this);
        feeAdapter.groupMode = 1;
        // Row-level actions reported by the adapter go to itemActionListener, while taps on the
        // whole row go to itemClickListener.
        feeAdapter.listener = itemActionListener;

        lvContent.setOnItemClickListener(itemClickListener);
        lvContent.setAdapter(feeAdapter);
        lvContent.setDividerHeight(0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloading in onStart picks up changes made while another screen, such as a payment
        // activity opened from this list, was in front.
        loadFavorites();
    }

    @Override
    protected void onNetworkOK() {
        // 隐藏网络不可用提示
        tvHint.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkFail() {
        // 显示网络不可用提示
        tvHint.setText("网络连接不可用！");
        tvHint.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // Only a "logout" event type closes the screen; null, empty or other types are ignored.
        if (StringUtils.isNotEmpty(event.getEventType())) {
            switch (event.getEventType()) {
                case "logout":
                    finish();
                    break;
            }
        }
    }

    private UserFeeAdapter.ItemActionListener itemActionListener = new UserFeeAdapter.ItemActionListener() {
        @Override
        public final void onItemAction(AdapterView<?> parent, int position) {
            // In edit mode the action deletes the row at position; otherwise it behaves like a
            // normal row tap.
            if (editMode) {
                deleteItem(position);
            } else {
                FeeQueryResult item = (FeeQueryResult) parent.getItemAtPosition(position);
                // A product whose selected flag is set only gets the suspended-service toast;
                // otherwise FeeService must accept the stored request before the target activity
                // opens with direct_query set to 1.
                if (item.product.selected) {
                    showToast("该服务已经暂停，如有不便，敬请谅解!");
                } else {
                    if (FeeService.Holder.getInstance().prepare(item.request)) {
                        Intent intent = new Intent(UserFeesActivity.this, item.product.targetActivity);
                        intent.putExtra("direct_query", 1);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Runs the same suspended check and launch as the non-edit branch of
            // itemActionListener, for taps on the row itself.
            FeeQueryResult item = (FeeQueryResult) parent.getItemAtPosition(position);
            if (item.product.selected) {
                showToast("该服务已经暂停，如有不便，敬请谅解!");
            } else {
                if (FeeService.Holder.getInstance().prepare(item.request)) {
                    Intent intent = new Intent(UserFeesActivity.this, item.product.targetActivity);
                    intent.putExtra("direct_query", 1);
                    startActivity(intent);
                }
            }
        }
    };

    private void syncFavorites(final boolean refreshing) {
        // param may be null by the time either callback runs, so both callbacks check it before
        // doing any work.
        new WeakAsyncTask<Void, Void, Integer, UserFeesActivity>(this) {

            @Override
            protected Integer runInBackground(UserFeesActivity param) {
                // Stays -1 when the activity is gone or syncFrequentItems throws, in which case
                // onTaskResult only stops the spinner.
                Integer result = -1;

                if (param != null) {
                    try {
                        result = AccountManager.getInstance().syncFrequentItems(refreshing);
                    } catch (Exception ignored) {
                    }
                }

                return result;
            }

            @Override
            protected void onTaskResult(UserFeesActivity param, Integer result) {
                try {
                    if (param != null) {
                        // Only refresh-triggered syncs started the spinner, so only they stop it.
                        if (refreshing) {
                            lytRefresh.setRefreshing(false);
                        }
                        // 1 reloads the list from the refreshed cache, 0 shows the account
                        // manager's message, and any other code is dropped silently.
                        switch (result) {
                            case 1:
                                loadFavorites();
                                break;

                            case 0:
                                showPayResultTip(AccountManager.getInstance().resultMessage);
                                break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }.execute();
    }

    /**
     * index is a position in favorites, or -1 for all items. After confirmation and with a
     * network, deletes on a background task, then reloads the list on 1 or shows the account
     * manager message on 0; -1 is ignored. Without a network the dialog just closes.
     */
    private void deleteItem(final int index) {
        // Example: index 2 builds a prompt naming the third favorite's product name and userId,
        // while -1 uses the clear-all prompt.
        String message;
        // -1 表示清除全部常用项目
        if (index == -1) {
            message = "确定清除所有常用项目？";
        } else {
            FeeQueryResult item = favorites.get(index);
            message = "确定删除该项目？\n" + item.product.name + "(" + item.request.userId + ")";
        }

        CommonDialog.showCheckDlg(this,
                "提示",
                message,
                "确定",
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept in a field because deleteFavorite reads selectedIndex, not the
                        // index parameter.
                        selectedIndex = index;
                        if (checkNetwork(false)) {
                            // onTaskResult dismisses the waiting dialog whatever the result.
                            showWaitingDialog("删除常用项目...");

                            new WeakAsyncTask<Void, Void, Integer, UserFeesActivity>(UserFeesActivity.this) {
                                @Override
                                protected Integer runInBackground(UserFeesActivity param) {
                                    return deleteFavorite(param);
                                }

                                @Override
                                protected void onTaskResult(UserFeesActivity param, Integer result) {
                                    dismissWaitingDialog();
                                    if (param != null) {
                                        switch (result) {
                                            case 1:
                                                loadFavorites();
                                                break;

                                            case 0:
                                                showPayResultTip(AccountManager.getInstance().resultMessage);
                                                break;
                                        }
                                    }
                                }
                            }.execute();
                        }

                        // Closes the confirmation whether or not a delete was started.
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 不做任何动作
                    }
                });
    }

    /**
     * Runs on the background thread and turns selectedIndex into the FeeTarget to delete; for -1
     * it builds a new FeeTarget with lsh set to "0" instead of reading favorites.
     */
    private Integer deleteFavorite(UserFeesActivity activity) {
        // Returned unchanged when activity is null or when the lookup or deleteFrequentItem
        // throws.
        Integer result = -1;

        if (activity != null) {
            try {
                FeeTarget request;
                if (selectedIndex == -1) {
                    request = new FeeTarget();
                    request.setLsh("0");
                } else {
                    request = favorites.get(selectedIndex).request;
                }

                result = AccountManager.getInstance().deleteFrequentItem(request);
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Called from onStart and from successful sync and delete results; it updates views, so it
     * must run on the UI thread.
     */
    final void loadFavorites() {
        final DbManager dbManager = DbManager.getInstance();
        // Reads storage only when the cache is null or empty; a filled cache is reused as it is.
        if (dbManager.userFees == null || (dbManager.userFees != null && dbManager.userFees.size() == 0)) {
            dbManager.loadUserFees();
        }

        if (dbManager.userFees != null) {
            favorites = new ArrayList<>();

            FeeQueryResult item;
            // Example: three stored targets where one yields a FeeQueryResult with a null product
            // give two rows, because such entries are dropped.
            for (FeeTarget request : dbManager.userFees) {
                item = new FeeQueryResult(request);
                if (item.product != null) {
                    favorites.add(item);
                }
            }
        } else {
            favorites = null;
        }

        // The adapter receives the same list instance, not a copy.
        feeAdapter.items = favorites;
        feeAdapter.notifyDataSetChanged();

        // A null or empty list turns edit mode off and re-enables refresh, since nothing is left
        // to delete, and replaces the list with the no-item text.
        if (favorites == null || (favorites != null && favorites.size() == 0)) {
            editMode = false;
            feeAdapter.deleteVisible = editMode;
            lytRefresh.setEnabled(true);
            invalidateOptionsMenu();

            lvContent.setVisibility(View.GONE);
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
            lvContent.setVisibility(View.VISIBLE);
        }
    }
}
