/*
 * Confirm callback for a two-field input, given both fields and a detail TextView; returns a
 * boolean.
 */
package cn.net.allario.android.appsdk.open.iface.inputwo;

import android.widget.TextView;

import cn.net.allario.android.appsdk.open.view.EditFormatText;

public interface OnYesButtonClickListener {
    boolean onClick(EditFormatText formatText1, EditFormatText formatText2, TextView detail);
}
