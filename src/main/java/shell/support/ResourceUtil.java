/*
 * Decodes a bitmap resource and scales it to a fixed width or a fixed height, deriving the other
 * side from the source's aspect ratio.
 */
package shell.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 读取图片资源并按宽或高等比缩放 */
public class ResourceUtil {

    public static Bitmap readBitMapW(Context context, Resources res, int resId, int width, int height) {
        Bitmap src = BitmapFactory.decodeResource(res, resId);
        // Integer math: a 200x100 source at width 50 gives 50*100/200 = 25, and the max keeps a
        // result that truncates to 0 at 1 pixel.
        int scaledHeight = Math.max(1, src.getHeight() * width / src.getWidth());
        return Bitmap.createScaledBitmap(src, width, scaledHeight, true);
    }

    public static Bitmap readBitMapH(Context context, Resources res, int resId, int width, int height) {
        Bitmap src = BitmapFactory.decodeResource(res, resId);
        // Mirrors readBitMapW, deriving the width from the height instead.
        int scaledWidth = Math.max(1, src.getWidth() * height / src.getHeight());
        return Bitmap.createScaledBitmap(src, scaledWidth, height, true);
    }
}
