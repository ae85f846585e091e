/*
 * Renders text as a QR code bitmap of the requested size, optionally with a logo in the centre.
 * The logo is first scaled to fit within a fifth of each dimension, and ZXing then encodes the
 * content into a BitMatrix at full size. Each pixel comes from the logo where the logo covers it
 * and is not fully transparent; otherwise it is black or white from the matrix. Any failure
 * returns null rather than throwing.
 */
package cn.net.allario.android.appsdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public final class QrCodeEncoder {

    // Generate the QR code image, with the optional logo scaled down and placed in the centre
    public static Bitmap createQrCode(final String contentStr,
                                      final int qrCodeWidth, final int qrCodeHeight,
                                      final Bitmap logoBitmap) {
        // Empty or null content, or a size that is not positive, returns null before any work is
        // done.
        if ((!CommonUtils.notEmpty(contentStr)) || (qrCodeWidth <= 0)
                || (qrCodeHeight <= 0)) {
            return null;
        }
        try {
            Bitmap bitmap = null;
            if (logoBitmap != null) {
                final Matrix matrix = new Matrix();
                // The logo is scaled so neither side exceeds a fifth of the code. For example, a
                // 500x500 code with a 200x100 logo gives min(100/200, 100/100) = 0.5, so the logo
                // becomes 100x50.
                final float scaleFactor = Math.min(qrCodeWidth * 1.0f / 5f
                        / logoBitmap.getWidth(), qrCodeHeight * 1.0f / 5f
                        / logoBitmap.getHeight());
                matrix.postScale(scaleFactor, scaleFactor);
                bitmap = Bitmap.createBitmap(logoBitmap, 0, 0,
                        logoBitmap.getWidth(), logoBitmap.getHeight(), matrix,
                        true);
            }
            int bitmapColor = 0;
            int bitmapWidth = 0;
            int bitmapHeight = 0;
            // Without a logo the overlay has zero width and height, so the rectangle test in the
            // loop never matches and every pixel comes from the matrix.
            int bitmapX = qrCodeWidth / 2;
            int bitmapY = qrCodeHeight / 2;
            if (bitmap != null) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                bitmapX = (qrCodeWidth - bitmapWidth) / 2;
                // Centres the logo. Continuing the example, (500 - 100) / 2 = 200 and (500 - 50) /
                // 2 = 225.
                bitmapY = (qrCodeHeight - bitmapHeight) / 2;
            }
            final Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is ZXing's highest error correction, leaving the most redundancy for the
            // modules the logo hides.
            hints.put(EncodeHintType.ERROR_CORRECTION,
                    ErrorCorrectionLevel.H);
            // With no quiet-zone margin, the modules fill the whole bitmap.
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix bitMatrix = new QRCodeWriter().encode(
                    contentStr, BarcodeFormat.QR_CODE, qrCodeWidth,
                    qrCodeHeight, hints);
            // Row-major ARGB pixels indexed y * width + x, matching setPixels with a stride of
            // qrCodeWidth.
            int[] pixels = new int[qrCodeWidth * qrCodeHeight];
            for (int y = 0; y < qrCodeHeight; y++) {
                for (int x = 0; x < qrCodeWidth; x++) {
                    if ((x >= bitmapX) && (x < bitmapX + bitmapWidth)
                            && (y >= bitmapY)
                            && (y < bitmapY + bitmapHeight)) {
                        bitmapColor = 0;
                        if (bitmap != null) {
                            bitmapColor = bitmap.getPixel(x - bitmapX, y
                                    - bitmapY);
                        }
                        // Transparent logo pixels show the QR code beneath
                        if (bitmapColor == 0) {
                            if (bitMatrix.get(x, y)) {
                                bitmapColor = 0xff000000;
                            } else {
                                bitmapColor = 0xffffffff;
                            }
                        }
                        pixels[(y * qrCodeWidth + x)] = bitmapColor;
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[(y * qrCodeWidth + x)] = 0xff000000;
                        } else {
                            pixels[(y * qrCodeWidth + x)] = 0xffffffff;
                        }
                    }
                }
            }
            // ARGB_8888 keeps the full alpha and colour of the copied logo pixels.
            Bitmap returnBitmap = Bitmap.createBitmap(
                    qrCodeWidth, qrCodeHeight, Bitmap.Config.ARGB_8888);
            returnBitmap.setPixels(pixels, 0, qrCodeWidth, 0, 0,
                    qrCodeWidth, qrCodeHeight);
            return returnBitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
