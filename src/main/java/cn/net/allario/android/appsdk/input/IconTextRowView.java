/*
 * Lays out a row with a left icon, left text, right text and right icon; a subclass creates and
 * assigns these views in initView(), which the constructor calls before wiring the row click.
 * Column 1 means the left text and column 2 the right; setters ignore other column numbers. The
 * row click reaches onMenuRowClick only while the right icon is visible, so the right icon's
 * visibility also decides whether the row responds.
 */
package cn.net.allario.android.appsdk.input;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.allario.android.appsdk.util.CommonUtils;

public abstract class IconTextRowView extends LinearLayout {
    protected ImageView ivLeft, ivRight;
    protected TextView tvLeft, tvRight;
    protected LinearLayout lytRow;
    protected Context mContext;

    public IconTextRowView(Context context) {
        this(context, null);
    }

    public IconTextRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // initView runs from this constructor, before subclass field initializers; it must assign
        // the views, since the methods below dereference them without checks, while a null lytRow
        // just skips the click wiring.
        initView();
        if (lytRow != null) {
            lytRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visibility is checked at click time, so later calls to
                    // setImageRightVisibility or the format setters enable or disable the row.
                    if (ivRight.getVisibility() == View.VISIBLE)
                        onMenuRowClick(v);
                }
            });
        }
    }

    protected abstract int getEnableTextColor();

    protected abstract int getDisableTextColor();

    protected abstract void onMenuRowClick(View v);

    protected abstract void initView();


    protected void setText(int column, String text) {
        switch (column) {
            case 1:
                tvLeft.setText(text);
                break;
            case 2:
                tvRight.setText(text);
                break;
        }
    }

    /**
     * Hides the left icon; isEnable shows the right icon and so makes the row clickable.
     */
    public void setSimpleFormat(String left, String right, boolean isEnable) {
        ivLeft.setVisibility(View.GONE);

        tvLeft.setText(left);
        tvRight.setText(right);

        if (isEnable)
            ivRight.setVisibility(View.VISIBLE);
        else
            ivRight.setVisibility(View.GONE);
    }

    /**
     * An error replaces the text only when CommonUtils.isEmpty(text) holds, and it is always drawn
     * in the disabled color; for example, empty text with error "none" shows "none" greyed out.
     * The right icon follows showArrow alone.
     */
    public void setContent(String text, boolean enabled, boolean showArrow, String error) {
        if (error != null && CommonUtils.isEmpty(text)) {
            text = error;
            enabled = false;
        }
        if (enabled) setTextColor(2, getEnableTextColor());
        else setTextColor(2, getDisableTextColor());

        setText(2, text);

        if (showArrow)
            setImageRightVisibility(View.VISIBLE);
        else
            setImageRightVisibility(View.GONE);
    }

    public void setFormatWithImage(int resImg, String left, String right, boolean isEnable) {
        ivLeft.setImageResource(resImg);
        ivLeft.setVisibility(View.VISIBLE);

        tvLeft.setText(left);
        tvRight.setText(right);

        if (isEnable)
            ivRight.setVisibility(View.VISIBLE);
        else
            ivRight.setVisibility(View.GONE);
    }

    /**
     * Any column other than 1 returns the right text.
     */
    protected TextView getText(int column) {
        return column == 1 ? tvLeft : tvRight;
    }

    protected void setTextColor(int column, int color) {
        switch (column) {
            case 1:
                tvLeft.setTextColor(color);
                break;
            case 2:
                tvRight.setTextColor(color);
                break;
        }
    }

    protected void setTextSize(int column, int txtSizeSp) {
        switch (column) {
            case 1:
                tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeSp);
                break;
            case 2:
                tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeSp);
                break;
        }
    }

    public void setColGravity(int column, int gravity) {
        switch (column) {
            case 1:
                tvLeft.setGravity(gravity);
                break;
            case 2:
                tvRight.setGravity(gravity);
                break;
        }
    }


    public void setImageLeftVisibility(int visibility) {
        ivLeft.setVisibility(visibility);
    }

    public void setImageRightVisibility(int visibility) {
        ivRight.setVisibility(visibility);
    }


    protected void setImage(int column, int resId) {
        switch (column) {
            case 1:
                ivLeft.setImageResource(resId);
                ivLeft.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivRight.setImageResource(resId);
                ivRight.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates, for example 48dp at density
     * 2.0 gives 96px; lytRow's layout params must be LinearLayout.LayoutParams or the cast throws.
     */
    public void setRowHeight(int heightDp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                heightDp, mContext.getResources().getDisplayMetrics());

        LayoutParams lpRow = (LayoutParams) lytRow.getLayoutParams();
        lpRow.height = (int) px;
        lytRow.setLayoutParams(lpRow);
    }
}
