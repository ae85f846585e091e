/*
 * Keeps a card number field in groups of four separated by single spaces and capped at 23
 * characters. beforeTextChanged and onTextChanged record the lengths and the change position,
 * which afterTextChanged uses to tell a deletion from other edits. It first removes the character
 * before a deleted separator and any trailing space, then rebuilds the spacing and trims the
 * length.
 */
package cn.net.allario.android.appsdk.popup.inputfilter;

import android.text.Editable;
import android.text.TextWatcher;

public final class CardNumberWatcher implements TextWatcher {

    private int previousLength;
    private int currentLength;
    private int changeStart;

    public CardNumberWatcher() {}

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
                    // When a backspace removed the space at a separator position, the digit before
                    // it is removed too. For example, deleting the space in "1234 5678" leaves
                    // "12345678" with start 4, so index 3 goes and the loop makes "1235 678".
                    if (changeStart == 4 || changeStart == 9 || changeStart == 14 || changeStart == 19) {
                        str.delete(changeStart-1, changeStart);
                    }
                }
            }
            if (str.charAt(str.length()-1) == ' ') {
                str.delete(str.length()-1, str.length());
            }
        }

        if (str.length() > 0) {
            // Spaces belong only at 4, 9, 14 and 19: a missing one is inserted, and any space
            // elsewhere is deleted without advancing i.
            for (int i=0; i<str.length(); ) {
                if (i == 4 || i == 9 || i == 14 || i ==19) {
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

        // 23 characters are 19 digits plus the 4 separators.
        if (str.length() > 23) {
            str.delete(23, str.length());
        }
    }
}
