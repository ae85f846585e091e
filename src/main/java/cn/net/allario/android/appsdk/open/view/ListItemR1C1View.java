/*
 * Single-column list row built on TextItemView. initView inflates the r1c1 layout and binds its
 * row container, text view, top and bottom dividers and spacer into the parent's fields. The
 * parent's content, divider, font, size, gravity and colour setters then act on those fields.
 * Constructors pass content and divider or multi-line flags straight to the parent, and the
 * remaining overrides only call the parent.
 */
package cn.net.allario.android.appsdk.open.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.input.TextItemView;

public class ListItemR1C1View extends TextItemView {
    @Override
    protected void initView() {
        // Inflating with a null root means the layout's root layout_* attributes are not applied,
        // so sizing comes from whatever container the row is later added to.
        viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.view_common_list_item_r1c1, null);

        lytItem = (LinearLayout) viewGroup.findViewById(R.id.list_item_lyt);

        // Each id must exist in view_common_list_item_r1c1; otherwise the field is null and later
        // setters that use it fail.
        tvContent = (TextView) viewGroup.findViewById(R.id.tv_context);
        ivDivTop = viewGroup.findViewById(R.id.list_item_div_top);
        ivDivBottom = viewGroup.findViewById(R.id.list_item_div_bottom);

        ivSpace = viewGroup.findViewById(R.id.list_item_space);
    }

    public ListItemR1C1View(Context context, String content) {
        super(context, content);
    }

    public ListItemR1C1View(Context context, String content, boolean divTop, boolean divBottom) {
        super(context, content, divTop, divBottom);
    }

    public ListItemR1C1View(Context context, String content, boolean divTop, boolean divBottom, boolean multiLine) {
        super(context, content, divTop, divBottom, multiLine);
    }

    @Override
    public void setSpace(boolean show) {
        super.setSpace(show);
    }

    @Override
    public void setSpace(boolean show, int spaceColor) {
        super.setSpace(show, spaceColor);
    }

    @Override
    public void setFontStyle(int fontStyle) {
        super.setFontStyle(fontStyle);
    }

    @Override
    public void setTextSize(int textSize) {
        super.setTextSize(textSize);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
    }

    @Override
    public void setDivColor(int divColor) {
        super.setDivColor(divColor);
    }

    @Override
    public void setMinHeight(int height) {
        super.setMinHeight(height);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public LinearLayout getViewGroup() {
        return super.getViewGroup();
    }
}
