/*
 * Text view subclass of FormatTextView2 whose methods build formatted text in steps.
 * clearFormatText resets it, and the appendFormatText and appendFormatTextLine overloads add
 * pieces with colour, underline, alignment and click listeners. Every override only calls the
 * parent and casts the result to FormatTextView, so chained calls keep this type. The casts hold
 * as long as the parent returns this same instance. All text building is done in FormatTextView2.
 */
package cn.net.allario.android.appsdk.open.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.net.allario.android.appsdk.input.FormatTextView2;
import cn.net.allario.android.appsdk.open.iface.OnTextClickListener;

public class FormatTextView extends FormatTextView2 {
    public FormatTextView(Context context) {
        super(context);
    }

    public FormatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public FormatTextView clearFormatText() {
        // The narrowed return type lets a chain start here, for example
        // view.clearFormatText().appendFormatText(title, content).
        return (FormatTextView) super.clearFormatText();
    }

    @Override
    public FormatTextView appendFormatText(String value, int color, boolean underline, OnTextClickListener listener) {
        return (FormatTextView) super.appendFormatText(value, color, underline, listener);
    }

    @Override
    public FormatTextView appendFormatText(String value, OnTextClickListener listener) {
        return (FormatTextView) super.appendFormatText(value, listener);
    }

    @Override
    public FormatTextView appendFormatText(String title, String content) {
        return (FormatTextView) super.appendFormatText(title, content);
    }

    @Override
    public FormatTextView appendFormatTextLine(String title, String content) {
        return (FormatTextView) super.appendFormatTextLine(title, content);
    }

    @Override
    public FormatTextView appendFormatTextLine(String title, String content, String align, int contentColor, boolean
            isClick, OnTextClickListener listener) {
        return (FormatTextView) super.appendFormatTextLine(title, content, align, contentColor, isClick, listener);
    }

    @Override
    public FormatTextView appendFormatTextLine(String title, String content, String align, OnTextClickListener listener) {
        return (FormatTextView) super.appendFormatTextLine(title, content, align, listener);
    }
}
