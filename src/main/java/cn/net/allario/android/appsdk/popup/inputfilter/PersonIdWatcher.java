/*
 * Keeps the text of an EditText grouped as 6-8-3-1 while the user types or deletes. The two change
 * callbacks record the lengths before and after and where the change started. afterTextChanged
 * uses them to detect a backspace over a separator, then rebuilds the separators and cuts the text
 * to 21 characters.
 */
package cn.net.allario.android.appsdk.popup.inputfilter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats an 18-character id number as 6-8-3-1, for example "11010519491231002X" becomes
 * "110105 19491231 002 X".
 */
public final class PersonIdWatcher implements TextWatcher {

    /**
     * These three fields pass data from the earlier callbacks to afterTextChanged, so each edit
     * must run all three callbacks in order.
     */
    private int previousLength;
    private int currentLength;
    private int changeStart;

    public PersonIdWatcher() {}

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
            // A shorter text means characters were deleted. changeStart is where the deletion
            // began.
            if (currentLength < previousLength) {
                // This requires a character after the deleted one. Deleting at the very end, where
                // the separator would be dropped anyway, is left alone.
                if (currentLength > changeStart) {
                    // Backspacing a space at 6, 15 or 19 removes the character before it instead,
                    // because the space would be put back below.
                    if (changeStart == 6 || changeStart == 15 || changeStart == 19) {
                        // Example: "110105 1" loses its space at 6 and becomes "1101051", so index
                        // 5 is removed as well, giving "110101".
                        str.delete(changeStart-1, changeStart);
                    }
                }
            }
            // A trailing separator is dropped, so the text never ends in a space.
            if (str.charAt(str.length()-1) == ' ') {
                str.delete(str.length()-1, str.length());
            }
        }

        if (str.length() > 0) {
            // i moves forward only when a character is kept or a separator is in place, so after a
            // deletion the same index is checked again.
            for (int i=0; i<str.length(); ) {
                if (i == 6 || i == 15 || i == 19) {
                    if (str.charAt(i) != ' ') {
                        // Example: typing the 7th digit gives "1101051", and a space goes in at 6,
                        // giving "110105 1".
                        str.insert(i, " ");
                    }
                    i++;
                }
                else {
                    if (str.charAt(i) == ' ') {
                        // A space at any other position is removed, which also cleans up pasted
                        // text.
                        str.delete(i, i+1);
                    }
                    else {
                        i++;
                    }
                }
            }
        }

        // 21 is 18 characters plus 3 spaces.
        if (str.length() > 21) {
            // Anything past the 21st character is cut off.
            str.delete(21, str.length());
        }
    }
}
