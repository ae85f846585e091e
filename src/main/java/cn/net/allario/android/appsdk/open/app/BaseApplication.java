/*
 * Application subclass whose onCreate only runs the platform's default startup.
 */
package cn.net.allario.android.appsdk.open.app;

import android.app.Application;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
