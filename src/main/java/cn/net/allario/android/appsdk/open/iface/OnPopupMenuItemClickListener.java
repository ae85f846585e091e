/*
 * Callback given the chosen popup item; it returns an int status.
 */
package cn.net.allario.android.appsdk.open.iface;

import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;

public interface OnPopupMenuItemClickListener {
    int onPopupMenuItemClick(PopupMenuItem pmi);
}
