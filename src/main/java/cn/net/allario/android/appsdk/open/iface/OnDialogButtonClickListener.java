/*
 * Callback given the dialog and an int identifying the pressed button.
 */
package cn.net.allario.android.appsdk.open.iface;

import android.content.DialogInterface;

public interface OnDialogButtonClickListener {
    void onClick(DialogInterface dialog, int which);
}
