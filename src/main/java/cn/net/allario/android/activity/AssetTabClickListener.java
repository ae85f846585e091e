/*
 * Forwards clicks on the my-asset tab to showMyAssetTab, which either shows the tab or opens
 * login.
 */
package cn.net.allario.android.activity;

import android.view.View;

/**
 * 我的资产标签按钮的点击响应(OnClickListener)
 */
final class AssetTabClickListener implements View.OnClickListener {

    final IndexActivity activity;

    AssetTabClickListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showMyAssetTab();
    }
}
