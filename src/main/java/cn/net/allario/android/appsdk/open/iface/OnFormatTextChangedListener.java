/*
 * Callback that receives the current text of a formatted text field.
 */
package cn.net.allario.android.appsdk.open.iface;

public interface OnFormatTextChangedListener {
    void onChanged(CharSequence s);
}
