/*
 * Holds one piece of text for display: the text, an indent string, a newLine flag, and a key
 * string with its color, an underline flag and a click listener. All fields are public and are set
 * through the constructors or directly, and toString lists each of them.
 */
package cn.net.allario.android.appsdk.popup.textdata;

import cn.net.allario.android.appsdk.open.iface.OnTextClickListener;

public final class TextViewFormatData {
    @SuppressWarnings("WeakerAccess")
    public String text;
    @SuppressWarnings("WeakerAccess")
    public String indent;
    @SuppressWarnings("WeakerAccess")
    public String key;
    @SuppressWarnings("WeakerAccess")
    public int keyColor;
    @SuppressWarnings("WeakerAccess")
    public boolean keyUnderLine;
    @SuppressWarnings("WeakerAccess")
    public boolean newLine;
    @SuppressWarnings("WeakerAccess")
    public OnTextClickListener keyClickListener;

    /**
     * Starts with empty strings, color 0, both flags false and no listener.
     */
    public TextViewFormatData() {
        text = "";
        indent = "";
        key = "";
        keyColor = 0;
        keyUnderLine = false;
        newLine = false;
        keyClickListener = null;
    }

    /**
     * Sets no key and no listener; keyUnderLine is not assigned here and keeps Java's default of
     * false.
     */
    public TextViewFormatData(String text, String indent, boolean newLine) {
        this.text = text;
        this.indent = indent;
        this.key = "";
        this.keyColor = 0;
        this.newLine = newLine;
        this.keyClickListener = null;
    }

    /**
     * Sets every field from the arguments, with no checks for null.
     */
    public TextViewFormatData(String text, String indent, boolean newLine, String key, int keyColor, boolean keyUnderLine, OnTextClickListener keyClickListener) {
        this.text = text;
        this.indent = indent;
        this.newLine = newLine;
        this.key = key;
        this.keyColor = keyColor;
        this.keyUnderLine = keyUnderLine;
        this.keyClickListener = keyClickListener;
    }

    @Override
    public String toString() {
        return "TextViewFormatData{" +
                "indent='" + indent + '\'' +
                ", text='" + text + '\'' +
                ", key='" + key + '\'' +
                ", keyColor=" + keyColor +
                ", keyUnderLine=" + keyUnderLine +
                ", newLine=" + newLine +
                ", keyClickListener=" + keyClickListener +
                '}';
    }
}
