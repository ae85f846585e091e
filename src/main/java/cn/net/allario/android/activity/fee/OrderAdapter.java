/*
 * Binds a list of FeeOrder records to order rows in a list view. Each row shows the fee code, the
 * query time, the user, an address or oil-card contact, and the payment status. getView recycles
 * rows through a ViewHolder stored as the view tag. It puts a year-month header above a row
 * whenever that row's month differs from the row before, so consecutive rows of one month share
 * one header. The delete_mode flag is read on every bind, so changing it shows only after the rows
 * are bound again.
 */
package cn.net.allario.android.activity.fee;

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
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.fee.model.FeeOrder;
import cn.net.allario.android.result.fee.FeeQueryResult;

import java.util.List;

public final class OrderAdapter extends BaseAdapter {

    /**
     * Delegates to getOrderAt, so a position outside the list throws from List.get instead of
     * returning null.
     */
    @Override
    public final Object getItem(int position) {
        return getOrderAt(position);
    }

    public interface OrderItemListener {

    }

    private LayoutInflater inflater;
    /**
     * Stays null until orders are supplied; getCount reports zero for null, so no rows are
     * requested from getView.
     */
    private List<FeeOrder> items = null;
    /**
     * Read on each getView call, so toggling it takes effect only once rows are rebound, for
     * example through notifyDataSetChanged.
     */
    public boolean delete_mode = false;

    public OrderItemListener listener;

    public OrderAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    private FeeOrder getOrderAt(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when orders are added or removed.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; one is
     * created per inflated row and stored as that row's tag.
     */
    private static final class ViewHolder {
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
    }

    @SuppressLint("InflateParams")
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;


        if (convertView == null) {
            // Inflating with a null parent is what the InflateParams suppression covers; the
            // root's layout attributes are not resolved against the list.
            convertView = this.inflater.inflate(R.layout.view_list_item_order, null);
            holder = new ViewHolder();

            holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_user);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);

            holder.topLeftText = (TextView) convertView.findViewById(R.id.tv_top_left);
            holder.topRightText = (TextView) convertView.findViewById(R.id.tv_top_right);

            holder.middleText = (TextView) convertView.findViewById(R.id.tv_middle);

            holder.bottomLeftText = (TextView) convertView.findViewById(R.id.tv_bottom_left);
            holder.bottomRightText = (TextView) convertView.findViewById(R.id.tv_bottom_right);

            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.lyt_title);
            holder.flagText = (TextView) convertView.findViewById(R.id.tv_flag);

            holder.backgroundText = (TextView) convertView.findViewById(R.id.tv_background);

            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated here, so the cast holds
            // for rows made by this adapter.
            holder = (ViewHolder) convertView.getTag();
        }

        FeeOrder order = getOrderAt(position);

        // Characters 0-3 of queryTime are taken as the year and 5-6 as the month, skipping index 4
        // as a separator; both rows use the same format, so only year and month are compared.
        try {
            String flag = order.queryTime.substring(0, 4) + "年" + order.queryTime.substring(5, 7) + "月";
            // The first row always gets a header. Later rows get one only when their year-month
            // differs from the previous row's, so two consecutive orders of the same month show a
            // single header on the first.
            if (position == 0) {
                holder.flagText.setText(flag);
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                FeeOrder prevOrder = getOrderAt(position - 1);
                String prevFlag = prevOrder.queryTime.substring(0, 4) + "年" + prevOrder.queryTime.substring(5, 7) + "月";
                if (prevFlag.equals(flag)) {
                    holder.titleLayout.setVisibility(View.GONE);
                } else {
                    holder.flagText.setText(flag);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            holder.titleLayout.setVisibility(View.GONE);
        }

        FeeQueryResult queryResult = new FeeQueryResult(order.target);
        String top_left = queryResult.code;
        // The description is appended only when the target has a sub code, giving "code desc";
        // otherwise the code stands alone.
        if (StringUtils.isNotEmpty(order.target.feeSubCode)) {
            top_left += " " + queryResult.desc;
        }
        // top left
        holder.topLeftText.setText(top_left);
        // top right
        try {
            // Drops the first five characters, the year and its separator, and keeps the month
            // onward; a shorter or null queryTime blanks the field.
            holder.topRightText.setText(order.queryTime.substring(5));
        } catch (Exception e) {
            holder.topRightText.setText("");
        }

        // middle text
        if (StringUtils.isEmpty(order.target.userName)) {
            holder.middleText.setText(order.target.userId);
        } else {
            holder.middleText.setText(order.target.userId + "(" + order.target.userName + ")");
        }

        // bottom left
        if (queryResult.product != FeeType.FEE_OILCARD) {
            if (StringUtils.isNotEmpty(queryResult.request.addr)) {
                holder.bottomLeftText.setText(queryResult.request.addr);
            } else {
                holder.bottomLeftText.setText("");
            }
        } else {
            String text = "";
            if (StringUtils.isNotEmpty(queryResult.request.inputUserName)) {
                text = queryResult.request.inputUserName;
                if (StringUtils.isNotEmpty(queryResult.request.phone)) {
                    text += "|" + queryResult.request.phone;
                }
            }
            holder.bottomLeftText.setText(text);
        }


        // bottom right
        switch (order.payStatus) {
            case "ok":
                holder.bottomRightText.setText("支付成功");
                break;
            case "fail":
                holder.bottomRightText.setText("支付失败");
                break;
            case "":
            default:
                holder.bottomRightText.setText("");
                break;
        }

        // Shows a one-based row number, so position 0 shows 1.
        holder.backgroundText.setText(String.valueOf(position + 1));
        // The icon is chosen from the fee type resolved by the target's fee id.
        holder.userIcon.setImageResource(FeeType.getIconRes(FeeType.fromCode(order.target.feeId)));

        if (this.delete_mode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);

        }

        final AdapterView<?> p = (AdapterView<?>) parent;

        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }
}
