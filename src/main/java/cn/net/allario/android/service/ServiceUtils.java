/*
 * Groups static helpers for the push service: RSA encryption of outgoing text with a built-in
 * public key, AES key derivation and decryption for pushed data, and the hex conversion that links
 * them. It also holds Android plumbing to check whether a service is running, schedule or cancel
 * it with an alarm, and queue an APK download. The crypto methods report failure by returning null
 * rather than throwing, so callers must check the result. scheduleService and cancelService build
 * equal intents with the same request code, which is what lets a cancel find the alarm a schedule
 * set.
 */
package cn.net.allario.android.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import cn.net.allario.android.appsdk.open.helper.FileHelper;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * 帮助类，主要包括RSA、AES算法加解密，服务开启关闭等
 * </p>
 */
public final class ServiceUtils {

    private static String TAG = "JftLog_ServiceUtils";

    /**
     * Encrypt by RSA algorithm - UTF-8 support
     *
     * @param content [in] The content
     * @return 十六进制密文，失败时为null
     */
    public static String rsaEncrypt(String content) {
        String effectStr = null;

        // X509格式的公钥数据（十六进制）
        byte[] modulus = hexToBytes("30819f300d06092a864886f70d010101050003818d0030818902818100a25f1164e4aa92da3a938b9ec8a1c57078bf03040d6ce39c111ba47da3b65ffc5bb15d28a3cb916c47a9b77a5086dc71b806c8d9a4fbfc3f6b43eaf35dcc1636215166122037c58b8aa07874c15c3414b920f2c450d706773ef2994530ccda324696e186d1ba80306a727f147b66f717bf77434eb5d8640a0f6a0416a3ff1b290203010001");

        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(modulus);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            // 取公钥
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);


