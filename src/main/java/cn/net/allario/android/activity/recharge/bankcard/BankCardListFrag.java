/*
 * Shows the logged-in user's bound bank cards in a pull-to-refresh list, ending with an "add card"
 * entry, and lets the user unbind cards while edit mode is on. The list is filled from the
 * session's bankCards list; loadCards asks AccountManager to refresh them on a WeakAsyncTask, and
 * the result code decides the outcome: 1 reloads the adapter from the session, 0 shows
 * AccountManager's resultMessage, and anything else shows a failure toast. Unbinding a card
 * follows the same result pattern, and it asks for the pay password first when the session's
 * alipaySwitchOn flag is set. The fragment and its adapter each keep an editMode flag, which
 * setEditMode keeps in step, and a tap on the add entry is passed on as the "new_bank_card"
 * message.
 */
package cn.net.allario.android.activity.recharge.bankcard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.base.BaseActivity;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.activity.base.StringCallback;
import cn.net.allario.android.activity.base.WeakAsyncTask;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.c.g.account.CardInfo;
import cn.net.allario.android.constant.BankInfo;
import cn.net.allario.android.result.account.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class BankCardListFrag extends BaseFragment {

    @BindView(R.id.lyt_refresh)
    SwipeRefreshLayout lytRefresh;
    @BindView(R.id.lyt_content)
    RecyclerView lytContent;

    /**
     * Created in initViews; setEditMode and the async result handlers dereference it, so they need
     * initViews to have run first.
     */
    BankCardAdapter adapter;

    /**
     * The fragment's copy of edit mode, compared in setEditMode so that repeated calls with the
     * same value do not refresh the list.
     */
    boolean editMode = false;


    @Override
    protected final int getLayoutId() {
        return R.layout.frag_user_bankcard;
    }

    @Override
    protected final void initViews() {
        // 下拉刷新
        lytRefresh.setColorSchemeResources(R.color.white, R.color.black_text, R.color.blue);
        // The pull distance, in pixels, needed before a refresh fires.
        lytRefresh.setDistanceToTriggerSync(300);
        lytRefresh.setProgressBackgroundColorSchemeResource(R.color.green);
        lytRefresh.setSize(SwipeRefreshLayout.LARGE);
        // A swipe forces a fresh query, bypassing any cached card list, and any exception thrown
        // while starting the load is dropped.
        lytRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    loadCards("swipe", true);
                }
                catch (Exception ex) {
                }
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lytContent.setLayoutManager(mLayoutManager);
        // Declares that content changes do not alter the RecyclerView's own size, which lets the
        // list skip relayout on updates.
        lytContent.setHasFixedSize(true);
        adapter = new BankCardAdapter(baseActivity);
        lytContent.setAdapter(adapter);
        // Shows the cards already held in the session right away, without a network request; the
        // cast requires loginSession to be a UserInfo.
        adapter.setData(((UserInfo)AccountManager.getInstance().loginSession).bankCards);
        adapter.notifyDataSetChanged();
    }

    // 刷新银行卡列表
    public final void refreshList() {
        // Uses the waiting dialog instead of the swipe spinner and does not force the refresh, so
        // the dialog appears only when the card cache has expired.
        loadCards("dlg", false);
    }

    @Override
    protected final void releaseResources() {
    }

    @Override
    protected final void loadData() {
    }

    @Override
    protected final void onShow() {
    }

    @Override
    protected final void onHide() {
    }

    /**
     * Backs the list with CardInfo entries, where an entry with an empty bankCode is the "add
     * card" item; getItemViewType maps real cards to type 1 and the add item to type 2, and
     * onCreateViewHolder inflates a different layout for each.
     */
    public final class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        /**
         * Stays null until setData runs, and getItemCount reports 0 while it does.
         */
        private ArrayList<CardInfo> cards = null;
        private Context context;
        /**
         * Shows the delete areas when true; only setEditMode changes it, together with the
         * fragment's own flag.
         */
        boolean editMode = false;

        public BankCardAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Reuses one list, clearing it and copying in the given cards, then appends a blank
         * CardInfo as the add item. For example, 3 cards give 4 items, 10 cards give 10 items with
         * no add item, and a null or empty list gives only the add item.
         */
        public final void setData(List<CardInfo> cards) {
            if (this.cards == null) {
                this.cards = new ArrayList<CardInfo>();
            }
            else {
                this.cards.clear();
            }
            if (cards != null && cards.size() > 0) {
                this.cards.addAll(cards);
            }
            // 添加一个空的CardInfo代表添加银行卡操作
            if (this.cards.size() < 10) {   // 绑卡张数限制
                CardInfo card = new CardInfo();
                this.cards.add(card);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            // The view type comes from getItemViewType; any other value would return a null
            // holder.
            if (viewType == 1) {
                View layout = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_recycler_item_bankcard, parent, false);
                holder = new BankCardItemHolder(layout);
            }
            else if (viewType == 2) {
                View layout = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_recycler_item_bankcard_add, parent, false);
                holder = new AddCardHolder(layout);
            }
            return holder;
        }

        @Override
        public final int getItemViewType(int position) {
            // The decision rests only on bankCode, so a real card whose bankCode is empty would
            // also be drawn as the add item.
            CardInfo cardInfo = cards.get(position);
            if (StringUtils.isEmpty(cardInfo.bankCode)) { // 代表添加银行卡操作
                return 2;
            }
            else {
                return 1;
            }
        }

        @Override
        public final long getItemId(int position) {
            // IDs equal positions, so an item's ID changes whenever the list shifts.
            return position;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (cards == null || cards.size() == 0)
                return;
            // A tap on the add item only sends "new_bank_card" with no payload; the screen that
            // handles dispatchMessage starts the binding flow.
            if (holder instanceof AddCardHolder) {     // 添加银行卡项
                ((AddCardHolder) holder).addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // 绑定新银行卡
                        dispatchMessage("new_bank_card", null);
                    }
                });
            }
            if (holder instanceof BankCardItemHolder) {
                // 显示删除按钮
                if (editMode) {
                    ((BankCardItemHolder) holder).deleteLayout.setVisibility(View.VISIBLE);
                }
                else {
                    ((BankCardItemHolder) holder).deleteLayout.setVisibility(View.GONE);
                }
                // 解绑操作
                final CardInfo card = cards.get(position);
                ((BankCardItemHolder) holder).deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Edit mode is checked again at click time, because it may have been
                        // switched off after the row was bound.
                        if (editMode) {
                            CommonDialog.showCheckDlg(baseActivity, "提示", "确定解除银行卡(尾号" + card.cardTail + ")的绑定？",
                                    "确定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            // 是否设置了支付密码，如果是，则需要输入密码进行二次确认
                                            if (((UserInfo)AccountManager.getInstance().loginSession).alipaySwitchOn) {
                                                // 弹出支付密码输入窗口
                                                baseActivity.showPayPasswordDialog(new StringCallback() {
                                                    @Override
                                                    public final void onResult(final String password) {
                                                        // When checkNetwork fails, nothing else happens and
                                                        // no waiting dialog is shown.
                                                        if (!baseActivity.checkNetwork(false)) {
                                                            return;
                                                        }
                                                        showWaitingDialog("请稍候...");
                                                        new WeakAsyncTask<Void, Void, Integer, BaseActivity>(baseActivity) {
                                                            @Override
                                                            protected Integer runInBackground(final BaseActivity context) {
                                                                // A null context here ends the task early with -1,
                                                                // which the result handler treats as a failure.
                                                                if (context == null) {
                                                                    return -1;
                                                                }
                                                                try {
                                                                    // The call returns 1 on success and 0 when the
                                                                    // server sent a message, and every other value,
                                                                    // including -1 from an exception, counts as a
                                                                    // failure.
                                                                    return AccountManager.getInstance().unbindBankCard(card.bankCode, password);
                                                                }
                                                                catch (Exception ex) {
                                                                    return -1;
                                                                }
                                                            }

                                                            @Override
                                                            protected void onTaskResult(BaseActivity context, Integer result) {
                                                                // The waiting dialog is closed first so that it does
                                                                // not stay open on any path below.
                                                                dismissWaitingDialog();
                                                                if (context != null) {
                                                                    switch (result) {
                                                                        default:
                                                                            baseActivity.showToast("解绑失败！");
                                                                            break;
                                                                        case 0:
                                                                            baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
                                                                            break;
                                                                        case 1:
                                                                            // After a successful unbind the list is rebuilt from
                                                                            // the session's bankCards, which also brings back
                                                                            // the add item once the count drops below 10.
                                                                            adapter.setData(((UserInfo)AccountManager.getInstance().loginSession).bankCards);
                                                                            adapter.notifyDataSetChanged();
                                                                            break;
                                                                    }
                                                                }
                                                                else {
                                                                    baseActivity.finish();
                                                                }
                                                            }
                                                        }.execute();
                                                    }
                                                });
                                            }
                                            else {
                                                // Without a pay password the same unbind request
                                                // runs right away with an empty password, and its
                                                // results are handled exactly as in the branch
                                                // above.
                                                if (!baseActivity.checkNetwork(false)) {
                                                    return;
                                                }
                                                showWaitingDialog("请稍候...");
                                                new WeakAsyncTask<Void, Void, Integer, BaseActivity>(baseActivity) {
                                                    @Override
                                                    protected Integer runInBackground(final BaseActivity context) {
                                                        if (context == null) {
                                                            return -1;
                                                        }
                                                        try {
                                                            return AccountManager.getInstance().unbindBankCard(card.bankCode, "");
                                                        }
                                                        catch (Exception ex) {
                                                            return -1;
                                                        }
                                                    }

                                                    @Override
                                                    protected void onTaskResult(BaseActivity context, Integer result) {
                                                        dismissWaitingDialog();
                                                        if (context != null) {
                                                            switch (result) {
                                                                default:
                                                                    baseActivity.showToast("解绑失败！");
                                                                    break;
                                                                case 0:
                                                                    baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
                                                                    break;
                                                                case 1:
                                                                    adapter.setData(((UserInfo)AccountManager.getInstance().loginSession).bankCards);
                                                                    adapter.notifyDataSetChanged();
                                                                    break;
                                                            }
                                                        }
                                                        else {
                                                            baseActivity.finish();
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        }
                    }
                });
                // Card color, bank icon and pay-text color are set only when the bank name matches
                // a BankInfo; with no match this method leaves those views as they are.
                BankInfo bankInfo = BankInfo.fromBankName(card.bankName);
                if (bankInfo != null) {
                    // 格式化银行卡：卡背景色，图标，支付说明色
                    ((BankCardItemHolder) holder).cardView.setCardBackgroundColor(bankInfo.color);
                    Drawable logo = bankInfo.getIcon(baseActivity);
                    ((BankCardItemHolder) holder).bankIcon.setImageDrawable(logo);
                    ((BankCardItemHolder) holder).payText.setTextColor(bankInfo.color);
                }
                ((BankCardItemHolder) holder).bankName.setText(card.bankName);
                ((BankCardItemHolder) holder).bankType.setText(card.getCardTypeName());
                ((BankCardItemHolder) holder).bankNo.setText(card.cardTail);
                ((BankCardItemHolder) holder).payLimit.setText("￥" + card.singleLimit);
                ((BankCardItemHolder) holder).dayLimit.setText("￥" + card.dailyLimit);
                ((BankCardItemHolder) holder).dayBalance.setText("￥" + card.balance);
            }
        }

        @Override
        public final int getItemCount() {
            return cards == null ? 0 : cards.size();
        }
    }

    /**
     * Looks up each card row's subviews once, when the row is inflated, so binding does not search
     * the view tree again.
     */
    public final class BankCardItemHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView bankIcon;
        RelativeLayout deleteLayout;
        RelativeLayout cardLayout;
        TextView bankName;
        TextView bankType;
        TextView bankNo;
        TextView payText;
        TextView payLimit;
        TextView dayLimit;
        TextView dayBalance;

        public BankCardItemHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv_bank);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.lyt_delete);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.lyt_card);
            bankIcon = (ImageView) itemView.findViewById(R.id.iv_bank);
            bankName = (TextView) itemView.findViewById(R.id.tv_bank_name);
            bankType = (TextView) itemView.findViewById(R.id.tv_bank_type);
            payText = (TextView) itemView.findViewById(R.id.tv_pay);
            bankNo = (TextView) itemView.findViewById(R.id.tv_bank_no);
            payLimit = (TextView) itemView.findViewById(R.id.tv_pay_limit);
            dayLimit = (TextView) itemView.findViewById(R.id.tv_day_limit);
            dayBalance = (TextView) itemView.findViewById(R.id.tv_day_balance);
        }
    }

    /**
     * The add row only needs its clickable area; cardView is looked up but not used by the
     * adapter.
     */
    public final class AddCardHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        RelativeLayout addLayout;

        public AddCardHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv_bank);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.lyt_add);
        }
    }

    // 切换解绑按钮的显示
    public final void setEditMode(boolean editMode) {
        // Only a real change updates both flags and rebinds every row, which shows or hides all
        // delete areas at once.
        if (editMode != this.editMode) {
            this.editMode = editMode;
            adapter.editMode = editMode;
            adapter.notifyDataSetChanged();
        }
    }

    // 异步查询银行卡
    private void loadCards(final String showDialog, final boolean force) {
        // When checkNetwork fails, a swipe refresh stops its spinner so it does not keep spinning,
        // while the "dlg" mode has nothing open yet to close.
        if (!baseActivity.checkNetwork(false)) {
            if ("swipe".equals(showDialog)) {
                lytRefresh.setRefreshing(false);
            }
            return;
        }
        // The dialog appears only for "dlg" when the load is forced or the card cache has expired;
        // for example, refreshList with a fresh cache loads without showing it.
        if ("dlg".equals(showDialog) && (force || AccountManager.getInstance().isBankCardCacheExpired()))
            showWaitingDialog("请稍候...");
        new WeakAsyncTask<Void, Void, Integer, BaseActivity>(baseActivity) {
            @Override
            protected Integer runInBackground(final BaseActivity context) {
                if (context == null) {
                    return -1;
                }
                try {
                    // Passes force through, so a swipe always asks for a fresh list; the result
                    // codes mean the same as for unbinding.
                    return AccountManager.getInstance().refreshBankCards(force);
                }
                catch (Exception ex) {
                    return -1;
                }
            }

            @Override
            protected void onTaskResult(BaseActivity context, Integer result) {
                // Every exception in result handling is dropped so that it cannot crash the UI
                // thread.
                try {
                    // 关闭等待框
                    if ("dlg".equals(showDialog)) {
                        // Runs for every "dlg" load, even when no dialog was shown, and before the
                        // context check so that the dialog closes even when the activity is gone.
                        dismissWaitingDialog();
                    }
                    if (context != null) {
                        // 关闭刷新框
                        if ("swipe".equals(showDialog)) {
                            lytRefresh.setRefreshing(false);
                        }
                        switch (result) {
                            default:
                                baseActivity.showToast("查询银行卡失败！");
                                break;
                            case 0:
                                baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
                                break;
                            case 1:
                                adapter.setData(((UserInfo)AccountManager.getInstance().loginSession).bankCards);
                                adapter.notifyDataSetChanged();
                                break;
                        }
                    }
                    else {
                        // When context is null, the activity is finished instead of updating the
                        // list.
                        baseActivity.finish();
                    }
                }
                catch (Exception ex) {
                }
            }
        }.execute();
    }
}
