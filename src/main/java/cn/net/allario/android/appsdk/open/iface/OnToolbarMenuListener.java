/*
 * Two toolbar callbacks: one for a selected menu item, one for menu changes.
 */
package cn.net.allario.android.appsdk.open.iface;

import android.view.Menu;
import android.view.MenuItem;

public interface OnToolbarMenuListener {
    void onMenuSelected(final MenuItem item);
    void onMenuChanged(final Menu menu);
}
