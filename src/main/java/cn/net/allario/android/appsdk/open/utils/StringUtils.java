/*
 * Static string helpers for log tags, time and date text, number and currency formatting, hex
 * conversion, ID-card checks, masking and input checks. Many methods only forward to CommonUtils.
 * Several of those with their own logic, such as formatTimeString, hidePartStr and countChar,
 * dereference their argument and throw on null. compTime reads the first three two-digit pairs of
 * each time as hours, minutes and seconds. No state is kept, so calls can come in any order.
 */
package cn.net.allario.android.appsdk.open.utils;

import cn.net.allario.android.appsdk.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
    // ////////////////////////////////////////////////////////////////
    // 基础函数

    public static String makeLogTag(String prefix, Class<?> clazz) {
        return CommonUtils.buildLogTag(prefix, clazz);
    }

    public static String[] splitTimeString(String dateTime) {
        return CommonUtils.splitDigitPairs(dateTime);
    }

    /**
     * Inserts colons between two-digit pairs: "123045" becomes "12:30:45" and "1230" becomes
     * "12:30"; any other length comes back unchanged.
     */
    public static String formatTimeString(String val) {
        if (val.length() == 6) {
            return val.substring(0, 2) + ":" + val.substring(2, 4) + ":"
                    + val.substring(4, 6);
        } else if (val.length() == 4) {
            return val.substring(0, 2) + ":" + val.substring(2, 4);
        } else {
            return val;
        }
    }

    /**
     * 判断当前时间是否在 stime 与 etime 之间（不含两端）<br>
     *
     * @param stime 开始时间
     * @param etime 结束时间
     */
    public static boolean compTime(String stime, String etime) {
        // Every time is reduced to seconds since midnight. For example, stime "080000" gives
        // 28800, etime "180000" gives 64800 and a current time of 120000 gives 43200, which lies
        // strictly between them, so the result is true.
        String currT = CommonUtils.currentTime();
        // Each split must yield at least three numeric pairs; otherwise indexing fails or
        // Integer.valueOf throws NumberFormatException.
        String[] cTimes = CommonUtils.splitDigitPairs(currT);

        int cTime = Integer.valueOf(cTimes[0]).intValue() * 3600
                + Integer.valueOf(cTimes[1]).intValue() * 60
                + Integer.valueOf(cTimes[2]).intValue();

        String[] sTimes = CommonUtils.splitDigitPairs(stime);
        int sTime = Integer.valueOf(sTimes[0]).intValue() * 3600
                + Integer.valueOf(sTimes[1]).intValue() * 60
                + Integer.valueOf(sTimes[2]).intValue();

        String[] eTimes = CommonUtils.splitDigitPairs(etime);
        int eTime = Integer.valueOf(eTimes[0]).intValue() * 3600
                + Integer.valueOf(eTimes[1]).intValue() * 60
                + Integer.valueOf(eTimes[2]).intValue();

        // Both differences must be positive, so a current time equal to either end counts as
        // outside, and a start time not earlier than the end time always gives false.
        if (cTime - sTime > 0 && eTime - cTime > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将秒数转换为“x小时 x分钟 x秒”或“x分钟 x秒”格式
     */
    public static String convertSecToHMS(String lgSec) {
        int tmpi = 0;
        int h = 0;
        int m = 0;
        int s = 0;

        // Values of 60 or less skip both branches and keep this raw "N秒" form.
        String ret = lgSec + "秒";

        tmpi = Integer.valueOf(lgSec).intValue();
        // The hours branch leaves only the seconds in tmpi, so the minutes branch below is
        // skipped; 3725 gives "1小时 2分钟 5秒". Exactly 3600 is not over the limit and becomes "60分钟
        // 0秒".
        if (tmpi > 3600) {
            h = tmpi / 3600;
            m = (tmpi % 3600) / 60;
            s = (tmpi % 3600) % 60;
            tmpi = s;

            ret = h + "小时 " + m + "分钟 " + s + "秒";
        }

        if (tmpi > 60) {
            ret = tmpi / 60 + "分钟 " + (tmpi % 60) + "秒";
        }

        return ret;
    }

    /**
     * 获取当前时间(年月日时分秒)<br>
     *
     * @return 【格式 为：yyyy-MM-dd HH:mm:ss】
     */
    public static String getCurrDateTime() {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US);
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static String getCurrTime() {
        return CommonUtils.currentTime();
    }

    public static String getCurrDate() {
        return CommonUtils.currentDate();
    }

    public static boolean isDate(String sDate) {
        return CommonUtils.isValidDate(sDate);
    }

    /**
     * 金额数字格式化<br>
     */
    public static String formatCurrency(double amount) {
        return CommonUtils.formatCurrency(amount);
    }

    public static String formatNumber(double amount, String format,
                                      Locale locale) {
        return CommonUtils.formatNumber(amount, format, locale);
    }

    public static String formatNumber(double amount, String format) {
        return CommonUtils.formatNumber(amount, format, Locale.getDefault());
    }

    /**
     * 获取HEX字符串（每个字节之间有一个分隔字符）<br>
     */
    public static String bytesToHexString(byte[] bs, String delimiter) {
        // Null or empty input returns the empty string.
        String tmp = "";

        if (bs != null && bs.length > 0) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < bs.length; i++) {
                // %02X prints negative bytes as their unsigned value, so {0x1F, -1} with ":" gives
                // "1F:FF"; the delimiter goes only between bytes.
                sb.append(String.format("%02X", bs[i]));
                if (i < (bs.length - 1)) {
                    sb.append(delimiter);
                }
            }
            tmp = sb.toString();
        }

        return tmp;
    }

    /**
     * 16进制字符串转换成byte数组，如"1f"转化成0x1f<br>
     */
    public static byte[] hexStringToBytes(String data) {
        return CommonUtils.hexToBytes(data);
    }

    /**
     * 身份证号码校验码获取
     */
    public static String getPersonIdCheckCode(String idCard) {
        return CommonUtils.calcIdCheckCode(idCard);
    }

    /**
     * 判断字符串是否是身份证号
     */
    public static boolean isPersonId(String idCard) {
        return CommonUtils.isValidIdCard(idCard);
    }

    /**
     * 隐藏字符串的一部分，如隐藏掉30000000000000000中间的8个0。
     * strOrg 为原始字符串，start 为开始位置，length 隐藏长度，mask 隐藏符号<br>
     */
    public static String hidePartStr(String strOrg, int start, int length,
                                     String mask) {
        String result = "";
        String preStr = "";
        String maskStr = "";
        String nextStr = "";

        // For example, "30000000000000000" (17 chars) with start 4 and length 8 gives "3000", then
        // eight masks, then "00000".
        if (start > 0) {
            preStr = strOrg.substring(0, start);
        }

        // When the span reaches or passes the end, length is cut to the characters left after
        // start and nothing follows the mask.
        if ((start + length) < strOrg.length()) {
            nextStr = strOrg.substring(start + length);
        } else {
            length = strOrg.length() - start;
        }

        for (int i = 0; i < length; i++) {
            maskStr += mask;
        }

        result = preStr + maskStr + nextStr;
        return result;
    }

    /**
     * 统计字符串中出现子字符的次数<br>
     */
    public static int countChar(String str, char subChar) {
        int cnt = 0;
        for (int p = 0; p < str.length(); p++) {
            if (str.charAt(p) == subChar) {
                cnt += 1;
            }
        }

        return cnt;
    }

    // /////////////////////////////////////////////////////////////////////////
    // 校验字符串是否满足要求函数

    public static boolean isAlphaSpace(String input) {
        // Null gives false, while an empty string gives true because the loop never runs;
        // Character.isLetter also accepts non-Latin letters such as Chinese characters.
        boolean flag = false;
        if (input != null) {
            boolean toggle = true;
            int len = input.length();
            for (int i = 0; i < len; i++) {
                if (!(Character.isLetter(input.charAt(i)) || (input.charAt(i) == ' '))) {
                    toggle = false;
                    break;
                }
            }
            flag = toggle;
        }
        return flag;
    }

    public static boolean isEmpty(String input) {
        return CommonUtils.isEmpty(input);
    }

    public static boolean isNotEmpty(String input) {
        return CommonUtils.notEmpty(input);
    }

    public static boolean isEmail(String input) {
        // The local part allows letters, digits, underscore, hyphen and dot. The domain is either
        // dotted labels or a bracketed three-number prefix, and it ends in 2 to 4 letters or 1 to
        // 3 digits with an optional closing bracket.
        return input
                .matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    }

    public static boolean isNumber(String input) {
        return CommonUtils.isDigits(input);
    }

    public static long toMoneyFen(String input) {
        // Converts yuan to fen; Math.round absorbs binary fraction error, so "12.34" gives 1234.
        // Non-numeric input throws NumberFormatException.
        double d = Double.parseDouble(input) * 100;
        return Math.round(d);
    }

    public static String repeat(String s, int count) {
        StringBuilder builder = new StringBuilder();
        // A zero or negative count returns an empty string.
        for (int i = 0; i < count; i++) {
            builder.append(s);
        }
        return builder.toString();

    }

}
