/*
 * Formats a phone number in groups of four, with spaces at indexes 4, 9, 14 and so on, and caps
 * the text at 14 characters, 12 digits plus 2 spaces. beforeTextChanged and onTextChanged store
 * the lengths and the change start so that afterTextChanged can spot a separator removed in the
 * middle of the text.
 */
package cn.net.allario.android.appsdk.popup.inputfilter;

import android.text.Editable;
import android.text.TextWatcher;

public final class PhoneNumberWatcher implements TextWatcher {

    private int previousLength;
    private int currentLength;
    private int changeStart;

    public PhoneNumberWatcher() {}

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
                if (currentLength > changeStart && changeStart >= 4) {
                    // Deleting a separator at 4, 9, 14 and so on also deletes the character before
                    // it, so backspacing over a space removes a digit.
                    if (changeStart == 4 || (changeStart - 4) % 5 == 0) {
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
                // (i - 4) % 5 == 0 marks every separator index; a missing space is inserted there,
                // and a space anywhere else is removed without advancing i.
                if (i == 4 || (i > 4 && (i-4) % 5 ==0)) {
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

        if (str.length() > 14) {
            str.delete(14, str.length());
        }
    }
}
