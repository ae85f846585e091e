/*
 * Adapts a list of BalanceDiff records to ListView rows. Each row is inflated once, and its text
 * views are cached in a ViewHolder kept as the view's tag. getView builds a month heading from
 * each record's cardNo and compares it with the previous record's heading, so a title row appears
 * only on the first item of each run of equal months; the list must already keep equal months
 * adjacent. Balance strings starting with "-" show as blank, and other values get a 期初 or 期末
 * label. items starts null and is not assigned here; a null list counts as empty.
 */
package cn.net.allario.android.activity.transfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.activity.R;
import cn.net.allario.android.model.balance.BalanceDiff;

import java.util.ArrayList;

public final class TransferInfoAdapter extends BaseAdapter {
    /**
     * 转账信息列表。
     */
    ArrayList<BalanceDiff> items = null;
    /**
     * 布局加载器。
     */
    private LayoutInflater inflater;

    @Override
    public final Object getItem(final int position) {
        // Returns the record at position directly, so an index past the end throws
        // IndexOutOfBoundsException from ArrayList.
        return this.getTransferInfo(position);
    }

    public TransferInfoAdapter(final Context context) {
        // The inflater is bound to the given Context and reused for every row.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        // A null list reports zero rows, so the ListView never calls getView and getTransferInfo
        // is not reached with a null list.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    /**
     * 获取转账信息。
     *
     * @param position
     *            位置
     * @return 转账信息
     */
    private BalanceDiff getTransferInfo(final int position) {
        // Throws NullPointerException if items is null; callers rely on getCount having returned a
        // positive count first.
        return this.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The row position itself is the id, so an id keeps pointing at the same record only while
        // the list is unchanged.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        // 得到存储单元。
        ViewHolder holder = null;
        // 复用已有的convertView,否则新建。
        if (convertView == null) {
            // A new row is inflated and every child view is looked up once; the holder is stored
            // as the tag so recycled rows skip findViewById.
            convertView = this.inflater.inflate(R.layout.view_list_item_transfer_info, null);
            holder = new ViewHolder();
            holder.transferTime = (TextView) convertView.findViewById(R.id.tv_transfer_time);
            holder.transferMoney = (TextView) convertView.findViewById(R.id.tv_transfer_money);
            holder.transferFrom = (TextView) convertView.findViewById(R.id.tv_transfer_from);
            holder.transferTo = (TextView) convertView.findViewById(R.id.tv_transfer_to);
            holder.srcBegin = (TextView) convertView.findViewById(R.id.tv_transfer_src_begin);
            holder.srcEnd = (TextView) convertView.findViewById(R.id.tv_transfer_src_end);
            holder.transferType = (TextView) convertView.findViewById(R.id.tv_transfer_type);
            holder.destBegin = (TextView) convertView.findViewById(R.id.tv_transfer_dest_begin);
            holder.destEnd = (TextView) convertView.findViewById(R.id.tv_transfer_dest_end);
            holder.background = (TextView) convertView.findViewById(R.id.tv_background);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.lyt_title);
            holder.flag = (TextView) convertView.findViewById(R.id.tv_flag);
            convertView.setTag(holder);
        } else {
            // A recycled convertView is always a row this adapter inflated above, since it has a
            // single view type, so its tag is a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        // 得到转账信息对象。
        final BalanceDiff item = this.getTransferInfo(position);
        try {
            // The heading takes characters 0–3 and 5–6 of cardNo, so a value shaped like
            // "YYYY-MM…" gives "YYYY年MM月". A null cardNo, or one shorter than seven characters,
            // throws and lands in the catch below.
            final String tmp = item.cardNo.substring(0, 4) + "年" + item.cardNo.substring(5, 7) + "月";
            // The first row always shows its heading because there is no earlier row to compare
            // with.
            if (position == 0) {
                holder.flag.setText(tmp);
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                final BalanceDiff preItem = this.getTransferInfo(position - 1);
                // When the previous record has the same heading, this row continues that month and
                // its title is hidden; a different heading starts a new month group.
                if ((preItem.cardNo.substring(0, 4) + "年" + preItem.cardNo.substring(5, 7) + "月").equals(tmp)) {
                    holder.titleLayout.setVisibility(View.GONE);
                } else {
                    holder.flag.setText(tmp);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (final Exception e) {
            // Any failure while building headings hides the title instead of leaving a recycled
            // row's old month text visible.
            holder.titleLayout.setVisibility(View.GONE);
        }
        // 设置UI。
        holder.transferTime.setText(item.cardNo);
        holder.transferMoney.setText(item.amount);
        holder.transferFrom.setText(item.holder);
        holder.transferTo.setText(item.subject);
        // A value beginning with "-" clears the view. Otherwise the label is set and the value
        // appended, so "100.00" shows as "期初:100.00". Both branches set text, so a recycled row
        // never keeps an earlier value. A null balance throws here, outside the try.
        if (item.balance.startsWith("-")) {
            holder.srcBegin.setText("");
        } else {
            holder.srcBegin.setText("期初:");
            holder.srcBegin.append(item.balance);
        }
        // The source end value uses the same dash rule and comes from getBalanceDiff(), which is
        // called twice.
        if (item.getBalanceDiff().startsWith("-")) {
            holder.srcEnd.setText("");
        } else {
            holder.srcEnd.setText("期末:");
            holder.srcEnd.append(item.getBalanceDiff());
        }
        holder.transferType.setText(item.bankName);
        // The destination begin value uses getAvailableDiff() with the same dash rule.
        if (item.getAvailableDiff().startsWith("-")) {
            holder.destBegin.setText("");
        } else {
            holder.destBegin.setText("期初:");
            holder.destBegin.append(item.getAvailableDiff());
        }
        // The destination end value uses the available field with the same rule.
        if (item.available.startsWith("-")) {
            holder.destEnd.setText("");
        } else {
            holder.destEnd.setText("期末:");
            holder.destEnd.append(item.available);
        }
        // Shows a one-based serial number, so position 0 displays "1".
        holder.background.setText(String.valueOf(position + 1));
        return convertView;
    }

    /**
     * 存储单元。
     */
    static final class ViewHolder {
        /**
         * 月份标题布局。
         */
        LinearLayout titleLayout;
        /**
         * 月份标题。
         */
        TextView flag;
        /**
         * 转账时间。
         */
        TextView transferTime;
        /**
         * 转账金额。
         */
        TextView transferMoney;
        /**
         * 转账来源。
         */
        TextView transferFrom;
        /**
         * 转账目的。
         */
        TextView transferTo;
        /**
         * 转账来源期初。
         */
        TextView srcBegin;
        /**
         * 转账来源期末。
         */
        TextView srcEnd;
        /**
         * 转账类型。
         */
        TextView transferType;
        /**
         * 转账去向期初。
         */
        TextView destBegin;
        /**
         * 转账去向期末。
         */
        TextView destEnd;
        /**
         * 背景序号。
         */
        TextView background;
    }
}
