/*
 * Performs blocking HTTP and HTTPS requests (bitmap download, GET and POST) through
 * HttpURLConnection while carrying one session cookie between them. Each request sends the stored
 * cookie, and each response read without error that has a Set-Cookie header replaces it. The
 * instance therefore holds shared state, and separate instances do not share a session. Each
 * method returns null on failure instead of throwing.
 */
package cn.net.allario.android.appsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public final class HttpHelper {

    /**
     * Holds only the name=value part of the last Set-Cookie header received, so "SID=abc; Path=/"
     * is stored as "SID=abc". It is null until a response sets one.
     */
    public String cookie = null;

    public final Bitmap downloadBitmap(String url, int connectionTimeout) {

        Bitmap result = null;

        try {
            java.net.URL url_ = new java.net.URL(url);
            HttpURLConnection connection = null;

            // HttpsURLConnection is a subclass, so both branches yield the same base type. "https"
            // is matched by prefix and is case-sensitive.
            if (url.startsWith("https")) {
                connection = (HttpsURLConnection) url_.openConnection();
            } else {
                connection = (HttpURLConnection) url_.openConnection();
            }

            // The connect timeout comes from the caller, but the read timeout is fixed at 5000 ms.
            connection.setConnectTimeout(connectionTimeout);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            //1. 设置读取超时时长

            connection.setReadTimeout(5000);

            if (this.cookie != null) {
                //2. 向服务器端发送cookie

                connection.setRequestProperty("Cookie", cookie);
            }

            connection.connect();

            // getInputStream throws for error statuses, so an HTTP error ends in the catch and
            // returns null.
            InputStream responseStream = connection.getInputStream();
            // decodeStream returns null for a body that is not an image, so a null result can also
            // mean an undecodable response.
            result = BitmapFactory.decodeStream(responseStream);
            responseStream.close();

            //3. 获取cookie
            String getCookie = connection.getHeaderField("set-cookie");
            if (getCookie != null) {
                int end = getCookie.indexOf(";");
                this.cookie = end >= 0 ? getCookie.substring(0, end) : getCookie;
            }

            connection.disconnect();
        } catch (Exception e) {

        }

        return result;
    }

    public final String httpGet(String address, int timeOut) {

        StringBuilder result = null;

        try {
            URL url = new URL(address);

            HttpURLConnection connection = null;
            if (address.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setRequestMethod("GET");
            // Here the connect timeout is fixed at 15000 ms and timeOut limits each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(timeOut);

            if (this.cookie != null) {
                //2. 向服务器端发送cookie

                connection.setRequestProperty("Cookie", cookie);
            }

            connection.connect(); // 开始连接

            InputStream responseStream = connection.getInputStream();

            // InputStreamReader decodes the body with the platform default charset.
            BufferedReader response = new BufferedReader(new InputStreamReader(responseStream));
            result = new StringBuilder();

            String check = "";
            Date timeNow = new Date();
            timeNow.getTime();

            try {
                // readLine strips line breaks, so "a\nb" comes back as "ab".
                while ((check = response.readLine()) != null) {
                    result.append(check);
                }
            } catch (IOException e) {
                connection.disconnect();
                // Rethrowing sends control to the outer catch, which returns null, and the cookie
                // is then left unchanged.
                throw e;
            } finally {
                responseStream.close();
            }

            //3. 获取cookie
            String getCookie = connection.getHeaderField("set-cookie");
            if (getCookie != null) {
                int end = getCookie.indexOf(";");
                this.cookie = end >= 0 ? getCookie.substring(0, end) : getCookie;
            }

            connection.disconnect();

        } catch (Exception e) {
            // Any exception, including an error status that getInputStream raises as IOException,
            // is printed and yields null.
            e.printStackTrace();
            return null;
        }

        return result.toString();
    }

    public final String httpPost(String address, String sendedContent, int timeOut) {

        URL url = null;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            new StringBuilder("MalformedURLException:").append(e.getMessage());
            return null;
        }

        //1. 建立与地址之间的连接通道
        HttpURLConnection connection = null;
        try {
            if (address.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            // Output must be enabled before connect so the request body can be written afterwards.
            connection.setDoOutput(true);
            connection.setDoInput(true);

            //2. 设置建立连接方式
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(timeOut);

            //4. 向服务器端发送cookie和接受服务器端发送的cookie
            if (this.cookie != null) {
                //2. 向服务器端发送cookie

                connection.setRequestProperty("Cookie", cookie);
            }

            connection.setUseCaches(false);

            //3. 发送建立连接指令
            connection.connect();
        } catch (IOException e) {
            new StringBuilder("conn IOException:").append(e.getMessage());
            return null;
        }

        //4. 向服务器端写入参数
        PrintWriter out = null;
        try {
            // PrintWriter encodes the body with the platform default charset, and flush pushes it
            // into the connection's stream.
            out = new PrintWriter(connection.getOutputStream());
            out.write(sendedContent);
            out.flush();
        } catch (IOException e) {
            new StringBuilder("write IOException:").append(e.getMessage());
            connection.disconnect();
            return null;
        }

        //5. 读取服务器端反馈
        try {
            // Reading the response code completes the request. Any status other than 200,
            // including other 2xx codes, returns null.
            if (connection.getResponseCode() != 200) {
                out.close();
                connection.disconnect();
                return null;
            }
        } catch (IOException e) {
            new StringBuilder("answer IOException:").append(e.getMessage());
            out.close();
            connection.disconnect();
            return null;
        }

        StringBuilder result = null;
        try {
            // 获取服务端返回的数据
            InputStream responseStream = connection.getInputStream();
            BufferedReader response = new BufferedReader(new InputStreamReader(responseStream));
            result = new StringBuilder();
            String check = "";
            Date timeNow = new Date();
            timeNow.getTime();
            // 读取出错时返回 null
            while (true) {
                try {
                    while ((check = response.readLine()) != null) {
                        result.append(check);
                    }
                } catch (IOException e) {
                    new StringBuilder("read IOException:").append(e.getMessage());
                    connection.disconnect();
                    out.close();
                    responseStream.close();
                    return null;
                }
                break;
            }
            responseStream.close();
            response.close();
        } catch (IOException e) {
            new StringBuilder("recv IOException:").append(e.getMessage());
            out.close();
            connection.disconnect();
            return null;
        }

        // 接受服务端返回的cookie
        String getCookie = connection.getHeaderField("set-cookie");
        if (getCookie != null) {
            int end = getCookie.indexOf(";");
            this.cookie = end >= 0 ? getCookie.substring(0, end) : getCookie;
        }

        connection.disconnect();
        out.close();

        return result.toString();
    }
}
