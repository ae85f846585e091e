/*
 * Loads a drawable resource by id, using ContextCompat.getDrawable on Lollipop and later and the
 * older Resources.getDrawable call before it.
 */
package cn.net.allario.android.appsdk.open.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ImageUtils {

    public static Drawable getDrawable(Context ctx, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(ctx, resId);
        } else {
            return ctx.getResources().getDrawable(resId);
        }
    }
}
