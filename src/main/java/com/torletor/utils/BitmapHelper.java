package com.torletor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compression of pictures: sizes are in KB (0 = no limit).
 */
public class BitmapHelper {
    /**
     * JPEG, lowering the quality until it fits maxSize KB (or reaches 10).
     */
    public static ByteArrayOutputStream compressToOutput(Bitmap bitmap, int maxSize, boolean recycle)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (maxSize > 0 && bos.size() / 1024 > maxSize && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return bos;
    }

    public static void compressToFile(Bitmap bitmap, File file, int maxSize) throws IOException {
        ByteArrayOutputStream bos = compressToOutput(bitmap, maxSize, false);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bos.writeTo(out);
        } finally {
            out.close();
        }
    }

    /**
     * The picture of the file scaled down (by powers of two) into maxWidth x maxHeight when both
     * are set, then to maxSize KB when set; null when the file is not a picture.
     */
    public static Bitmap compressToBitmap(String path, int maxSize, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth > (long) maxWidth * sample || options.outHeight > (long) maxHeight * sample) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        byte[] bytes = compressToOutput(bitmap, maxSize, true).toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The whole content of a scroll view (its first child), not only the visible part.
     */
    public static Bitmap getScrollViewBitmap(View view) {
        View content = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                ? ((ViewGroup) view).getChildAt(0) : view;
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        return bitmap;
    }
}
