/*
 * Callback invoked with the view of a clicked menu row.
 */
package cn.net.allario.android.appsdk.open.iface;

import android.view.View;

public interface OnMenuRowClickListener {
    void onRowClick(final View view);
}
