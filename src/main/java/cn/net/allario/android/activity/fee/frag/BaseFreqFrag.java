/*
 * Shows the user's saved frequent fee items for the current fee type, read from the local
 * database, and lets a subclass act on the item the user picks. A delete icon toggles a delete
 * mode. In that mode the adapter's item action opens a confirmation dialog, and the delete runs on
 * a background task that reloads the list on success. Subclasses supply the section layout, the
 * list view and the icon. initList must run before loadFreqList, because the adapter is only
 * created in initList. The deleteMode flag is shared by the icon handler, the adapter listener and
 * the adapter's deleteVisible.
 */
package cn.net.allario.android.activity.fee.frag;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.fee.UserFeeAdapter;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.result.fee.FeeQueryResult;

import java.util.List;

public abstract class BaseFreqFrag extends BaseFragment {
    private UserFeeAdapter adapter;
    /**
     * Only the delete icon flips this flag. adapterItemListener reads it to choose between
     * deleting and selecting, and it is copied into adapter.deleteVisible so the rows redraw to
     * match.
     */
    private boolean deleteMode = false;

    /**
     * Plain row clicks always go to onFreqItemSelected. The adapter's own item action is routed by
     * deleteMode instead.
     */
    protected final void initList() {
        adapter = new UserFeeAdapter(baseActivity);
        adapter.groupMode = 0;
        adapter.listener = adapterItemListener;
        getFreqListView().setOnItemClickListener(itemClickListener);
        getFreqListView().setAdapter(adapter);
        getFreqListView().setDividerHeight(0);

        getDeleteIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!deleteMode) {
                    deleteMode = true;
                    // Entering delete mode shows the revert icon, and leaving it restores the
                    // clear-playlist icon.
                    getDeleteIcon().setImageDrawable(ContextCompat.getDrawable(
                            baseActivity, android.R.drawable.ic_menu_revert));
                } else {
                    deleteMode = false;
                    getDeleteIcon().setImageDrawable(ContextCompat.getDrawable(
                            baseActivity, R.drawable.ic_menu_clear_playlist));
                }
                // The rows are redrawn so the adapter can apply the new deleteVisible value.
                adapter.deleteVisible = deleteMode;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A non-empty query result for the current fee type code replaces the adapter items. A null or
     * empty result hides the whole section and leaves the previous items in the adapter.
     */
    protected final void loadFreqList() {
        List<FeeQueryResult> freqItems = DbManager.getInstance().getUserFeeOrders(
                FeeService.Holder.getInstance().getFeeType().code);
        if (freqItems != null && freqItems.size() > 0) {
            adapter.items = freqItems;
            adapter.notifyDataSetChanged();
            // 按所有列表项的测量高度设置列表高度
            int scrollViewHeight = 0;
            ListView listView = getFreqListView();
            ListAdapter listAdapter = listView.getAdapter();
            if (null != listAdapter) {
                for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                    View listItem = listAdapter.getView(i, null, listView);
                    // Passing 0 for both specs measures each row unconstrained, so it reports its
                    // natural height.
                    listItem.measure(0, 0);
                    scrollViewHeight += listItem.getMeasuredHeight();
                }
                scrollViewHeight += 30;
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // Example: three rows of 120 px sum to 360, and adding 30 gives 390. The divider
                // height was set to 0 in initList, so 0 × 2 adds nothing and the list is set to
                // 390 px, tall enough to show every row without scrolling itself.
                params.height = scrollViewHeight + (listView.getDividerHeight()
                        * (listAdapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
            getFreqLayout().setVisibility(View.VISIBLE);
        } else {
            getFreqLayout().setVisibility(View.GONE);
        }
    }

    /**
     * The message shows the item's name and user id. The delete starts only if the network check
     * passes, and the dialog is dismissed either way. The cancel handler does nothing.
     */
    protected final void confirmDelete(FeeQueryResult item) {
        String msg = "确定删除该项目？" + "\n" + item.name + "(" + item.request.userId + ")";
        CommonDialog.showCheckDlg(baseActivity, "提示", msg, "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (baseActivity.checkNetwork(false)) {
                            showWaitingDialog("删除常用项目...");
                            new AsyncTask() {
                                @Override
                                protected void onPostExecute(Object o) {
                                    Integer result = (Integer) o;
                                    dismissWaitingDialog();
                                    // 0 shows the account manager's message and 1 reloads the
                                    // list. Other codes, including -1 on exception, change
                                    // nothing.
                                    switch (result) {
                                        case 0: {
                                            baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
                                        }
                                        break;
                                        case 1: {
                                            loadFreqList();
                                        }
                                        break;
                                    }
                                }

                                @Override
                                protected Object doInBackground(Object[] params) {
                                    // The delete runs off the UI thread, and onPostExecute handles
                                    // its result code back on the UI thread.
                                    return deleteFreqItem();
                                }

                                private Integer deleteFreqItem() {
                                    Integer result = -1;
                                    try {
                                        result = AccountManager.getInstance().deleteFrequentItem(item.request);
                                    } catch (Exception e) {}
                                    return result;
                                }
                            }.execute();
                        }
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Receives the item from a plain row click, or from the adapter action when delete mode is
     * off.
     */
    protected abstract void onFreqItemSelected(FeeQueryResult item);

    /**
     * initList and loadFreqList call these getters, so the getters must return the bound views
     * before either runs.
     */
    protected abstract LinearLayout getFreqLayout();

    protected abstract ListView getFreqListView();

    protected abstract ImageView getDeleteIcon();

    private UserFeeAdapter.ItemActionListener adapterItemListener = new UserFeeAdapter.ItemActionListener() {
        @Override
        public void onItemAction(AdapterView<?> parent, int position) {
            FeeQueryResult item = (FeeQueryResult) parent.getItemAtPosition(position);
            if (deleteMode) {
                confirmDelete(item);
            } else {
                onFreqItemSelected(item);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FeeQueryResult item = (FeeQueryResult) parent.getItemAtPosition(position);
            onFreqItemSelected(item);
        }
    };
}
