/*
 * Input field subclass of FormatEditText that supplies the clear-button icon from
 * R.drawable.delete_selector and lets callers set the inherited formatTextChangedListener field.
 * The constructors and the remaining overrides only call the parent. Input modes, read-only state,
 * password visibility, focus and value extraction therefore all behave as FormatEditText defines
 * them.
 */
package cn.net.allario.android.appsdk.open.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.input.FormatEditText;
import cn.net.allario.android.appsdk.open.iface.OnFormatTextChangedListener;
import cn.net.allario.android.appsdk.open.utils.ImageUtils;

public class EditFormatText extends FormatEditText {

    public EditFormatText(Context context) {
        super(context);
    }

    public EditFormatText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditFormatText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable getClearDrawable() {
        // Goes through ImageUtils, which picks the drawable API by platform version.
        return ImageUtils.getDrawable(super.getContext(), R.drawable.delete_selector);
    }

    public void setFormatTextChangedListener(OnFormatTextChangedListener listener) {
        // Replaces any earlier listener; a null argument is stored as given.
        formatTextChangedListener = listener;
    }

    @Override
    public void setInputMode(String mode, int prefix, int suffix) {
        super.setInputMode(mode, prefix, suffix);
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        super.setReadOnly(isReadOnly);
    }

    @Override
    public void setPwdVisiable(boolean lookPw) {
        super.setPwdVisiable(lookPw);
    }

    @Override
    public void setFocus() {
        super.setFocus();
    }
}
