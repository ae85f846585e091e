/*
 * Renders text into a QR code Bitmap of the given size with the given logo, using a new
 * QrCodeEncoder for each call.
 */
package cn.net.allario.android.appsdk.open.utils;

import android.graphics.Bitmap;

import cn.net.allario.android.appsdk.util.QrCodeEncoder;

public class QRCodeUtils {

    public static Bitmap createImage(String content, int width, int height, Bitmap logo) {
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder();
        return qrCodeEncoder.createQrCode(content, width, height, logo);
    }
}
