/*
 * Reads typed values from a JSONObject by key; each method passes the key and the caller's default
 * straight to the matching JsonUtils2 helper.
 */
package cn.net.allario.android.appsdk.open.utils;

import cn.net.allario.android.appsdk.util.JsonUtils2;

import org.json.JSONObject;

public class JsonUtils {

    public static String getString(JSONObject json, String name, String defVal) {
        return JsonUtils2.getStringOr(json, name, defVal);
    }

    public static int getInt(JSONObject json, String name, int defVal) {
        return JsonUtils2.getIntOr(json, name, defVal);
    }

    public static long getLong(JSONObject json, String name, long defVal) {
        return JsonUtils2.getLongOr(json, name, defVal);
    }
}
