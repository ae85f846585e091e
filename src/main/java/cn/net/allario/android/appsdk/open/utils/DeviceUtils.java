/*
 * Every method except two passes one call straight to DeviceUtils2. showToast shows a short Toast
 * itself. sendCrashEmail first loads the mail settings from a properties resource, then hands them
 * to DeviceUtils2.sendEmail.
 */
package cn.net.allario.android.appsdk.open.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.net.allario.android.appsdk.util.DeviceUtils2;

import java.io.InputStream;
import java.util.Properties;

/**
 * Public wrapper that forwards to DeviceUtils2. The crash mail settings are read from
 * crash_mail.properties beside this class (host, port, username, password, from, to).
 */
public class DeviceUtils {

    public static void showToast(Context context, String msg) {
        // LENGTH_SHORT is always used, and the toast is shown at once.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int getNetWork(Context context) {
        return DeviceUtils2.getNetworkType(context);
    }

    public static String getDevID(Context context) {
        return DeviceUtils2.getDeviceUniqueId(context);
    }

    public static String getApkSha(Context context) {
        return DeviceUtils2.getApkSha1(context);
    }

    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        return DeviceUtils2.loadAssetBitmap(context, fileName);
    }

    public static String getLocalIP() {
        return DeviceUtils2.getLocalIpAddress();
    }

    public static String getLocalMacAddress(Context context) {
        return DeviceUtils2.getWifiMacAddress(context);
    }

    /**
     * Returns false when the settings can't be read or the mail isn't sent.
     */
    public static boolean sendCrashEmail(String title, String body) {
        Properties mail = new Properties();
        try {
            // The relative name is resolved in this class's package. A missing resource gives
            // null, load then throws, and the catch returns false.
            InputStream in = DeviceUtils.class.getResourceAsStream("crash_mail.properties");
            mail.load(in);
            // The stream is not closed if load throws.
            in.close();
        } catch (Exception e) {
            return false;
        }
        // port falls back to "25" when the key is absent. Any other missing key is passed on as
        // null.
        return DeviceUtils2.sendEmail(mail.getProperty("host"), mail.getProperty("port", "25"),
                mail.getProperty("username"), mail.getProperty("password"),
                mail.getProperty("from"), mail.getProperty("to"), title, body);
    }
}
