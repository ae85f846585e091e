/*
 * Backs an AdapterView list of stored fee queries (FeeQueryResult) and recycles rows through a
 * view holder kept in each row's tag. Callers set the public fields items, groupMode,
 * deleteVisible and listener and then refresh the list, because getView reads them again on every
 * bind. When groupMode is 1, a header with the item's name marks the start of each run of equal
 * names, so grouping depends on the items already being ordered by name. Clicks on the icon and on
 * the delete image call the same listener with the same arguments.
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
import cn.net.allario.android.result.fee.FeeQueryResult;

import java.util.List;

/**
 * 用户缴费项目适配器
 */
public final class UserFeeAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public static interface ItemActionListener {	// 项目动作监听器
        public void onItemAction(AdapterView<?> container, int position);
    }

    /**
     * A null list makes getCount return 0, so the list never asks for rows and itemAt is not
     * reached through normal use.
     */
    public List<FeeQueryResult> items = null;	// 项目数据
    public ItemActionListener listener;			// 项目动作监听器
    /**
     * Only the value 1 turns headers on; any other value hides them on every row.
     */
    public int groupMode = 0;					// 分组规则（0=不分组，1=按名称分组）
    public boolean deleteVisible = false;		// 是否显示删除按钮

    /**
     * 构造函数
     */
    public UserFeeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserFeeViewHolder holder;

        // A new row is inflated without a parent, which is why the lint warning is suppressed, and
        // its views are cached in a holder set as the tag. Recycled rows take the holder back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_list_item_userfee, null);
            holder = new UserFeeViewHolder();
            holder.userImage = (ImageView) convertView.findViewById(R.id.iv_user);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.iv_delete);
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
            holder = (UserFeeViewHolder) convertView.getTag();
        }

        FeeQueryResult item = itemAt(position);

        // For example, names A, A, B show headers on positions 0 and 2 and hide the header on
        // position 1.
        if (groupMode == 1) {
            if (position == 0) {
                holder.flagText.setText(item.name);
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                if (!item.name.equals(itemAt(position - 1).name)) {
                    holder.flagText.setText(item.name);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                } else {
                    // Setting GONE explicitly matters because a recycled row may still show the
                    // header from its previous item.
                    holder.titleLayout.setVisibility(View.GONE);
                }
            }
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }

        // The top-left text is the item's code, with the description appended only under the
        // condition below.
        String topLeftText = item.code;		// 顶行左
        // The description is added only when the request has a non-empty sub code.
        if (StringUtils.isNotEmpty(item.request.feeSubCode)) {
            topLeftText += " " + item.desc;
        }

        holder.topLeftText.setText(topLeftText);

        String topRightText = item.request.token;		// 顶行右
        // The token is the "yyyy-MM-dd HH:mm:ss" time the item was stored. For example,
        // "2024-05-06 ..." becomes "2024年05月06日加入". A null value, or one shorter than 10
        // characters, shows nothing.
        if (topRightText == null || topRightText.length() < 10) {
            topRightText = "";
        } else {
            topRightText = topRightText.substring(0, 4) + "年"
                    + topRightText.substring(5, 7) + "月"
                    + topRightText.substring(8, 10) + "日加入";
        }

        holder.topRightText.setText(topRightText);

        // The middle line is the user id, followed by formatUserName() for every product except
        // oil cards.
        String middleText = item.request.userId;	// 中行
        if (item.product != FeeType.FEE_OILCARD) {
            middleText = middleText + item.request.formatUserName();
        }
        holder.middleText.setText(middleText);

        // An empty string is set whenever there is no address, so a recycled row never keeps an
        // old address.
        if (item.product != FeeType.FEE_OILCARD) {
            if (StringUtils.isNotEmpty(item.request.addr)) {
                holder.bottomLeftText.setText(item.request.addr);	// 底行左
            } else {
                holder.bottomLeftText.setText("");
            }
        } else {
            // For oil cards, phone is appended as "|phone" only when inputUserName is present. For
            // example, "A" and "B" give "A|B", but phone alone shows nothing.
            String bottomLeftText = "";
            if (StringUtils.isNotEmpty(item.request.inputUserName)) {
                bottomLeftText = item.request.inputUserName;
                if (StringUtils.isNotEmpty(item.request.phone)) {
                    bottomLeftText += "|" + item.request.phone;
                }
            }
            holder.bottomLeftText.setText(bottomLeftText);
        }

        // Cleared on every bind so recycled rows never carry stale text.
        holder.bottomRightText.setText("");					// 底行右
        // Shows a one-based index, so position 0 displays "1".
        holder.backgroundText.setText(String.valueOf(position + 1));

        // The icon is chosen by mapping the request's feeId to a FeeType and that type to a
        // drawable.
        int iconRes = FeeType.getIconRes(FeeType.fromCode(item.request.feeId)); // 图标
        holder.userImage.setImageResource(iconRes);

        // This is shown or hidden on every bind, so changing deleteVisible takes effect after the
        // next refresh.
        if (deleteVisible) {
            holder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImage.setVisibility(View.GONE);
        }

        // The cast requires the adapter to be attached to an AdapterView such as ListView. Any
        // other parent fails with ClassCastException.
        final AdapterView<?> parentView = (AdapterView<?>) parent;
        // A new handler is set on each bind, replacing the recycled row's old one, so it always
        // reports this row's current position. A null listener makes the click do nothing.
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(parentView, position);
                }
            }
        });

        // Calls the listener exactly as the icon handler does, with no argument that tells a
        // delete tap apart from an icon tap.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(parentView, position);
                }
            }
        });

        return convertView;
    }

    /**
     * 获取指定位置的项目
     */
    private FeeQueryResult itemAt(int position) {
        // Does no range or null check, so errors from items.get pass straight to the caller.
        return items.get(position);
    }

    /**
     * ViewHolder
     */
    private static final class UserFeeViewHolder {
        ImageView userImage;		// 用户主图
        ImageView deleteImage;		// 删除图标
        TextView topLeftText;		// 顶行左
        TextView topRightText;		// 顶行右（加入时间）
        TextView middleText;		// 中行
        TextView bottomLeftText;	// 底行左
        TextView bottomRightText;	// 底行右
        TextView backgroundText;	// 序号
        LinearLayout titleLayout;	// 标题容器
        TextView flagText;			// 标题标注
    }
}
