/*
 * Keeps a decimal field to at most two digits after the point, drops the digits after a leading
 * zero that is not followed by a point, and cuts the text to maxLength. It reads only the final
 * text in afterTextChanged, and the other two callbacks do nothing.
 */
package cn.net.allario.android.appsdk.popup.inputfilter;

import android.text.Editable;
import android.text.TextWatcher;

public final class DecimalWatcher implements TextWatcher {

    private int maxLength;

    public DecimalWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence str, int start, int length, int after) {

    }

    @Override
    public void onTextChanged(CharSequence str, int start, int length, int after) {

    }

    @Override
    public void afterTextChanged(Editable str) {
        if (str.length() > 0) {
            String s = str.toString();
            int pos = s.indexOf(".");
            if (pos >= 0) {
                // Only the one character at pos+3 is deleted; e.g. "1.234" (pos 1) loses index 4
                // and becomes "1.23".
                if ((s.length() - pos - 1) > 2) {
                    str.delete(pos+3, pos+4);
                }
            }
            // s is the text before the deletion above; with no point, "05" is cut to "0".
            if (pos == -1 && s.charAt(0) == '0' && s.length() > 1) {
                if (s.charAt(1) != '.') {
                    str.delete(1, str.length());
                }
            }
        }

        if (str.length() > maxLength) {
            str.delete(maxLength, str.length());
        }
    }
}