            // For empty content the loop never runs and toHex returns null for the empty result,
            // the same value as a failure. Null content throws here and is caught the same way.
            byte[] data = content.getBytes("utf-8");
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // Input is encrypted in slices of one RSA block each, and the output blocks are
            // joined. For example, 300 bytes gives slices 0-116, 117-233 and 234-299, which is
            // three ciphertext blocks.
            while (inputLen - offSet > 0) {
                //每块最多117字节
                if (inputLen - offSet > 117) {
                    cache = cipher.doFinal(data, offSet, 117);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * 117;
            }
            byte[] encryed = out.toByteArray();
            out.close();
            effectStr = toHex(encryed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectStr;
    }

    /**
     * hex
     *
     * @param byte1
     * @return String hex
     */
    private static String toHex(byte[] byte1) {
        StringBuilder sb = new StringBuilder("");
        if (byte1 == null || byte1.length <= 0) {
            return null;
        }
        for (int i = 0; i < byte1.length; i++) {
            // Masking with 0xFF maps negative bytes to 0-255, and the padding gives every byte two
            // lowercase digits: -1 becomes ff and 10 becomes 0a. Null or empty input returns null,
            // not an empty string.
            String hex = Integer.toHexString(byte1[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Transfer Hex to bytes
     *
     * @param hex [in] Hex string
     * @return byte[] [out] bytes
     */
    private static byte[] hexToBytes(String hex) {
        byte[] baKeyword = null;
        if (hex == null || hex.equals("")) {
            return baKeyword;
        }
        // Upper-casing lets the lowercase output of toHex map through the digit table.
        hex = hex.toUpperCase();
        String charChars = "0123456789ABCDEF";
        baKeyword = new byte[(hex.length() / 2)];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < baKeyword.length; i++) {
            // Each character pair forms one byte, with the high digit shifted left four bits: "a3"
            // becomes 10<<4 | 3 = 0xA3. Halving the length with integer division drops a trailing
            // odd character.
            baKeyword[i] = (byte) (charChars.indexOf(achar[i * 2]) << 4 | (byte) charChars.indexOf(achar[i * 2 + 1]));
        }
        return baKeyword;
    }

    /**
     * AES解密算法 – UTF-8 support
     *
     * @param aesKey32 [in] 32 hex chars
     * @param content  [in] The content
     * @return String [out] The decrypted string
     */
    public static String aesDecrypt(String aesKey32, String content) {
        String retStr = null;

        // An empty key or empty content returns null without decrypting. Any failure, such as a
        // wrong key or bad padding, is caught and also returns null.
        if (StringUtils.isNotEmpty(aesKey32) && StringUtils.isNotEmpty(content)) {
            try {
                byte[] keydata = hexToBytes(aesKey32);
                byte[] encryptedData = hexToBytes(content);

                SecretKeySpec key = new SecretKeySpec(keydata, "AES");
                // The bare "AES" transformation leaves the mode and padding to the provider's
                // defaults. Content decrypts only if it was encrypted with those same settings.
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, key);

                byte[] decdata = cipher.doFinal(encryptedData);
                retStr = new String(decdata, "utf-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return retStr;
    }

    /**
     * 生成32位key
     *
     * @param src
     * @return
     */
    public static String generateAesKey(String src) {
        String effectStr = null;
        // Empty or null src returns null. Otherwise the random source is seeded with the UTF-8
        // bytes of src before the key generator draws from it.
        if (StringUtils.isNotEmpty(src)) {
            try {
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
                secureRandom.setSeed(src.getBytes("utf-8"));
                kgen.init(128, secureRandom);

                SecretKey secretKey = kgen.generateKey();
                byte[] enCodeFormat = secretKey.getEncoded();
                // The 16 bytes of the 128-bit key become 32 hex characters, the form aesDecrypt
                // takes as its key.
                effectStr = toHex(enCodeFormat);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return effectStr;
    }

    //**********************************************Android服务相关**************************************************************************

    // 判断服务是否运行
    public static boolean isServiceRunning(final Context context, final String className) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 services the system reports are searched.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(100);

        if (!(serviceList.size() > 0)) {
            return false;
        }
        String pkgname = context.getPackageName();

        for (int i = 0; i < serviceList.size(); i++) {
            String serviceName = serviceList.get(i).service.getClassName();
            String servicePack = serviceList.get(i).service.getPackageName();

            // Requiring the package as well keeps a same-named service of another app from
            // counting. className must be the fully qualified class name.
            if (serviceName.equals(className) && pkgname.equals(servicePack)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 设置系统闹钟调度服务
     *
     * @param context
     * @param delay   延时秒数
     * @param classTo 要调度启动的服务类
     * @param action  service服务的别名
     */
    public static void scheduleService(Context context, int delay, Class<?> classTo, String action) {
        Intent timer = new Intent(context, classTo);
        timer.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the PendingIntent for the same class and
        // action. Setting an alarm with an equal PendingIntent replaces the pending one, so
        // repeated calls move a single alarm.
        PendingIntent pintent = PendingIntent.getService(context, 0, timer,
                PendingIntent.FLAG_UPDATE_CURRENT);// 获取PendingIntent
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);// 获取AlarmManager系统服务
        // From API 23, setExactAndAllowWhileIdle also fires during Doze. From API 19, plain set is
        // inexact, so setExact is used there, and before 19 set is already exact. delay is in
        // seconds on the elapsed-realtime clock, so 300 fires 300000 ms from now.
        if (Build.VERSION.SDK_INT >= 23) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delay * 1000, pintent);//精确闹钟，空闲时也触发
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delay * 1000, pintent);//精确闹钟
        } else {
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delay * 1000, pintent);
        }
    }

    /**
     * 取消定时任务
     *
     * @param context
     * @param classTo
     * @param action
     */
    public static void cancelService(Context context, Class<?> classTo, String action) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, classTo);
        intent.setAction(action);
        // Uses the same class, action and request code as scheduleService, so this finds the
        // scheduled PendingIntent and cancel removes its alarm.
        PendingIntent sender = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(sender);
    }

    //**********************************************系统操作相关**************************************************************************

    /**
     * app下载
     *
     * @param context
     * @param downUri
     * @param fileName
     */
    public static long downloadApk(Context context, String downUri, String fileName) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downUri));
        down.setMimeType("application/vnd.android.package-archive");
        // An invalid file name throws from resolveDownloadFile before anything is enqueued. The
        // value returned is the DownloadManager download id.
        down.setDestinationUri(Uri.fromFile(resolveDownloadFile(fileName)));
        return downloadManager.enqueue(down);
    }

    private static File resolveDownloadFile(String fileName) {
        File base = new File(String.valueOf(FileHelper.getDownloadPath()));
        File target = new File(FileHelper.getDownloadPath(), fileName);
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Canonical paths resolve ".." and symbolic links, so "../x.apk" lands outside the
            // base and fails the prefix test. The trailing separator stops a sibling such as
            // Download2 from passing as inside Download. A path that cannot be canonicalised is
            // rejected the same way.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.startsWith(prefix)) {
                throw new IllegalArgumentException("Invalid file name: " + fileName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + fileName, e);
        }
        return target;
    }
}
