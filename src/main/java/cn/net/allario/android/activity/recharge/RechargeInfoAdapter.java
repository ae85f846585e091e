package cn.net.allario.android.activity.recharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.activity.R;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.model.session.BankCardInfo;

import java.util.ArrayList;

/**
 * Title: class RechargeInfoAdapter
 * Decription: Adapter for recharge info view
 */
public final class RechargeInfoAdapter extends BaseAdapter {

    /**
     * records for recharge info
     */
    ArrayList<BankCardInfo> records = null;
    /**
     * inflater for list items
     */
    private LayoutInflater inflater;

    /**
     * @param context context used to inflate list items
     */
    public RechargeInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null record list counts as empty. The list is assigned from within the package and never
     * copied here.
     */
    @Override
    public final int getCount() {
        // number of records
        return records == null ? 0 : records.size();
    }

    @Override
    public final Object getItem(int position) {
        // record at the position
        return getRecord(position);
    }

    /**
     * Returns the record at the given position.
     *
     * @param position list position
     * @return the record
     */
    private BankCardInfo getRecord(int position) {
        // Throws for a position outside the list. getView only asks for positions below getCount()
        // and their predecessors.
        return records.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when records is replaced or
        // reordered.
        return position;
    }

    /**
     * Inflating with a null parent drops the item root's layout params; the annotation silences
     * the lint warning about that.
     */
    @SuppressLint("InflateParams")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // inflate value from list item view id
            convertView = inflater.inflate(R.layout.view_list_item_recharge_info, null);
            holder = new ViewHolder();
            // time view for recharge
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_recharge_time);
            // money view for recharge
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_recharge_money);
            // from view for recharge
            holder.fromText = (TextView) convertView.findViewById(R.id.tv_recharge_from);
            // to view for recharge
            holder.toText = (TextView) convertView.findViewById(R.id.tv_recharge_to);
            // result view for recharge
            holder.resultText = (TextView) convertView.findViewById(R.id.tv_recharge_result);
            // source path view
            holder.srcPathText = (TextView) convertView.findViewById(R.id.tv_recharge_src_path);
            // recharge type
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_recharge_type);
            // start money
            holder.destBeginText = (TextView) convertView.findViewById(R.id.tv_recharge_dest_begin);
            // end money
            holder.destEndText = (TextView) convertView.findViewById(R.id.tv_recharge_dest_end);
            // row number view
            holder.backgroundText = (TextView) convertView.findViewById(R.id.tv_background);
            // title view
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.lyt_title);
            // text flag
            holder.flagText = (TextView) convertView.findViewById(R.id.tv_flag);
            // The holder is stored on the row so that recycled rows skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // get record by position
        BankCardInfo record = getRecord(position);
        // The month title uses characters 0–3 of the time (cardNo) as the year and 5–6 as the month,
        // so a time starting "YYYY-MM" gives "YYYY年MM月". A null or shorter time throws and is
        // caught below.
        try {
            // month title of the record
            String currentMonthText = record.cardNo.substring(0, 4) + "年" + record.cardNo.substring(5, 7) + "月";
            // Rows get a month header only where the month differs from the previous row, so
            // records must be ordered for same-month rows to share one header.
            if (position == 0) {
                // first item always shows the month title
                holder.flagText.setText(currentMonthText);
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                // month title of the previous record
                BankCardInfo lastRecord = getRecord(position - 1);
                String lastMonthText = lastRecord.cardNo.substring(0, 4) + "年" + lastRecord.cardNo.substring(5, 7) + "月";
                if (!lastMonthText.equals(currentMonthText)) {
                    holder.flagText.setText(currentMonthText);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                } else {
                    // Set explicitly because a recycled row may still show a header from the
                    // position it held before.
                    holder.titleLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // A bad time on this record or the previous one hides the header instead of failing
            // the whole row.
            holder.titleLayout.setVisibility(View.GONE);
        }
        // time for  recharge
        holder.timeText.setText(record.cardNo);
        // recharge money
        holder.moneyText.setText(record.branchName);
        holder.fromText.setText(record.holderName);
        holder.toText.setText(record.idNo);
        // source path
        holder.srcPathText.setText(record.province);
        holder.typeText.setText(record.bankName);
        // destination begin for recharge
        holder.destBeginText.setText(StringUtils.isEmpty(record.cardType) ? "" : (record.cardType.startsWith("-") ? "" : "期初:" + record.cardType));
        // destination end for recharge
        holder.destEndText.setText(StringUtils.isEmpty(record.mobile) ? "" : (record.mobile.startsWith("-") ? "" : "期末:" + record.mobile));
        // recharge result
        holder.resultText.setText(record.city);
        // row number
        holder.backgroundText.setText(String.valueOf(position + 1));
        return convertView;
    }

    // holder view
    static final class ViewHolder {
        /**
         * recharge time
         */
        TextView timeText;
        /**
         * money for recharge
         */
        TextView moneyText;
        /**
         * recharge source
         */
        TextView fromText;
        /**
         * recharge destination
         */
        TextView toText;
        /**
         * recharge result
         */
        TextView resultText;
        /**
         * destination begin for recharge
         */
        TextView destBeginText;
        /**
         * source path
         */
        TextView srcPathText;
        /**
         * destination end for recharge
         */
        TextView destEndText;
        /**
         * recharge type
         */
        TextView typeText;
        /**
         * row number
         */
        TextView backgroundText;
        /**
         * month title layout
         */
        LinearLayout titleLayout;
        /**
         * month title text
         */
        TextView flagText;
    }
}
