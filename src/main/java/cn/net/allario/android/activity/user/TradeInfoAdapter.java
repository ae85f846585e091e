/*
 * Feeds a list view with historical trade records from the package-visible trades list, which
 * other code assigns; with no list assigned it reports zero rows. getView recycles rows through a
 * TradeViewHolder stored as the view tag and fills the text fields, the row number and a fee-type
 * icon from the record at that position. A month header is shown on the first row and on any row
 * whose month differs from the previous record's, so a list grouped by month gets one header per
 * month.
 */
package cn.net.allario.android.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.activity.R;
import cn.net.allario.android.model.sms.TradeRecord;
import cn.net.allario.android.constant.FeeType;

import java.util.List;

/**
 * 历史交易列表适配器
 */
public final class TradeInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Assigned from outside the class; getCount treats null as empty.
     */
    List<TradeRecord> trades = null;

    public TradeInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return trades == null ? 0 : trades.size();
    }

    private TradeRecord getTrade(int position) {
        // No bounds check: positions come from the list view below getCount, and the previous
        // record is read only for positions above zero.
        return trades.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getTrade(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TradeViewHolder holder;
        // Without a recycled view the row layout is inflated once and its children are cached in
        // the holder tag, so later reuse skips the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.view_list_item_trade_info, null);
            holder = new TradeViewHolder();
            holder.ivUser = (ImageView) view.findViewById(R.id.iv_user);
            holder.tvTopLeft = (TextView) view.findViewById(R.id.tv_top_left);
            holder.tvTopRight = (TextView) view.findViewById(R.id.tv_top_right);
            holder.tvMiddle = (TextView) view.findViewById(R.id.tv_middle);
            holder.tvBottom = (TextView) view.findViewById(R.id.tv_bottom);
            holder.tvResult = (TextView) view.findViewById(R.id.tv_result);
            holder.lytTitle = (LinearLayout) view.findViewById(R.id.lyt_title);
            holder.tvFlag = (TextView) view.findViewById(R.id.tv_flag);
            holder.tvBackground = (TextView) view.findViewById(R.id.tv_background);
            view.setTag(holder);
        } else {
            holder = (TradeViewHolder) view.getTag();
        }
        TradeRecord trade = getTrade(position);

        //标题
        try {
            // Builds YYYY年MM月 from characters 0 to 3 and 5 to 6 of tradeTime; a record in the same
            // month as the one before it hides the header, which also clears any header left
            // visible on a recycled view.
            String currentFlag = trade.tradeTime.substring(0, 4) + "年" + trade.tradeTime.substring(5, 7) + "月";
            if (position == 0) {
                holder.tvFlag.setText(currentFlag);
                holder.lytTitle.setVisibility(View.VISIBLE);
            } else {
                TradeRecord preTrade = getTrade(position - 1);
                String preFlag = preTrade.tradeTime.substring(0, 4) + "年" + preTrade.tradeTime.substring(5, 7) + "月";
                if (!preFlag.equals(currentFlag)) {
                    holder.tvFlag.setText(currentFlag);
                    holder.lytTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.lytTitle.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // A null or too-short tradeTime here or on the previous record throws, and the row is
            // shown without a header.
            holder.lytTitle.setVisibility(View.GONE);
        }

        holder.tvTopLeft.setText(trade.remark);

        holder.tvMiddle.setText(trade.account);

        holder.tvTopRight.setText(trade.amount);

        holder.tvBottom.setText(trade.tradeTime);

        holder.tvResult.setText(trade.state);

        // 1-based row number, so position 0 displays 1.
        holder.tvBackground.setText(String.valueOf(position + 1));

        // The icon comes from mapping the record's tradeType code to a FeeType and that type to
        // its drawable resource.
        holder.ivUser.setImageResource(FeeType.getIconRes(FeeType.fromCode(trade.tradeType)));
        AdapterView adapterView = (AdapterView) parent;
        holder.ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    /**
     * Child views of one row, filled once when the row is inflated and reused while the view is
     * recycled.
     */
    static final class TradeViewHolder {
        /**
         * 图标
         */
        ImageView ivUser;

        /**
         * 第1行左边
         * 第1行右边
         */
        TextView tvTopLeft;
        TextView tvTopRight;

        /**
         * 第1行中间
         * 第2行
         */
        TextView tvMiddle;
        TextView tvBottom;

        /**
         * 右下结果
         */
        TextView tvResult;

        LinearLayout lytTitle;
        TextView tvFlag;

        /**
         * 背景（序号）
         */
        TextView tvBackground;
    }
}
