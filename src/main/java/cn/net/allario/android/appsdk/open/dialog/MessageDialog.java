/*
 * Chainable builder over a MessageDialog2 built with the jft_alert_dialog style. Every setter and
 * append method changes dlg.messageView and returns this, so calls can be chained before show.
 * Text accumulates across append and appendFormat calls until clear resets it. show passes
 * dlg.view, dlg.buttonText and a ButtonClickListener wrapping dlg to DialogUtils.showViewDialog.
 * The listener set through setOnDialogButtonClickListener is stored on that same dlg.
 */
package cn.net.allario.android.appsdk.open.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.dialog.DialogUtils;
import cn.net.allario.android.appsdk.dialog.MessageDialog2;
import cn.net.allario.android.appsdk.open.iface.OnDialogButtonClickListener;
import cn.net.allario.android.appsdk.open.iface.OnTextClickListener;

public class MessageDialog {

    private MessageDialog2 dlg;

    public MessageDialog(Context context, String title, String message) {
        dlg = new MessageDialog2(context, R.style.jft_alert_dialog, title, message);
    }

    public MessageDialog setOnDialogButtonClickListener(OnDialogButtonClickListener onButtonListener) {
        dlg.buttonListener = onButtonListener;
        return this;
    }

    //字体大小
    public MessageDialog setMessageSize(float messageSize) {
        // Size is in scaled pixels, so 16 means 16sp and follows the user's font-size setting.
        dlg.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
        return this;
    }

    //字体颜色
    public MessageDialog setMessageColor(int messageColor) {
        dlg.messageView.setTextColor(messageColor);
        return this;
    }
    //行间距
    public MessageDialog setMessageLineSpace(float spacingAdd, float spacingMulti) {
        // Extra spacing comes first and the multiplier second, for example (4f, 1.2f).
        dlg.messageView.setLineSpacing(spacingAdd, spacingMulti);
        return this;
    }
    //清空内容
    public MessageDialog clear() {
        // Both calls are needed: setText empties the visible text and clearFormatText resets the
        // view's format state, so later appends start fresh.
        dlg.messageView.setText("");
        dlg.messageView.clearFormatText();
        return this;
    }
    //添加内容
    public MessageDialog append(CharSequence message) {
        // Null or empty input is skipped, so append(null) does nothing and still returns this.
        if (message != null && message.length() > 0) {
            dlg.messageView.append(message);
        }
        return this;
    }
    //自定义内容
    public MessageDialog appendFormat(String message, String regx) {
        dlg.messageView.appendFormatText(message, regx);
        return this;
    }
    //自定义内容-带换行
    public MessageDialog appendFormatLine(String message, String regx) {
        dlg.messageView.appendFormatTextLine(message, regx);
        return this;
    }

    //内容格式化
    public MessageDialog appendFormat(String message, OnTextClickListener onTextClickListener) {
        // These default overloads resolve R.color.dark_blue through ContextCompat.getColor and
        // pass the color value, not a resource id, in the slot the other overloads call colorId;
        // isAddLine defaults to false.
        dlg.messageView.appendFormatText(message, ContextCompat.getColor(dlg.context, R.color.dark_blue), false, onTextClickListener);
        return this;
    }
    //内容格式化
    public MessageDialog appendFormat(String message, int colorId, boolean isAddLine, OnTextClickListener onTextClickListener) {
        dlg.messageView.appendFormatText(message, colorId, isAddLine, onTextClickListener);
        return this;
    }
    //内容格式化-带换行
    public MessageDialog appendFormatLine(String message, String regexp, String uuid, int colorId, boolean isAddLine, OnTextClickListener onTextClickListener) {
        dlg.messageView.appendFormatTextLine(message, regexp, uuid, colorId, isAddLine, onTextClickListener);
        return this;
    }
    //内容格式化-带换行
    public MessageDialog appendFormatLine(String message, String regexp, String uuid, boolean isAddLine, OnTextClickListener onTextClickListener) {
        // Uses the same default color but takes isAddLine from the caller; the four-argument form
        // below fixes it to false.
        dlg.messageView.appendFormatTextLine(message, regexp, uuid, ContextCompat.getColor(dlg.context, R.color.dark_blue), isAddLine, onTextClickListener);
        return this;
    }
    //内容格式化-带换行
    public MessageDialog appendFormatLine(String message, String regexp, String uuid, OnTextClickListener onTextClickListener) {
        dlg.messageView.appendFormatTextLine(message, regexp, uuid, ContextCompat.getColor(dlg.context, R.color.dark_blue), false, onTextClickListener);
        return this;
    }

    public void show() {
        DialogUtils.showViewDialog(dlg.context, dlg.messageType, dlg.title, dlg.view, dlg.buttonText, new MessageDialog2.ButtonClickListener(dlg));
    }
}
