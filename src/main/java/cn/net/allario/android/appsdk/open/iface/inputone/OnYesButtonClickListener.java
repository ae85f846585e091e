/*
 * Confirm callback for a one-field input, given that field and a detail TextView; returns a
 * boolean.
 */
package cn.net.allario.android.appsdk.open.iface.inputone;

import android.widget.TextView;

import cn.net.allario.android.appsdk.open.view.EditFormatText;

public interface OnYesButtonClickListener {
    boolean onClick(EditFormatText formatText, TextView detail);
}
