/*
 * Provides the shared base for fee screens that show fragments inside one frame container.
 * onCreate builds the history fragment and wires its callback. Messages from that callback either
 * return to the query screen, refresh the options menu, or prepare the shared FeeService singleton
 * for a selected target. Subclasses supply showQuery, which the history callback and
 * showPaidAndRestart call to move back to the query fragment. addCommonItem runs the service's
 * addToFavorites off the UI thread and turns its integer status into a toast, a history reload or
 * a pay tip.
 */
package cn.net.allario.android.activity.fee;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.activity.fee.frag.FeeHistoryCardFrag;
import cn.net.allario.android.fee.model.FeeTarget;

import java.util.HashMap;

/**
 * Subclasses must implement showQuery, and they reach the history screen through showHistory with
 * the tag "his" registered here.
 */
public abstract class FeeBaseActivity extends BaseActivity {

    /**
     * Starts null and is set in onCreate, so subclasses may read its editMode or call its methods
     * only after super.onCreate has run.
     */
    protected FeeHistoryCardFrag historyFrag = null;

    @BindView(R.id.tv_hint)
    TextView tvHint;

    /**
     * Final, so every fragment added through addFragmentByTag lands in the same frame of
     * activity_frag_frame.
     */
    @Override
    protected final int fragmentContainerId() {
        return R.id.frag_framecontent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_frame, "", "");

        // The history fragment is built only when none is held yet, and it is registered under the
        // tag "his", which showHistory later switches to.
        if (null == historyFrag) {
            historyFrag = new FeeHistoryCardFrag();
            historyFrag.callback = new FragmentCallback() {
                @Override
                public void onMessage(String message2) {
                    // Edit mode is turned off before leaving, so the history list is not still in
                    // delete mode the next time it is shown.
                    historyFrag.setEditMode(false);
                    showToast(message2);
                    showQuery();
                }

                @Override
                public void onMessage(String message, HashMap<String, Object> data) {
                    switch (message) {
                        case "delete_ok":
                            // Rebuilding the menu lets subclass menu handlers recheck history item
                            // counts after a delete.
                            invalidateOptionsMenu();
                            break;
                        case "select_ok":
                            if (null != data) {
                                FeeTarget item = (FeeTarget) data.get("item");
                                // data must carry a FeeTarget under "item"; null data is ignored.
                                // If prepare accepts the item, the query screen is shown.
                                // Otherwise the service is prepared again for the item's fee type
                                // and the history screen stays.
                                if (FeeService.Holder.getInstance().prepare(item)) {
                                    showQuery();
                                } else {
                                    FeeService.Holder.getInstance().prepareByType(item.feeId);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            addFragmentByTag(historyFrag, "his", true);
        }
    }

    @Override
    protected void onNetworkOK() {
        tvHint.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkFail() {
        tvHint.setText("网络连接不可用!");
        tvHint.setVisibility(View.VISIBLE);
    }

    /**
     * The subtitle, data reload and menu refresh happen only when the switch to "his" succeeds.
     * Any exception is discarded, so callers get no sign that it failed.
     */
    protected final void showHistory(String title) {
        try {
            if (switchFragmentByTag("his")) {
                setToolBarSubTitle(title);
                historyFrag.loadData2();
                invalidateOptionsMenu();
            }
        } catch (Exception ignored) {

        }
    }

    public final void addCommonItem() {
        if (checkNetwork(false)) {
            // This is a constant true, so onPostExecute dismisses the waiting dialog on every
            // result.
            final boolean dismissOnDone = true;
            showWaitingDialog("加入常用项...");
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    // Runs on a background thread. The result is handed to onPostExecute on the UI
                    // thread.
                    return addFavorite();
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Status 1 toasts success, reloads history and rebuilds the menu. Status 0
                    // shows the service's toaster through showPayResultTip. Status -1 toasts
                    // failure. Any other value shows nothing beyond closing the dialog.
                    Integer stat = (Integer) o;
                    //取消阻止提示框
                    if (dismissOnDone)
                        dismissWaitingDialog();
                    //执行结果
                    if (stat == 1) {
                        showToast("加入成功");
                        //刷新历史记录
                        historyFrag.loadData2();
                        invalidateOptionsMenu();

                    } else if (stat == 0) {
                        showPayResultTip(FeeService.Holder.getInstance().toaster);
                    } else if (stat == -1) {
                        showToast("加入失败");
                    }
                }

                private Integer addFavorite() {
                    // Starts at -1, so an exception from addToFavorites is reported as a failure.
                    int result = -1;
                    try {
                        result = FeeService.Holder.getInstance().addToFavorites();
                    } catch (Exception ignored) {

                    }
                    return result;
                }

            }.execute();

        }
    }

    /**
     * Must switch to the query fragment. Callers rely on it to leave the history or result
     * screens.
     */
    protected abstract void showQuery();

    /**
     * For a payment that went through but whose result screen could not be filled: reports it paid
     * and starts the form again.
     */
    protected final void showPaidAndRestart() {
        // reselect runs before showQuery, so the query screen refreshes against the reset service
        // state.
        showToast("支付成功");
        FeeService.Holder.getInstance().reselect();
        showQuery();
    }

}
