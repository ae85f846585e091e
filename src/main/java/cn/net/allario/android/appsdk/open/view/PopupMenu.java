/*
 * Popup menu dialog for picking one item, built on BasePopupMenu with the jft_alert_dialog style.
 * It supplies the row layout and fills each row's ViewHolder, while adding, storing and showing
 * items go through the base class. Callers add items, set the selection listener, then call show.
 */
package cn.net.allario.android.appsdk.open.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.input.BasePopupMenu;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;

/**
 * 条目选择弹出菜单
 * <pre>
 * 可以配置图标、文本、说明文本等属性。<br><br>
 *
 * PopupMenu menu = new PopupMenu(getActivity(), "标题");
 * PopupMenuItem item = menu.add(1, "申请费用", true);
 * menu.setOnPopupMenuItemSelectedListener(listener);
 * menu.show();
 * </pre>
 */
public class PopupMenu extends BasePopupMenu {

    public PopupMenu(Context context) {
        // Without a title the base receives an empty string.
        super(context, R.style.jft_alert_dialog, "");
    }

    public PopupMenu(Context context, String title) {
        super(context, R.style.jft_alert_dialog, title);
    }

    @Override
    protected int getViewLayoutId() {
        // Layout the base inflates for each menu row; initViewHolder expects its ids.
        return R.layout.view_common_list_item_menu;
    }

    @Override
    protected void initViewHolder(View view, ViewHolder holder) {
        holder.icon = (ImageView) view.findViewById(R.id.iv_menu_icon);
        holder.title = (TextView) view.findViewById(R.id.tv_menu_title);
        holder.desc = (TextView) view.findViewById(R.id.tv_menu_desc);
        holder.checkMark = (ImageView) view.findViewById(R.id.iv_menu_check);
        holder.divider = (ImageView) view.findViewById(R.id.iv_menu_div);
    }

    /**
     * This and the overrides down to show only call the BasePopupMenu method of the same
     * signature.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public PopupMenuItem getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public PopupMenuItem add(int id, int titleRes, boolean hasDesc) {
        return super.add(id, titleRes, hasDesc);
    }

    @Override
    public PopupMenuItem add(int id, String title, boolean hasDesc) {
        return super.add(id, title, hasDesc);
    }

    @Override
    public PopupMenuItem add(int id, String title, String message, boolean hasDesc) {
        return super.add(id, title, message, hasDesc);
    }

    @Override
    public PopupMenuItem add(int id, String title, boolean hasDesc, Drawable icon) {
        return super.add(id, title, hasDesc, icon);
    }

    @Override
    public PopupMenuItem add(int id, String title, String message, boolean hasDesc, Drawable icon) {
        return super.add(id, title, message, hasDesc, icon);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setOnPopupMenuItemSelectedListener(OnPopupMenuItemClickListener l) {
        // Writes the inherited mListener field, replacing any listener set before.
        mListener = l;
    }

}
