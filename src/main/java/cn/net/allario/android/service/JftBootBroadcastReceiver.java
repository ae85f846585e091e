/*
 * Starts JftCoreService for any broadcast this receiver gets, ignoring the intent's action and
 * extras, so each delivery simply issues another start request to that service.
 */
package cn.net.allario.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

public class JftBootBroadcastReceiver extends BroadcastReceiver {
    private String logTag = StringUtils.makeLogTag("", getClass());

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, JftCoreService.class);
        context.startService(serviceIntent);
    }
}
