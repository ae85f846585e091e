/*
 * Read a typed value from a JSONObject, returning the caller's default when the key is missing or
 * its value cannot be converted. Only JSONException is caught, so jo must not be null.
 */
package cn.net.allario.android.appsdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils2 {

    public static String getStringOr(JSONObject jo, String key, String defaultValue) {
        String s = "";
        try {
            s = jo.getString(key);
        } catch (JSONException e) {
            s = defaultValue;
        }
        return s;
    }

    public static int getIntOr(JSONObject jo, String key, int defaultValue) {
        int s = 0;
        try {
            // org.json converts numeric strings, so "12" yields 12, while "abc" falls back to the
            // default.
            s = jo.getInt(key);
        } catch (JSONException e) {
            s = defaultValue;
        }
        return s;
    }

    public static long getLongOr(JSONObject jo, String key, long defaultValue) {
        long s = 0;
        try {
            s = jo.getLong(key);
        } catch (JSONException e) {
            s = defaultValue;
        }
        return s;
    }
}
