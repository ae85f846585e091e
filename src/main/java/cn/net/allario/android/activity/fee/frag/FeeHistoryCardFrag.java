/*
 * Shows the logged-in account's fee order history for the current fee type as a vertical
 * RecyclerView of cards, read from the local database in pages. loadData2 loads the first page
 * into the shared orders list and switches between the list and the empty view; the scroll
 * listener appends the next page, using the current size as the offset. The inner adapter reads
 * that same list and an edit flag to build each card: a month header, account details, a query
 * result chosen by fee type, and a payment breakdown. Deleting one card or the whole history goes
 * through a confirm dialog, deletes through FeeOrderDao, reloads with loadData2 and dispatches
 * "delete_ok". Tapping a card outside edit mode dispatches "select_ok" with its target. The
 * adapter is only created in initViews, so loadData2 and setEditMode rely on initViews having run
 * first.
 */
package cn.net.allario.android.activity.fee.frag;

import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.ApiClient;
import cn.net.allario.android.account.FeeService;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.dialog.CommonDialog;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.JsonUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ListItemR1C2View;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.constant.PayChannel;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.db.dao.FeeOrderDao;
import cn.net.allario.android.fee.model.FeeOrder;
import cn.net.allario.android.fee.model.FeeTarget;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 缴费历史翻卡式
 */
public class FeeHistoryCardFrag extends BaseFragment {
    /**
     * Wrapper around the order list, shown only while at least one order is loaded and always the
     * opposite of lytNoItem.
     */
    @BindView(R.id.lyt_content)
    CoordinatorLayout lytContent;
    @BindView(R.id.lyt_orders)
    RecyclerView lytOrders;
    /**
     * Empty-state view, shown when the query returns null or no orders.
     */
    @BindView(R.id.lyt_no_item)
    LinearLayout lytNoItem;

    /**
     * Shared by the fragment and the adapter: null until loadData2 runs, replaced by each
     * loadData2 call and extended by the scroll listener. Its size is also the adapter's item
     * count.
     */
    private List<FeeOrder> orders;
    /**
     * Created in initViews; loadData2, setEditMode and the scroll listener all call into it.
     */
    private OrderAdapter adapter;
    /**
     * The click handlers read this fragment flag, while the adapter keeps its own copy for showing
     * delete icons, so both copies must be changed together as setEditMode and loadData2 do.
     */
    public boolean editMode = false;

    @Override
    protected final int getLayoutId() {
        return R.layout.frag_fee_history_recycler;
    }

