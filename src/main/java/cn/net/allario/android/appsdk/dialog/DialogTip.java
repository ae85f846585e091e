/*
 * Holds a context, a level and an optional dialog with its tip text view, and setTip either fills
 * that view or hides it.
 */
package cn.net.allario.android.appsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.net.allario.android.appsdk.util.CommonUtils;

public final class DialogTip {

	public Context context = null;
	public int level;

	public Dialog dialog = null;
	public TextView tipView = null;
	
	public DialogTip(Context context, int level) {
		this.context = context;
		this.level = level;
	}
	
	/**
	 * Does nothing until tipView is assigned. A tip that CommonUtils.isEmpty rejects hides the
	 * view with GONE, so it takes no layout space.
	 */
	public final void setTip(String tip) {
		if(this.tipView != null) {
			if(CommonUtils.isEmpty(tip)) {
				this.tipView.setVisibility(View.GONE);
				return;
			}
			this.tipView.setText(tip);
			this.tipView.setVisibility(View.VISIBLE);
		}
		
	}
}
