/*
 * Filters text to the characters in allowedChars and cuts it to maxLength. Before that, it strips
 * prefix once from the start when a non-empty prefix was given. Only afterTextChanged does any
 * work, and it checks the whole text each time.
 */
package cn.net.allario.android.appsdk.popup.inputfilter;

import android.text.Editable;
import android.text.TextWatcher;

public final class PrefixCharWatcher implements TextWatcher {

    private int maxLength;
    private String allowedChars;
    private String prefix;

    public PrefixCharWatcher(String allowedChars, int maxLength) {
        this.maxLength = maxLength;
        this.allowedChars = allowedChars;
        this.prefix = "";
    }

    public PrefixCharWatcher(String allowedChars, int maxLength, String prefix) {
        this.maxLength = maxLength;
        this.allowedChars = allowedChars;
        this.prefix = prefix;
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
            // Only one leading copy of prefix is removed; e.g. with prefix "+" the text "+12"
            // becomes "12".
            if (!"".equals(prefix) && str.toString().startsWith(prefix)) {
                str.delete(0, prefix.length());
            }
        }

        if (str.length() > 0) {
            for (int i=0; i<str.length(); ) {
                // A character missing from allowedChars is deleted and i stays, so the next
                // character is checked at the same index.
                if (allowedChars.indexOf(str.charAt(i)) == -1) {
                    str.delete(i, i+1);
                }
                else {
                    i++;
                }
            }
        }

        if (str.length() > maxLength) {
            str.delete(maxLength, str.length());
        }
    }
}
