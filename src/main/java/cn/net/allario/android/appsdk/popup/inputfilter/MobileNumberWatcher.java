/*
 * Formats a mobile number as three, four and four digits with spaces at indexes 3 and 8. It
 * requires the first character to be '1' and caps the text at 13 characters, 11 digits plus 2
 * spaces. The first two callbacks record the lengths and the change start. afterTextChanged uses
 * them to remove the digit before a deleted separator, drops a trailing space, then rebuilds the
 * spacing.
 */
package cn.net.allario.android.appsdk.popup.inputfilter;

import android.text.Editable;
import android.text.TextWatcher;

public final class MobileNumberWatcher implements TextWatcher {

    private int previousLength;
    private int currentLength;
    private int changeStart;

    public MobileNumberWatcher() {}

    @Override
    public void beforeTextChanged(CharSequence str, int start, int length, int after) {
        previousLength = str.length();
    }

    @Override
    public void onTextChanged(CharSequence str, int start, int length, int after) {
        currentLength = str.length();
        changeStart = start;
    }

    @Override
    public void afterTextChanged(Editable str) {
        if (str.length() > 0) {
            if (currentLength < previousLength) {
                if (currentLength > changeStart) {
                    // Backspacing the space at 3 or 8 in the middle of the text also removes the
                    // digit before it.
                    if (changeStart == 3 || changeStart == 8) {
                        str.delete(changeStart-1, changeStart);
                    }
                }
            }
            if (str.charAt(str.length()-1) == ' ') {
                str.delete(str.length()-1, str.length());
            }
        }

        if (str.length() > 0) {
            for (int i=0; i<str.length(); ) {
                // Index 0 is deleted until a '1' sits there, so typing "23" empties the field and
                // "21" becomes "1".
                if (i == 0) {
                    if (str.charAt(0) != '1') {
                        str.delete(0, 1);
                        i = 0;
                    }
                    else {
                        i++;
                    }
                }
                else if (i == 3 || i == 8) {
                    // A missing space at 3 or 8 is inserted, while a space at any other index is
                    // removed without advancing i.
                    if (str.charAt(i) != ' ') {
                        str.insert(i, " ");
                    }
                    i++;
                }
                else {
                    if (str.charAt(i) == ' ') {
                        str.delete(i, i+1);
                    }
                    else {
                        i++;
                    }
                }
            }
        }

        if (str.length() > 13) {
            str.delete(13, str.length());
        }
    }
}
