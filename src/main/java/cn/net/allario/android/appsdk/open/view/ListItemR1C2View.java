/*
 * Two-column list row built on TitleContentItemView. initView inflates the r1c2 layout and binds
 * the title, a content TextView, an EditFormatText alternative for the content, a selector view,
 * dividers and a spacer into the parent's fields. Constructors forward titles, contents, text size
 * and divider or multi-line flags to the parent. setColGravity, showArrow, showEditText and the
 * other overrides only call the parent. The two background hooks at the end return a drawable
 * resource for the pressed background and a colour resource for the normal one.
 */
package cn.net.allario.android.appsdk.open.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.input.TitleContentItemView;

public class ListItemR1C2View extends TitleContentItemView {
    @Override
    protected void initView() {
        // With a null root, the layout's root layout_* attributes are dropped until the row is
        // added to a container.
        viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.view_common_list_item_r1c2, null);

        lytItem = (LinearLayout) viewGroup.findViewById(R.id.list_item_lyt);

        tvTitle = (TextView) viewGroup.findViewById(R.id.list_item_title);
        tvContent = (TextView) viewGroup
                .findViewById(R.id.list_item_content_tv);
        // The view with id list_item_content_et must be an EditFormatText in the layout, or this
        // cast throws ClassCastException.
        etContent = (EditFormatText) viewGroup
                .findViewById(R.id.list_item_content_et);
        // Found as a plain View, so any view type with this id works.
        vSelector = viewGroup.findViewById(R.id.v_selector);
        vDivTop = viewGroup.findViewById(R.id.list_item_div_top);
        vDivBottom = viewGroup.findViewById(R.id.list_item_div_bottom);

        vSpace = viewGroup.findViewById(R.id.list_item_space);
    }

    public ListItemR1C2View(Context context) {
        super(context);
    }

    public ListItemR1C2View(Context context, String leftContent,
                            String rightContent) {
        super(context, leftContent, rightContent);
    }

    public ListItemR1C2View(Context context, String leftContent,
                            String rightContent, boolean divTop, boolean divBottom) {
        super(context, leftContent, rightContent, divTop, divBottom);
    }

    public ListItemR1C2View(Context context, String leftContent,
                            String rightContent, int textSzie, boolean divTop, final boolean divBottom) {
        super(context, leftContent, rightContent, textSzie, divTop, divBottom);
    }

    public ListItemR1C2View(Context context, String leftContent,
                            String rightContent, boolean divTop, boolean divBottom, boolean multiLine) {
        super(context, leftContent, rightContent, divTop, divBottom, multiLine);
    }

    public ListItemR1C2View(Context context, String leftContent,
                            String rightContent, int textSzie, boolean divTop, boolean divBottom, boolean multiLine) {
        super(context, leftContent, rightContent, textSzie, divTop, divBottom, multiLine);
    }

    @Override
    public void setSpace(boolean show, int spaceColor) {
        super.setSpace(show, spaceColor);
    }

    @Override
    public void setColGravity(int col, int gravity) {
        super.setColGravity(col, gravity);
    }

    @Override
    public void setColWidth(int col, int width) {
        super.setColWidth(col, width);
    }

    @Override
    public void setTextSize(int col, int textSize) {
        super.setTextSize(col, textSize);
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setLineColor(int lineColor) {
        super.setLineColor(lineColor);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void showArrow(boolean showArrow, View.OnClickListener listener) {
        super.showArrow(showArrow, listener);
    }

    @Override
    public void showEditText(boolean showEdit) {
        super.showEditText(showEdit);
    }

    @Override
    public void setMinHeight(int height) {
        super.setMinHeight(height);
    }

    @Override
    public LinearLayout getViewGroup() {
        return super.getViewGroup();
    }

    @Override
    protected int getPressedBg() {
        // This is a drawable resource id, while getNormalBg returns a colour resource id, so the
        // two hooks return different resource types.
        return R.drawable.hbar_click_action;
    }
    @Override
    protected int getNormalBg() {
        return R.color.white;
    }
}
