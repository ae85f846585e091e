/*
 * Callback with no arguments for a tap on the toolbar navigation button.
 */
package cn.net.allario.android.appsdk.open.iface;

public interface OnToolbarNavListener {
    void onNavButtonClick();
}
