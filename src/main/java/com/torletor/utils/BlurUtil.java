package com.torletor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Blurred pictures of a part of the screen (for frosted backgrounds), by a box blur on a scaled
 * down copy.
 */
public class BlurUtil {
    /**
     * The part (left, top, right, bottom) of the activity's window, scaled down by scale and
     * blurred with radius; null when the window is not laid out.
     */
    public static Bitmap doBlur(Activity activity, int left, int top, int right, int bottom, int radius, int scale) {
        View decor = activity.getWindow().getDecorView();
        int width = right - left;
        int height = bottom - top;
        if (width <= 0 || height <= 0 || decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        scale = Math.max(1, scale);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width / scale), Math.max(1, height / scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / scale, 1f / scale);
        canvas.translate(-left, -top);
        decor.draw(canvas);
        return doBlur(activity, bitmap, radius, true);
    }

    /**
     * The part (x, y, width, height) of the window, with radius 8 and scale 8.
     */
    public static Bitmap doBlur(Activity activity, int x, int y, int width, int height) {
        return doBlur(activity, x, y, x + width, y + height, 8, 8);
    }

    /**
     * Blurs the bitmap, in place when canReuse and it is mutable.
     */
    public static Bitmap doBlur(Context context, Bitmap source, int radius, boolean canReuse) {
        Bitmap bitmap = canReuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        boxBlur(pixels, temp, w, h, radius, true);
        boxBlur(temp, pixels, w, h, radius, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One pass of a box blur, along the rows or the columns.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
