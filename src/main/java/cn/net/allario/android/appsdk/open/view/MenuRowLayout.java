/*
 * Row view with a text and an icon on each side, built on IconTextRowView. initView inflates the
 * row layout and binds the row container, both TextViews and both ImageViews into the inherited
 * fields. The left and right setters and getters map each side onto the base class's indexed
 * calls. Row clicks reach onMenuRowClick, which passes them to an optional OnMenuRowClickListener
 * set through setMenuRowClickListener.
 */
package cn.net.allario.android.appsdk.open.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.input.IconTextRowView;
import cn.net.allario.android.appsdk.open.iface.OnMenuRowClickListener;

/**
 * 行处理布局操作
 * <pre>
 * 具备左右文本、左右图标，显示与否、字体颜色、字体大小等设置
 * </pre>
 */
public class MenuRowLayout extends IconTextRowView {

    @Override
    protected void initView() {
        // Inflating with a null root means the layout_ attributes on the XML's root element are
        // ignored, and addView then gives the inflated LinearLayout default layout params for this
        // view.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_common_layout_menu_row, null);
        addView(layout);

        // In the layout editor preview the lookups are skipped, so lytRow, tvLeft, tvRight, ivLeft
        // and ivRight are not assigned here.
        if (!isInEditMode()) {
            lytRow = (LinearLayout) layout.findViewById(R.id.lyt_row);
            tvLeft = (TextView) layout.findViewById(R.id.tv_row_left);
            tvRight = (TextView) layout.findViewById(R.id.tv_row_right);
            ivLeft = (ImageView) layout.findViewById(R.id.iv_row_left);
            ivRight = (ImageView) layout.findViewById(R.id.iv_row_right);
        }
    }

    @Override
    protected int getEnableTextColor() {
        // Resolved from resources on every call rather than cached.
        return getResources().getColor(R.color.black_text);
    }

    @Override
    protected int getDisableTextColor() {
        return getResources().getColor(R.color.hint_bg);
    }

    /**
     * Stays null until setMenuRowClickListener is called, and may be set back to null.
     */
    private OnMenuRowClickListener mRowClickListener;

    @Override
    protected void onMenuRowClick(View view) {
        // With no listener the click is dropped without any effect.
        if (mRowClickListener != null) {
            mRowClickListener.onRowClick(view);
        }
    }


    public MenuRowLayout(Context context) {
        super(context);
    }

    public MenuRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuRowClickListener(OnMenuRowClickListener listener) {
        mRowClickListener = listener;
    }

    // 1 为左侧，2 为右侧
    public void setRightText(String msg) {
        super.setText(2, msg);
    }

    public void setLeftText(String msg) {
        super.setText(1, msg);
    }

    /**
     * This and the other one-line overrides below only call the same IconTextRowView method and
     * add no behavior of their own.
     */
    @Override
    public void setSimpleFormat(String msgLeft, String msgRight, boolean isWrap) {
        super.setSimpleFormat(msgLeft, msgRight, isWrap);
    }

    @Override
    public void setContent(String text, boolean isSingleLine, boolean isLeftAlign, String pattern) {
        super.setContent(text, isSingleLine, isLeftAlign, pattern);
    }

    @Override
    public void setFormatWithImage(int resourceId, String text, String pattern, boolean isLocalImage) {
        super.setFormatWithImage(resourceId, text, pattern, isLocalImage);
    }

    /**
     * Returns the TextView at index 1 itself, not its string, so callers can change that view
     * directly.
     */
    public TextView getLeftText() {
        return super.getText(1);
    }

    public TextView getRightText() {
        return super.getText(2);
    }

    public void setLeftTextColor(int textColor) {
        super.setTextColor(1, textColor);
    }

    public void setRightTextColor(int textColor) {
        super.setTextColor(2, textColor);
    }

    /**
     * Applies color, then size, then gravity, each to index 1; setRightTextOption does the same
     * for index 2.
     */
    public void setLeftTextOption(int textColor, int size, int gravity) {
        super.setTextColor(1, textColor);
        super.setTextSize(1, size);
        super.setColGravity(1, gravity);
    }

    public void setRightTextOption(int textColor, int size, int gravity) {
        super.setTextColor(2, textColor);
        super.setTextSize(2, size);
        super.setColGravity(2, gravity);
    }

    @Override
    public void setImageLeftVisibility(int status) {
        super.setImageLeftVisibility(status);
    }

    @Override
    public void setImageRightVisibility(int status) {
        super.setImageRightVisibility(status);
    }

    public void setLeftImage(int resourceId) {
        super.setImage(1, resourceId);
    }

    public void setRightImage(int resourceId) {
        super.setImage(2, resourceId);
    }

    @Override
    public void setRowHeight(int height) {
        super.setRowHeight(height);
    }
}
