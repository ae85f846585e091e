/*
 * Callback invoked with the view of a clicked text.
 */
package cn.net.allario.android.appsdk.open.iface;

import android.view.View;

public interface OnTextClickListener {
    void onClick(final View view);
}