    @Override
    protected final void initViews() {
        try {
            /**
             * 显示列表
             */
            final LinearLayoutManager layoutManager = new LinearLayoutManager(baseActivity);
            // A vertical linear layout gives one card per row; findLastVisibleItemPosition below
            // depends on this manager.
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            lytOrders.setLayoutManager(layoutManager);
            // Fixed size tells RecyclerView that content changes don't resize the list view
            // itself, so it can skip re-measuring on updates.
            lytOrders.setHasFixedSize(true);
            adapter = new OrderAdapter();
            lytOrders.setAdapter(adapter);
            lytOrders.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Paging triggers when the last visible row is the last item: with 20 orders
                    // loaded, a last visible position of 19 gives 19 + 1 == 20 and starts a load.
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItemPosition + 1 == adapter.getItemCount()) {
                        // Posting defers the query and notify calls until after this scroll
                        // callback, because RecyclerView rejects adapter changes made while it is
                        // scrolling or computing layout.
                        lytOrders.post(new Runnable() {
                            @Override
                            public void run() {
                                // 滚动到底部时加载更多
                                if (orders == null) {
                                    // A null list means loadData2 has not run yet, so there is no
                                    // first page to continue from.
                                    return;
                                }
                                // The offset is the number of orders already held, so with 20
                                // loaded the query starts at row 20; queryFeeOrders decides the
                                // page size.
                                List<FeeOrder> moreOrder = DbManager.getInstance().queryFeeOrders(
                                        AccountManager.getInstance().getLoginId(), FeeService.Holder.getInstance().getFeeType().code, orders.size());
                                // An empty or null page means no more rows; nothing is appended,
                                // but every later scroll that reaches the bottom runs the query
                                // again.
                                if (moreOrder != null && moreOrder.size() > 0) {
                                    orders.addAll(moreOrder);
                                    adapter.notifyDataSetChanged();
                                    adapter.notifyItemRemoved(adapter.getItemCount());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } catch (Exception e) {
            // Setup failures are reported to the host as a message instead of being thrown out of
            // view creation.
            dispatchMessage("onBaseCreateView exception");
        }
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
     * 获取查询数据
     */
    public final void loadData2() {
        try {
            orders = DbManager.getInstance().queryFeeOrders(
                    AccountManager.getInstance().getLoginId(), FeeService.Holder.getInstance().getFeeType().code, 0);
            if (orders != null && orders.size() > 0) {
                if (editMode && orders.size() == 0) {
                    editMode = false;
                }
                // Copies the fragment flag into the adapter before the rebind, so the delete icons
                // match the current mode.
                adapter.editMode = editMode;
                adapter.notifyDataSetChanged();
                adapter.notifyItemRemoved(adapter.getItemCount());

                lytNoItem.setVisibility(View.GONE);
                lytContent.setVisibility(View.VISIBLE);
            } else {
                // With nothing to edit, edit mode is turned off in both copies.
                editMode = false;
                adapter.editMode = false;
                lytNoItem.setVisibility(View.VISIBLE);
                lytContent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure, such as a database error or the adapter not yet being created, becomes
            // a user message and leaves the views as they were.
            dispatchMessage("历史数据显示出错!");
        }
    }

    /**
     * 获取缴费订单个数
     */
    public final int getOrderCount() {
        return orders == null ? 0 : orders.size();
    }

    /**
     * Sets both edit flags and rebinds every card, so delete icons appear or disappear and card
     * taps switch between select and no action.
     */
    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        adapter.editMode = this.editMode;
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation, then deletes every stored order for the current login id and fee
     * type. It reloads so the empty view shows if nothing is left, then sends "delete_ok" to the
     * host; nothing happens on cancel.
     */
    public final void clearHistory() {
        try {
            CommonDialog.showCheckDlg(baseActivity, "提示", "清除所有历史记录?", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DbManager dbManager = DbManager.getInstance();
                    String uid = AccountManager.getInstance().getLoginId();
                    FeeType feeType = FeeService.Holder.getInstance().getFeeType();
                    // Deletion is limited to the current account and the current fee type; orders
                    // of other fee types stay.
                    new FeeOrderDao(dbManager.database).deleteOrdersByUid(uid, feeType.code);

                    // Reloading after the delete refreshes the list and edit state from the
                    // database instead of patching the in-memory list.
                    loadData2();
                    dispatchMessage("delete_ok", null);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected final void releaseResources() {

    }

    /**
     * 缴费订单项ViewHolder
     */
    public final class OrderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout orderLayout;
        ImageView userIcon;
        ImageView deleteIcon;
        TextView topLeftText;
        TextView topRightText;
        TextView middleText;
        TextView bottomLeftText;
        TextView bottomRightText;
        LinearLayout titleLayout;
        TextView flagText;
        TextView backgroundText;
        TextView queryResultTitle;
        LinearLayout resultLayout;
        LinearLayout queryResultLayout;
        LinearLayout queryContentLayout;
        LinearLayout queryDetailLayout;
        LinearLayout payResultLayout;
        LinearLayout payContentLayout;
        ImageView upIcon;

        OrderViewHolder(View v) {
            super(v);
            orderLayout = (LinearLayout) v.findViewById(R.id.lyt_order);
            userIcon = (ImageView) v.findViewById(R.id.iv_user);
            deleteIcon = (ImageView) v.findViewById(R.id.iv_delete);
            topLeftText = (TextView) v.findViewById(R.id.tv_top_left);
            topRightText = (TextView) v.findViewById(R.id.tv_top_right);
            middleText = (TextView) v.findViewById(R.id.tv_middle);
            bottomLeftText = (TextView) v.findViewById(R.id.tv_bottom_left);
            bottomRightText = (TextView) v.findViewById(R.id.tv_bottom_right);
            titleLayout = (LinearLayout) v.findViewById(R.id.lyt_title);
            flagText = (TextView) v.findViewById(R.id.tv_flag);
            backgroundText = (TextView) v.findViewById(R.id.tv_background);
            queryResultTitle = (TextView) v.findViewById(R.id.tv_query_result_title);
            resultLayout = (LinearLayout) v.findViewById(R.id.lyt_result);
            queryResultLayout = (LinearLayout) v.findViewById(R.id.lyt_query_result);
            queryContentLayout = (LinearLayout) v.findViewById(R.id.lyt_query_content);
            queryDetailLayout = (LinearLayout) v.findViewById(R.id.lyt_query_detail);
            payResultLayout = (LinearLayout) v.findViewById(R.id.lyt_pay_result);
            payContentLayout = (LinearLayout) v.findViewById(R.id.lyt_pay_content);
            upIcon = (ImageView) v.findViewById(R.id.iv_up);
            // The up arrow is hidden on every card and never shown by this adapter.
            upIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 脚标项ViewHolder
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 缴费订单列表适配器
     */
    private final class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Copy of the fragment's edit flag, read only in onBindViewHolder to show or hide each
         * card's delete icon.
         */
        boolean editMode = false;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recycler_item_fee_order, parent, false);
                holder = new OrderViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recycler_footer_loading, parent, false);
                holder = new FooterViewHolder(view);
            }
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Only order cards are bound, and only when data exists; other holders are left as
            // inflated.
            if (holder instanceof OrderViewHolder && orders != null && orders.size() > 0) {
                OrderViewHolder orderHolder = (OrderViewHolder) holder;
                final FeeOrder order = orders.get(position);
                /**
                 * 加入年月标题
                 */
                try {
                    // queryTime must have the year at characters 0 to 3 and the month at 5 to 6,
                    // so "YYYY-MM..." becomes "YYYY年MM月"; a shorter or null value throws and is
                    // handled below.
                    String yearMonth = order.queryTime.substring(0, 4) + "年" + order.queryTime.substring(5, 7) + "月";
                    // A month header appears on the first card and wherever the month differs from
                    // the previous card's, so a list ordered by time gets one header per month.
                    if (position == 0) {
                        orderHolder.flagText.setText(yearMonth);
                        orderHolder.titleLayout.setVisibility(View.VISIBLE);
                    } else {
                        FeeOrder orderPrev = orders.get(position - 1);
                        String yearMonthPrev = orderPrev.queryTime.substring(0, 4) + "年" + orderPrev.queryTime.substring(5, 7) + "月";
                        if (!yearMonthPrev.equals(yearMonth)) {
                            orderHolder.flagText.setText(yearMonth);
                            orderHolder.titleLayout.setVisibility(View.VISIBLE);
                        } else {
                            orderHolder.titleLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A malformed queryTime hides the header instead of failing the bind.
                    orderHolder.titleLayout.setVisibility(View.GONE);
                }

                /**
                 * 查询信息区
                 */
                String itemName = DbManager.getInstance().getSysParam(order.target.feeId, order.target.areaCode);
                String subName = DbManager.getInstance().getFeeSubName(order.target.feeId, order.target.feeSubCode);
                if (StringUtils.isNotEmpty(subName)) {
                    itemName = itemName + " " + subName;
                }
                // 费种
                orderHolder.topLeftText.setText(itemName);
                // 时间
                try {
                    // Drops the first five characters (the year and its separator) so the card
                    // shows only the rest of the time.
                    orderHolder.topRightText.setText(order.queryTime.substring(5));
                } catch (Exception e) {
                    orderHolder.topRightText.setText("");
                }
                // 账户号
                if (StringUtils.isEmpty(order.target.userName)) {
                    // Without a user name the account line shows just the user id; otherwise it
                    // shows "id(name)".
                    orderHolder.middleText.setText(order.target.userId);
                } else {
                    orderHolder.middleText.setText(order.target.userId + "(" + order.target.userName + ")");
                }
                // Oil-card orders show "name|phone" at the bottom left; the phone is only added
                // when a name is present. Other fee types show the address or an empty string.
                if (FeeType.fromCode(order.target.feeId) == FeeType.FEE_OILCARD) {
                    // 用户名和电话
                    String nameAndPhone = "";
                    if (StringUtils.isNotEmpty(order.target.inputUserName)) {
                        nameAndPhone = order.target.inputUserName;
                        if (StringUtils.isNotEmpty(order.target.phone)) {
                            nameAndPhone = nameAndPhone + "|" + order.target.phone;
                        }
                    }
                    orderHolder.bottomLeftText.setText(nameAndPhone);
                } else {
                    // 地址
                    if (StringUtils.isNotEmpty(order.target.addr)) {
                        orderHolder.bottomLeftText.setText(order.target.addr);
                    } else {
                        orderHolder.bottomLeftText.setText("");
                    }
                }
                // 缴费日期
                orderHolder.bottomRightText.setText("");
                // 显示背景序号
                orderHolder.backgroundText.setText(String.valueOf(position + 1));
                // 图标
                orderHolder.userIcon.setImageResource(FeeType.getIconRes(FeeType.fromCode(order.target.feeId)));
                // 删除按钮
                if (editMode) {
                    orderHolder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    orderHolder.deleteIcon.setVisibility(View.GONE);
                }

                /**
                 * 查询结果标题
                 */
                orderHolder.queryResultLayout.setVisibility(View.GONE);
                orderHolder.queryContentLayout.removeAllViews();
                orderHolder.queryDetailLayout.removeAllViews();
                orderHolder.queryResultTitle.setText("查询");
                /**
                 * 查询结果内容
                 */
                if (order.target.feeId < 100) {
                    if (StringUtils.isNotEmpty(order.balanceMoney)) {
                        ListItemR1C2View deposit =
                                new ListItemR1C2View(baseActivity, "账户余额", order.balanceMoney + "元", true, false);
                        deposit.setTextSize(1, 14);
                        deposit.setTextSize(2, 14);
                        deposit.setMinHeight(32);
                        orderHolder.queryContentLayout.addView(deposit.getViewGroup());
                    }

                    ListItemR1C2View feeItem = new ListItemR1C2View(baseActivity, "应缴费",
                            order.getFeeMoneyText() + "元", true, false);
                    feeItem.setTextSize(1, 14);
                    feeItem.setTextSize(2, 14);
                    feeItem.setMinHeight(32);
                    orderHolder.queryContentLayout.addView(feeItem.getViewGroup());

                    orderHolder.queryDetailLayout.setVisibility(View.GONE);
                    // Each parsed entry is a SparseArray keyed from 1, and each value is
                    // "title,value". A value without a comma would leave params[1] missing and
                    // throw.
                    if (order.feeMoney > 0 && order.parseQueryResult() != null && order.parseQueryResult().size() > 0) {
                        orderHolder.queryDetailLayout.setVisibility(View.VISIBLE);
                        int length = order.parseQueryResult().size();
                        for (int j = 0; j < length; j++) {
                            SparseArray<String> queryItem = order.parseQueryResult().get(j);
                            // A single-row entry becomes one ">>"-prefixed row with extra spacing.
                            // In a longer entry the first row is prefixed with ">>", the last row
                            // gets spacing, and the middle rows are plain; for 3 rows, key 1 shows
                            // ">>title", key 2 is plain and key 3 is spaced.
                            if (queryItem.size() == 1) {
                                String[] params = queryItem.get(1).split(",", -1);
                                ListItemR1C2View feeDetail = new ListItemR1C2View(baseActivity, ">>" + params[0],
                                        params[1], true, false, true);
                                feeDetail.setTextSize(1, 14);
                                feeDetail.setTextSize(2, 14);
                                feeDetail.setMinHeight(32);
                                feeDetail.setSpace(true, 5);
                                orderHolder.queryDetailLayout.addView(feeDetail.getViewGroup());
                            } else {
                                for (int k = 1; k <= queryItem.size(); k++) {
                                    String[] params = queryItem.get(k).split(",", -1);
                                    ListItemR1C2View feeDetail = null;
                                    if (k == queryItem.size()) {
                                        feeDetail = new ListItemR1C2View(baseActivity, params[0],
                                                params[1], true, false, true);
                                        feeDetail.setSpace(true, 5);
                                    } else {
                                        String title = params[0];
                                        if (k == 1) {
                                            title = ">>" + params[0];
                                        }
                                        feeDetail = new ListItemR1C2View(baseActivity, title,
                                                params[1], true, false, false);
                                    }
                                    feeDetail.setTextSize(1, 14);
                                    feeDetail.setTextSize(2, 14);
                                    feeDetail.setMinHeight(32);
                                    orderHolder.queryDetailLayout.addView(feeDetail.getViewGroup());
                                }
                            }
                        }
                    }

                    orderHolder.queryResultLayout.setVisibility(View.VISIBLE);
                } else if (FeeType.FEE_OILCARD.code == order.target.feeId) {
                    // Oil-card orders parse the stored response and show its base "tipInfo" field,
                    // or an empty string if the field is absent.
                    FepRecvData respData = ApiClient.InstanceHolder.getInstance().parseResponse(order.queryResult);
                    orderHolder.queryResultTitle.setText("充值");
                    ListItemR1C2View feeItem = new ListItemR1C2View(baseActivity, "签单预约日期",
                            JsonUtils.getString(respData.getBase(), "tipInfo", ""), true, false);
                    feeItem.setTextSize(1, 14);
                    feeItem.setTextSize(2, 14);
                    feeItem.setMinHeight(32);
                    orderHolder.queryContentLayout.addView(feeItem.getViewGroup());
                    orderHolder.queryResultLayout.setVisibility(View.VISIBLE);
                } else if (FeeType.FEE_MOBILE_RECHARGE.code == order.target.feeId) {
                    if (StringUtils.isNotEmpty(order.queryResult)) {
                        orderHolder.queryResultTitle.setText("充值");
                        ListItemR1C2View feeItem = new ListItemR1C2View(baseActivity, "",
                                order.queryResult, true, false);
                        feeItem.setTextSize(1, 14);
                        feeItem.setTextSize(2, 14);
                        feeItem.setMinHeight(32);
                        orderHolder.queryContentLayout.addView(feeItem.getViewGroup());
                        orderHolder.queryResultLayout.setVisibility(View.VISIBLE);
                    }
                }

                /**
                 * 支付结果
                 */
                if (order.payStatus.equals("ok")) {
                    orderHolder.payResultLayout.setVisibility(View.VISIBLE);
                    orderHolder.payContentLayout.removeAllViews();

                    ListItemR1C2View feeOrderId = new ListItemR1C2View(baseActivity, "订单号",
                            order.queryLsh, true, false);
                    feeOrderId.setTextSize(1, 14);
                    feeOrderId.setTextSize(2, 14);
                    feeOrderId.setMinHeight(32);
                    orderHolder.payContentLayout.addView(feeOrderId.getViewGroup());

                    ListItemR1C2View feePayTime = new ListItemR1C2View(baseActivity, "支付时间",
                            order.payTime, true, false);
                    feePayTime.setTextSize(1, 14);
                    feePayTime.setTextSize(2, 14);
                    feePayTime.setMinHeight(32);
                    orderHolder.payContentLayout.addView(feePayTime.getViewGroup());

                    ListItemR1C2View feePayItem = new ListItemR1C2View(baseActivity, "支付金额",
                            order.getPayMoneyText(), true, false);
                    feePayItem.setTextSize(1, 14);
                    feePayItem.setTextSize(2, 14);
                    feePayItem.setMinHeight(32);
                    orderHolder.payContentLayout.addView(feePayItem.getViewGroup());

                    if (StringUtils.isNotEmpty(order.payMode)) {
                        // payMode holds "|"-separated entries of "-"-separated fields: a channel
                        // code first and an amount in cents last. Entries with fewer than two
                        // fields or an unknown channel are skipped, and the results are joined
                        // with line breaks.
                        String[] payParams = order.payMode.split("\\|", -1);
                        if (payParams.length > 0) {
                            String payType = "";
                            for (int j = 0; j < payParams.length; j++) {
                                String[] payement = payParams[j].split("-", -1);
                                if (payement.length >= 2) {
                                    PayChannel payChannel = PayChannel.fromCode(payement[0]);
                                    if (payChannel != null) {
                                        switch (payChannel) {
                                            case PAY_REG_ACCOUNT:
                                                // A registered-account entry needs exactly three
                                                // fields; with cents 1250, the value 1250 / 100.0 =
                                                // 12.5 is formatted as "12.50元".
                                                if (payement.length == 3) {
                                                    if (StringUtils.isNotEmpty(payType)) {
                                                        payType = payType + "\n";
                                                    }

                                                    double payMoney = Long.parseLong(payement[2]) / 100.0;
                                                    payType = payType + payChannel.label + ","
                                                            + StringUtils.formatNumber(payMoney, "0.00") + "元";
                                                }
                                                break;
                                            case PAY_CARD_ACCOUNT:
                                                if (payement.length == 3) {
                                                    if (StringUtils.isNotEmpty(payType)) {
                                                        payType = payType + "\n";
                                                    }

                                                    double payMoney = Long.parseLong(payement[2]) / 100.0;
                                                    // Card-account entries also need three fields and
                                                    // put field 1 right after the channel label.
                                                    payType = payType + payChannel.label + payement[1] + ","
                                                            + StringUtils.formatNumber(payMoney, "0.00") + "元";
                                                }
                                                break;
                                            case PAY_REDPACKET:
                                            case PAY_COUPON:
                                                if (StringUtils.isNotEmpty(payType)) {
                                                    payType = payType + "\n";
                                                }

                                                // Red-packet and coupon entries accept any length
                                                // and take the amount from the last field.
                                                double payMoney = Long.parseLong(payement[payement.length - 1]) / 100.0;
                                                payType = payType + payChannel.label + ","
                                                        + StringUtils.formatNumber(payMoney, "0.00") + "元";
                                                break;
                                            case PAY_POINTS:
                                                if (StringUtils.isNotEmpty(payType)) {
                                                    payType = payType + "\n";
                                                }

                                                // Points use the same cents division but are shown
                                                // without the "元" suffix.
                                                payMoney = Long.parseLong(payement[payement.length - 1]) / 100.0;
                                                payType = payType + payChannel.label + ","
                                                        + StringUtils.formatNumber(payMoney, "0.00");
                                                break;
                                        }
                                    }
                                }
                            }

                            // The payment-method row is added only if at least one entry produced
                            // text.
                            if (StringUtils.isNotEmpty(payType)) {
                                ListItemR1C2View accountUsedItem = new ListItemR1C2View(baseActivity, "支付方式",
                                        payType, true, false);
                                accountUsedItem.setTextSize(1, 14);
                                accountUsedItem.setTextSize(2, 14);
                                accountUsedItem.setMinHeight(32);
                                orderHolder.payContentLayout.addView(accountUsedItem.getViewGroup());
                            }
                        }
                    }
                } else {
                    orderHolder.payResultLayout.setVisibility(View.GONE);
                }
                // The result container is always visible; only its inner query and payment
                // sections change.
                orderHolder.resultLayout.setVisibility(View.VISIBLE);

                /**
                 * 事件处理
                 */
                // 删除
                orderHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FeeHistoryCardFrag.this.editMode) {
                            final String id = orders.get(position).id;
                            CommonDialog.showCheckDlg(baseActivity, "提示", "确定删除该项目？",
                                    "确定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                new FeeOrderDao(DbManager.getInstance().database).deleteOrder(id);
                                                loadData2();
                                                dispatchMessage("delete_ok", null);
                                            } catch (Exception e) {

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

                // 查询
                orderHolder.orderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!FeeHistoryCardFrag.this.editMode) {
                            FeeTarget target = orders.get(position).target;
                            try {
                                HashMap<String, Object> extra = new HashMap<>();
                                extra.put("item", target);
                                dispatchMessage("select_ok", extra);
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return getOrderCount();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }
    }
}
