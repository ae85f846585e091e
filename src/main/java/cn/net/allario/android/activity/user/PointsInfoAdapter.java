/*
 * Feeds a list view with points trade records from the package-visible points list, which other
 * code assigns; with no list assigned the adapter reports zero rows. getView reuses row views
 * through a PointsViewHolder kept as the view tag, fills it from the record at that position, and
 * shows a month header only on a row whose month differs from the row before it. Row ids are
 * simply positions.
 */
package cn.net.allario.android.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.activity.R;
import cn.net.allario.android.c.g.account.PointsTrade;

import java.util.List;

/**
 * 积分信息列表适配器
 */
public final class PointsInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Assigned from outside the class; getCount treats null as an empty list.
     */
    List<PointsTrade> points = null;

    public PointsInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return points == null ? 0 : points.size();
    }

    private PointsTrade getPoint(int position) {
        // No bounds check: position comes from the list view and stays below getCount, and getView
        // asks for position - 1 only when position is above zero.
        return points.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPoint(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PointsViewHolder holder;
        // A null view means there is no recycled row, so the layout is inflated and each child is
        // looked up once and kept in a holder tag; recycled rows then skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.view_list_item_points_info, null);
            holder = new PointsViewHolder();
            holder.tvTradeTime = (TextView) view.findViewById(R.id.tv_trade_time);
            holder.tvPoints = (TextView) view.findViewById(R.id.tv_points);
            holder.tvTradeInfo = (TextView) view.findViewById(R.id.tv_trade_info);
            holder.tvTradeAccount = (TextView) view.findViewById(R.id.tv_trade_account);
            holder.tvFlag = (TextView) view.findViewById(R.id.tv_flag);
            holder.lytTitle = (LinearLayout) view.findViewById(R.id.lyt_title);
            holder.tvBackground = (TextView) view.findViewById(R.id.tv_background);
            view.setTag(holder);
        } else {
            holder = (PointsViewHolder) view.getTag();
        }
        PointsTrade point = getPoint(position);

        //标题
        try {
            // The month key takes characters 0 to 3 as the year and 5 to 6 as the month, so a
            // tradeTime shaped like YYYY-MM-DD gives YYYY年MM月. A row in the same month as the one
            // before it hides the header, which matters because a recycled view may still have it
            // visible. Headers appear once per month only while the list is grouped by month.
            String currentFlag = point.tradeTime.substring(0, 4) + "年" + point.tradeTime.substring(5, 7) + "月";
            if (position == 0) {
                holder.tvFlag.setText(currentFlag);
                holder.lytTitle.setVisibility(View.VISIBLE);
            } else {
                PointsTrade prePoint = getPoint(position - 1);
                String preFlag = prePoint.tradeTime.substring(0, 4) + "年" + prePoint.tradeTime.substring(5, 7) + "月";
                if (!preFlag.equals(currentFlag)) {
                    holder.tvFlag.setText(currentFlag);
                    holder.lytTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.lytTitle.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // A null or too-short tradeTime, on this record or the previous one, throws, and the
            // row simply gets no header.
            holder.lytTitle.setVisibility(View.GONE);
        }

        holder.tvTradeTime.setText(point.tradeTime);

        holder.tvPoints.setText(point.points);

        holder.tvTradeInfo.setText(point.remark);
        holder.tvTradeInfo.append(", " + point.tradeType + "元");

        holder.tvTradeAccount.setText(point.tradeStatus);

        // Shows the 1-based row number; position 0 shows 1.
        holder.tvBackground.setText(String.valueOf(position + 1));

        return view;
    }

    /**
     * Child views of one row, filled once per inflated view and reused with it.
     */
    static final class PointsViewHolder {
        TextView tvTradeTime;
        TextView tvPoints;
        TextView tvTradeInfo;
        TextView tvTradeAccount;

        LinearLayout lytTitle;
        TextView tvFlag;

        TextView tvBackground;
    }
}
