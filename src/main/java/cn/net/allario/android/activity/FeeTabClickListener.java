/*
 * Handles fee tab clicks: unless fee is already the current tab, it refreshes the fee top bar and
 * switches to it, so repeated clicks do nothing.
 */
package cn.net.allario.android.activity;

import android.view.View;

/**
 * 收费通标签按钮的点击响应(OnClickListener)
 */
final class FeeTabClickListener implements View.OnClickListener {

    final IndexActivity activity;

    FeeTabClickListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!"fee".equals(activity.currentFragmentTag)) {
            activity.feeFrag.refreshTopBar();
            activity.switchTab("fee");
        }
    }
}
