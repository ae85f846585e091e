/*
 * Static helpers that read device and app facts through Android services: version, emulator check,
 * Wi-Fi MAC, IPv4 address, network type, storage state and a device ID. They also load asset
 * bitmaps, send mail through MailSender and fingerprint the installed APK. Most of them swallow
 * exceptions and return a fallback value (0, "", -1, null or false) instead of throwing.
 */
package cn.net.allario.android.appsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import cn.net.allario.android.appsdk.mail.MailConfig;
import cn.net.allario.android.appsdk.mail.MailSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DeviceUtils2 {

    /**
     * Returns 0 if the package lookup fails.
     */
    public static Integer getVersionCode(Context context) {
        Integer c = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            c = pi.versionCode;
        } catch (Exception e) {

        }
        return c;
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String s = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            s = pi.versionName;
        } catch (Exception e) {

        }
        return s;
    }

    public static boolean isEmulator(Context context) {
        boolean b = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            // Matches either the fixed telephony ID compared here or one of two SDK model names.
            // Any exception, such as a missing permission, yields false.
            if ((deviceId != null && deviceId.equals("000000000000000"))
                    || Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
                b = true;
            }
        } catch (Exception e) {

        }
        return b;
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". Exceptions reach the
        // caller.
        String macAddress = info.getMacAddress();
        macAddress = macAddress.replace(":", "");
        return macAddress;
    }

    public static String getLocalIpAddress() {
        String ip = "";
        try {
            StringBuilder tmpIpAddress = new StringBuilder();
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        // InetAddress.toString gives "host/address", so the builder holds every
                        // non-loopback IPv4 entry back to back.
                        tmpIpAddress.append(inetAddress);
                    }
                }
            }
            ip = tmpIpAddress.toString().split("/")[tmpIpAddress.toString().split("/").length - 1];
        } catch (Exception e) {

        }
        return ip;
    }

    public static int getNetworkType(Context context) {
        int networkType = 0;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // Returns 0 with no active network, 2 when Wi-Fi is available, otherwise 1 when mobile
            // is available. Wi-Fi is checked first even when mobile is the active one.
            if (networkInfo != null && networkInfo.isAvailable()) {
                networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isAvailable()) {
                    networkType = 2;
                } else {
                    networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        networkType = 1;
                    }
                }
            }
        }
        return networkType;
    }

    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        // True only for a read-write mount; a read-only mount counts as not mounted.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 生成设备唯一标识ID，优先使用IMEI，如果没有再使用Wifi-Mac地址，最后的方式才随机生成
     */
    public static String getDeviceUniqueId(Context context) {
        String s = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            // Prefers the telephony ID (prefix "an-T"), then the Wi-Fi MAC without colons
            // ("an-M"), rejecting the fixed values compared here. It falls back to a random UUID
            // ("an-U"), so callers that need a stable ID must store it. Any exception, including
            // one from getWifiMacAddress, also leads to the UUID.
            if (deviceId != null && !deviceId.equals("000000000000000")) {
                s = "an-T" + deviceId;
            } else {
                String mac = getWifiMacAddress(context);
                if (!CommonUtils.isEmpty(mac) && !mac.equals("020000000000")) {
                    s = "an-M" + mac;
                } else {
                    // 这种方式生成的ID不是每次都一样的
                    s = "an-U" + UUID.randomUUID().toString();
                }
            }
        } catch (Exception e) {
            // 这种方式生成的ID不是每次都一样的
            s = "an-U" + UUID.randomUUID().toString();
        }
        return s;
    }

    public static Bitmap loadAssetBitmap(Context context, String filename) {
        Bitmap bm = null;
        AssetManager am = context.getAssets();
        try {
            // Returns null when the asset cannot be opened or decoded.
            InputStream is = am.open(filename);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception ex) {

        }
        return bm;
    }

    public static boolean sendEmail(final String host, final String port,
                                    final String username, final String password,
                                    final String from, final String to,
                                    final String subject, final String body) {
        boolean ret = false;
        try
        {
            // Authentication is always on. Any exception, including a NullPointerException from
            // null settings inside MailSender, becomes false.
            final MailConfig config = new MailConfig();
            config.host = host;
            config.port = port;
            config.authEnabled = true;
            config.username = username;
            config.password = password;
            config.from = from;
            config.to = to;
            config.subject = subject;
            config.body = body;

            final MailSender sender = new MailSender();
            ret = sender.send(config);
        }
        catch (Exception ex)
        {

        }
        return ret;
    }

	public static long getDexCrc(final Context context)
	{
		String file = context.getPackageCodePath();
		long ret = -1;
		try
		{
			ZipFile zf = new ZipFile(file);
			try
			{
				// getEntry returns null when the APK has no classes.dex, and the exception that
				// follows leaves -1. ZipEntry.getCrc also returns -1 when the CRC is unknown.
				ZipEntry ze = zf.getEntry("classes.dex");
				ret = ze.getCrc();
			}
			finally
			{
				zf.close();
			}
		}
		catch (Exception ex)
		{

		}
		return ret;
	}

	public static String getApkSha1(final Context context)
	{
		String file = context.getPackageCodePath();
		String ret = "";
		try
		{
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] buf = new byte[1024];
			FileInputStream fin = new FileInputStream(new File(file));
			int len;
			while((len = fin.read(buf)) > 0)
			{
				sha1.update(buf, 0, len);
			}

			// BigInteger drops leading zeros, so a digest whose first bytes are zero gives fewer
			// than 40 hex digits.
			BigInteger bi = new BigInteger(1, sha1.digest());
			ret = bi.toString(16);

			fin.close();
		}
		catch (Exception ex)
		{
			ret = "";
		}
		return ret;
	}
}
