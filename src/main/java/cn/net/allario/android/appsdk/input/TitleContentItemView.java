/*
 * Holds a title/content row with a title text, a content text, an alternative editable content
 * field, dividers, a spacer and a selector arrow, filled by the subclass's initView(). Every
 * constructor chains to setView, which calls initView and then sets both texts; the overloads add
 * right alignment of the content or a fixed title width, hide dividers, and add a 10dp spacer.
 * Column 1 means the title and column 2 the content. showArrow switches the background and click
 * listener together, and showEditText switches which content view is visible.
 */
package cn.net.allario.android.appsdk.input;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.android.appsdk.open.view.EditFormatText;

public abstract class TitleContentItemView {
    protected View vSpace, vDivTop, vDivBottom, vSelector;
    protected TextView tvTitle, tvContent;
    protected EditFormatText etContent;
    protected LinearLayout lytItem;
    protected LinearLayout viewGroup;
    protected Context context;

    public TitleContentItemView(Context context) {
        this.context = context;
        // Every constructor reaches setView, so initView runs before subclass field initializers
        // and must assign the views used here.
        setView("", "");
    }

    public TitleContentItemView(Context context, String title, String content) {
        this.context = context;
        setView(title, content);
    }

    public TitleContentItemView(Context context, String title, String content, boolean showTopDiv, boolean showBottomDiv) {
        this(context, title, content);
        // Only this overload right-aligns the content; the titleWidth overloads keep the layout's
        // own gravity.
        tvContent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        if (!showTopDiv)
            vDivTop.setVisibility(View.GONE);
        if (!showBottomDiv)
            vDivBottom.setVisibility(View.GONE);
    }

    public TitleContentItemView(Context context, String title, String content, int titleWidth, boolean showTopDiv, boolean showBottomDiv) {
        this(context, title, content);
        // titleWidth is passed as raw pixels, unlike setColWidth, which converts from dp.
        tvTitle.setWidth(titleWidth);

        if (!showTopDiv)
            vDivTop.setVisibility(View.GONE);
        if (!showBottomDiv)
            vDivBottom.setVisibility(View.GONE);
    }

    public TitleContentItemView(Context context, String title, String content, boolean showTopDiv, boolean showBottomDiv, boolean showSpace) {
        this(context, title, content, showTopDiv, showBottomDiv);
        // When shown, the spacer gets a fixed 10dp minimum height.
        setSpace(showSpace, 10);
    }

    public TitleContentItemView(Context context, String title, String content, int titleWidth, boolean showTopDiv, boolean showBottomDiv, boolean showSpace) {
        this(context, title, content, titleWidth, showTopDiv, showBottomDiv);
        setSpace(showSpace, 10);
    }

    private void setView(String title, String content) {
        initView();
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    protected abstract void initView();

    /**
     * @param isShow 是否显示间隔区块
     */
    protected void setSpace(boolean isShow, int heightDp) {
        if (isShow) {
            vSpace.setVisibility(View.VISIBLE);
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    heightDp, context.getResources().getDisplayMetrics());
            vSpace.setMinimumHeight((int) px);
        } else
            vSpace.setVisibility(View.GONE);
    }


    /**
     * @param column  1:左侧文字区；2：右侧文字区
     * @param gravity 对齐方式
     */
    protected void setColGravity(int column, int gravity) {
        switch (column) {
            case 1:
                tvTitle.setGravity(gravity);
                break;
            case 2:
                tvContent.setGravity(gravity);
                break;
        }
    }

    /**
     * 设置某一列的宽度
     *
     * @param column     1:左侧文字区；2：右侧文字区
     * @param widthPixel 宽度DP
     */
    protected void setColWidth(int column, int widthPixel) {
        // The value is treated as dp despite the parameter name, for example 100 at density 3.0
        // becomes 300px, then it is truncated.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                widthPixel, context.getResources().getDisplayMetrics());
        switch (column) {
            case 1:
                tvTitle.setWidth((int) px);
                break;
            case 2:
                tvContent.setWidth((int) px);
                break;
        }
    }

    /**
     * @param column     1:左侧文字区；2：右侧文字区
     * @param txtSizeSp 单位是sp
     */
    protected void setTextSize(int column, int txtSizeSp) {
        switch (column) {
            case 1:
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeSp);
                break;
            case 2:
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeSp);
                break;
        }
    }

    /**
     * 修改右侧文字内容
     */
    protected void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * 修改左侧文字内容
     */
    protected void setTitle(String title) {
        tvTitle.setText(title);
    }

    protected void setLineColor(int color) {
        vDivTop.setBackgroundColor(color);
        vDivBottom.setBackgroundColor(color);
    }

    protected void setBackgroundColor(int color) {
        lytItem.setBackgroundColor(color);
    }


    protected abstract int getNormalBg();

    protected abstract int getPressedBg();

    protected void showArrow(boolean hasArrow, View.OnClickListener l) {
        // The arrow selects the subclass's pressed background and its absence the normal one; the
        // listener is set either way.
        if (hasArrow) {
            vSelector.setVisibility(View.VISIBLE);
            lytItem.setBackgroundResource(getPressedBg());
        } else {
            vSelector.setVisibility(View.GONE);
            lytItem.setBackgroundResource(getNormalBg());
        }
        lytItem.setOnClickListener(l);
    }

    protected void showEditText(boolean hasEditText) {
        // Only visibility changes; text is not copied between tvContent and etContent.
        if (hasEditText) {
            tvContent.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            etContent.setVisibility(View.GONE);
        }
    }

    protected void setMinHeight(int heightDp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics());
        lytItem.setMinimumHeight((int) px);
    }

    protected LinearLayout getViewGroup() {
        return viewGroup;
    }
}
