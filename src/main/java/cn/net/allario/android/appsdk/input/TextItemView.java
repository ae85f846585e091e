/*
 * Holds a content text item with optional top and bottom dividers and a spacer block, without
 * being a View itself; a subclass creates the views in initView() and exposes the container
 * through viewGroup. The constructors chain: the base one calls initView and sets the content, the
 * next hides the dividers that are not wanted, and the last applies the spacer setting.
 */
package cn.net.allario.android.appsdk.input;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 只含有内容文本，可以作为分割区域中的文字显示
 */
public abstract class TextItemView {
    protected View ivSpace, ivDivTop, ivDivBottom;
    protected TextView tvContent;
    protected LinearLayout lytItem;
    protected LinearLayout viewGroup;
    protected Context context;

    public TextItemView(Context context,String content) {
        this.context = context;
        // initView runs from this constructor, before subclass field initializers, and must assign
        // tvContent, the dividers, ivSpace and lytItem.
        setView(content);
    }

    public TextItemView(Context context,String content, boolean showTopDiv, boolean showBottomDiv) {
        this(context,content);
        if(!showTopDiv)
            ivDivTop.setVisibility(View.GONE);
        if(!showBottomDiv)
            ivDivBottom.setVisibility(View.GONE);
    }

    public TextItemView(Context context,String content, boolean showTopDiv, boolean showBottomDiv, boolean showSpace) {
        this(context,content,showTopDiv,showBottomDiv);
        setSpace(showSpace);
    }

    private void setView(String content) {
        initView();
        tvContent.setText(content);
    }

    protected abstract void initView();

    /**
     * @param isShow 是否显示间隔区块
     */
    protected void setSpace(boolean isShow) {
        if(isShow)
            ivSpace.setVisibility(View.VISIBLE);
        else
            ivSpace.setVisibility(View.GONE);
    }

    /**
     * 设置高度
     */
    protected void setSpace(boolean isShow,int heightDp) {
        // The height sets only a minimum, so content can still make the spacer taller; hiding
        // leaves any earlier minimum in place.
        if(isShow) {
            ivSpace.setVisibility(View.VISIBLE);
            float px= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    heightDp,context.getResources().getDisplayMetrics());
            ivSpace.setMinimumHeight((int)px);
        }
        else
            ivSpace.setVisibility(View.GONE);
    }

    /**
     * @param fontStyle 文本的字体样式，示例值：Typeface.BOLD
     */
    protected void setFontStyle(int fontStyle) {
        tvContent.setTypeface(Typeface.defaultFromStyle(fontStyle));
    }

    protected void setTextSize(int txtSizeSp) {
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeSp);
    }

    /**
     * @param gravity 文本的对齐方式，示例值：Gravity.LEFT
     */
    protected void setGravity(int gravity){
        tvContent.setGravity(gravity);
    }

    protected void setDivColor(int color){
        ivDivTop.setBackgroundColor(color);
        ivDivBottom.setBackgroundColor(color);
    }

    protected void setMinHeight(int heightDp) {
        // Converts dp to pixels and truncates, for example 48dp at density 2.0 gives 96px, and
        // sets only a minimum height.
        float px= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,context.getResources().getDisplayMetrics());
        lytItem.setMinimumHeight((int)px);
    }
    protected void setBackgroundColor(int color){
        lytItem.setBackgroundColor(color);
    }

    protected LinearLayout getViewGroup() {
        return viewGroup;
    }
}
