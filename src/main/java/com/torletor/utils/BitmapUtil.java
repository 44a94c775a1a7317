/*
 * Bitmap helpers for reading image sizes, re-encoding, compositing, recycling, and turning camera
 * pictures upright by their EXIF orientation.
 */
package com.torletor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * {width, height} of an image file, read from its header.
     */
    public static int[] computeSizeByUrl(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixels are allocated. For a file that cannot be
        // decoded, the sizes come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Re-encoded as JPEG of that quality.
     */
    public static Bitmap compressQuality(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        byte[] bytes = bos.toByteArray();
        // The JPEG round trip makes a new bitmap that carries the quality loss, and the input
        // bitmap is left as it was.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A width x height picture of the color, with background and foreground each stretched over
     * it in turn.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground, int color, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The color is filled first so that it shows through transparent parts of both bitmaps,
        // and the foreground, drawn last, lies on top.
        canvas.drawColor(color);
        Rect dst = new Rect(0, 0, width, height);
        if (background != null) {
            // A null source rect draws the whole bitmap, scaled to dst whatever its aspect ratio.
            canvas.drawBitmap(background, null, dst, null);
        }
        if (foreground != null) {
            canvas.drawBitmap(foreground, null, dst, null);
        }
        return result;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The bitmap of the file turned upright as its EXIF orientation says.
     */
    public static Bitmap adjustBitmap(String file, Bitmap bitmap) {
        int degree = 0;
        try {
            int orientation = new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            // If EXIF cannot be read, degree stays 0 and the bitmap is returned unrotated.
            // Mirrored orientations also leave degree at 0.
            e.printStackTrace();
        }
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A ROTATE_90 picture of 4000 x 3000 comes back as 3000 x 4000, and filtering smooths the
        // rotated pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same object when nothing changes, so the source is recycled
        // only when a new bitmap was made, which leaves the result usable.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
