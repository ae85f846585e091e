/*
 * Static helpers for log tags, current time and date strings, strict yyyyMMdd checks, number
 * formatting, hex decoding and 18-character ID numbers. isValidIdCard builds on calcIdCheckCode,
 * which requires isDigits, and on isValidDate for the embedded date. The date and number helpers
 * create a new formatter on each call and turn failures into an empty string or false instead of
 * throwing.
 */
package cn.net.allario.android.appsdk.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CommonUtils {

    // Generate A Log Tag
    public static String buildLogTag(String strTag, Class objClass) {
        String strLogTag;
        // A null or empty tag leaves out the middle part. For example, tag "Net" with class Foo
        // gives "JftLog_Net_Foo", and no tag gives "JftLog_Foo".
        if ((strTag != null) && (!strTag.equals(""))) {
            strLogTag = "JftLog" + "_" + strTag + "_" + objClass.getSimpleName();
        } else {
            strLogTag = "JftLog" + "_" + objClass.getSimpleName();
        }
        return strLogTag;
    }

    // Split A 6 Or 4 Digit String Into Two-Digit Pairs
    public static String[] splitDigitPairs(String threeDigitPairs) {
        // Other lengths return the defaults unchanged. A 4-character input fills only the first
        // two pairs, so "0930" gives "09", "30", "00".
        String[] arDigitPairs = {"00", "00", "00"};
        if (threeDigitPairs.length() == 6) {
            arDigitPairs[0] = threeDigitPairs.substring(0, 2);
            arDigitPairs[1] = threeDigitPairs.substring(2, 4);
            arDigitPairs[2] = threeDigitPairs.substring(4, 6);
        }
        if (threeDigitPairs.length() == 4) {
            arDigitPairs[0] = threeDigitPairs.substring(0, 2);
            arDigitPairs[1] = threeDigitPairs.substring(2, 4);
        }
        return arDigitPairs;
    }

    // Generate Now Time Like "HHmmss"
    public static String currentTime() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe, and
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("HHmmss", Locale.US);
        return format.format(new Date(System.currentTimeMillis()));
    }

    // Generate Now Date Like "yyyyMMdd"
    public static String currentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return format.format(new Date(System.currentTimeMillis()));
    }

    // Determine If A "yyyyMMdd" Date Can Be Parsed
    public static boolean isValidDate(String dateValue) {
        boolean result;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32 instead of
        // rolling them into the next month.
        format.setLenient(false);
        try {
            format.parse(dateValue);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    // Format Value As Currency
    public static String formatCurrency(double amount) {
        String strFormat = "";
        try {
            // The default locale's currency format is used. The cast sits inside the try, so an
            // instance that is not a DecimalFormat also yields an empty string.
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance();
            strFormat = formatter.format(amount);
        } catch (Exception e) {
            strFormat = "";
        }
        return strFormat;
    }

    // Format Value By The Number Format Pattern
    public static String formatNumber(double amount, String pattern, Locale formatLocale) {
        String strFormat = "";
        try {
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(formatLocale);
            // applyPattern throws on an invalid pattern, which is caught and returned as an empty
            // string.
            formatter.applyPattern(pattern);
            strFormat = formatter.format(amount);
        } catch (Exception e) {
            strFormat = "";
        }
        return strFormat;
    }

    // Convert Hex String To Byte[]
    public static byte[] hexToBytes(String hexValue) {
        hexValue = hexValue.toUpperCase();
        // Two hex characters make one byte, so an odd trailing character is ignored.
        byte[] arReturn = new byte[hexValue.length() / 2];
        String strDecimal = "0123456789ABCDEF";
        char[] arHex = hexValue.toCharArray();

        for (int i = 0; i < arReturn.length; i++) {
            int iLeft = i * 2;
            // The first character gives the high four bits and the second the low four. "1f" is
            // upper-cased to "1F", giving 1 shifted left 4 OR 15 = 31.
            arReturn[i] = (byte) (((byte) strDecimal.indexOf(arHex[iLeft]) << 4) | (byte) strDecimal.indexOf(arHex[iLeft + 1]));
        }
        return arReturn;
    }

    // Calculate Id Card's No Check Code
    public static String calcIdCheckCode(String idCard) {
        String checkCode = "";
        // Anything other than exactly 17 ASCII digits returns an empty string.
        if (isDigits(idCard) && (idCard.length() == 17)) {
            char[] idCards = idCard.toCharArray();
            int[] chkCodes = new int[idCard.length()];
            int index = 0;
            for (char cIdCard : idCards) {
                chkCodes[index] = Integer.parseInt(String.valueOf(cIdCard));
                index++;
            }
            int[] weights = {
                    7, 9, 10, 5, 8, 4, 2, 1, 6,
                    3, 7, 9, 10, 5, 8, 4, 2};
            int total = 0;
            for (int i = 0; i <= 16; i++) {
                total = total + chkCodes[i] * weights[i];
            }

            // total % 11 is 0 to 10, so this gives 2 to 12; 10, 11 and 12 map to "X", "0" and "1".
            // For example, seventeen zeros give 12 - 0 = 12, so the check code is "1".
            total = 12 - total % 11;

            if (total == 10) {
                checkCode = "X";
            } else if (total == 11) {
                checkCode = "0";
            } else if (total == 12) {
                checkCode = "1";
            } else {
                checkCode = String.valueOf(total);
            }
        }
        return checkCode;
    }

    // Determine If Id Card Is Valid
    public static boolean isValidIdCard(String idCard) {
        boolean flag = false;
        // Only 18-character input can pass. The last character is compared ignoring case, so a
        // lowercase x matches "X".
        if (idCard.length() == 18) {
            String newIdCard = idCard.substring(0, 17);
            String checkCode = idCard.substring(17, 18);
            String truthCode = calcIdCheckCode(newIdCard);

            if (checkCode.equalsIgnoreCase(truthCode)) {
                // Characters 6 to 13 must form a real yyyyMMdd date.
                String newIdCardDate = idCard.substring(6, 14);
                flag = isValidDate(newIdCardDate);
            }
        }
        return flag;
    }

    // Check If String Is Empty
    public static boolean isEmpty(String strValue) {
        if (strValue == null || strValue.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    // Check If String Is Not Empty
    public static boolean notEmpty(String strValue) {
        return !isEmpty(strValue);
    }

    // Check If String Is Digital String
    public static boolean isDigits(String input) {
        // Null and empty input are not digit strings, and only ASCII 0 to 9 count, not other
        // Unicode digits.
        if (input == null || "".equals(input)) {
            return false;
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
