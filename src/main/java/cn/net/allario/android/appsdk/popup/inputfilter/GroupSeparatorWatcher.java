/*
 * Puts a separator, a space, after every group of firstSeparator characters (4), so separators sit
 * at indexes 4, 9, 14 and so on. It trims the text to maxLength, which counts the separators. The
 * first two callbacks record the lengths and the change start that afterTextChanged needs to
 * detect a deletion, and afterTextChanged drops a trailing separator before rebuilding the
 * spacing.
 */
package cn.net.allario.android.appsdk.popup.inputfilter;

import android.text.Editable;
import android.text.TextWatcher;

public final class GroupSeparatorWatcher implements TextWatcher {

    private int previousLength;
    private int currentLength;
    private int changeStart;

    private int maxLength;
    private int stepSize;

    private char separator;
    private int firstSeparator;

    public GroupSeparatorWatcher(int maxLength, int stepSize) {
        this.maxLength = maxLength;
        this.stepSize = stepSize;
        this.firstSeparator = 4;
        this.separator = ' ';
    }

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
                // A deletion may end before the end of the text at a separator index. Then the
                // character before it is removed unless that character is itself a separator. For
                // example, deleting the space in "1234 5678" gives start 4, so "4" goes and the
                // text becomes "1235 678".
                if (currentLength > changeStart && changeStart >= firstSeparator) {
                    if (changeStart == firstSeparator || (changeStart - firstSeparator) % (firstSeparator + 1) == 0) {
                        if (str.charAt(changeStart-1) != separator) {
                            str.delete(changeStart-1, changeStart);
                        }
                    }
                }
            }
            if (str.charAt(str.length()-1) == separator) {
                str.delete(str.length()-1, str.length());
            }
        }

        if (str.length() > 0) {
            for (int i=0; i<str.length(); ) {
                // Separator indexes are firstSeparator plus multiples of firstSeparator + 1, which
                // with 4 gives 4, 9 and 14. A missing separator is inserted there, and a separator
                // anywhere else is deleted without advancing i.
                if (i == firstSeparator || (i > firstSeparator && (i-firstSeparator) % (firstSeparator + 1) ==0)) {
                    if (str.charAt(i) != separator) {
                        str.insert(i, String.valueOf(separator));
                    }
                    i++;
                }
                else {
                    if (str.charAt(i) == separator) {
                        str.delete(i, i+1);
                    }
                    else {
                        i++;
                    }
                }
            }
        }

        if (str.length() > maxLength) {
            str.delete(maxLength, str.length());
        }
    }
}
