package cn.net.allario.android.appsdk.open.utils;

import android.graphics.Bitmap;

import cn.net.allario.android.appsdk.util.HttpHelper;

/**
 * Public wrapper over one HttpHelper, so every call of an instance shares its session cookie.
 */
public class HttpUtils {

    private HttpHelper httpHelper = new HttpHelper();

    public String getSessionId() {
        return httpHelper.cookie;
    }

    public String webPostByURLConnection(String url, String content, int timeOut) {
        return httpHelper.httpPost(url, content, timeOut);
    }

    public Bitmap webGetBitmapByURLConnection(String url, int timeOut) {
        return httpHelper.downloadBitmap(url, timeOut);
    }
}
