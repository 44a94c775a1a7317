/*
 * Renders text into a QR code bitmap with high error correction, optionally draws a scaled logo at
 * its centre, and either saves the result to a file path or returns it. Both create methods encode
 * the text into a bit matrix, map each set module to opaque black and each clear one to opaque
 * white in a row-major pixel array, and then pass the bitmap to addLogo when an icon is given.
 * Exceptions inside the outer try become false or null instead of reaching the caller.
 */
package com.pelvovio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;
import java.util.Map;

public class QRCodeUtil {

    private static final int PADDING_SIZE_MIN = 20;

    /**
     * Returns null for a missing or zero-sized QR bitmap, and the QR bitmap unchanged for a
     * missing or zero-sized logo. Otherwise it returns a new ARGB copy with the logo drawn on top,
     * or null if drawing throws.
     */
    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logo) {
        if (qrBitmap == null) {
            return null;
        }
        if (logo == null) {
            return qrBitmap;
        }
        int qrBitmapWidth = qrBitmap.getWidth();
        int qrBitmapHeight = qrBitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        int imageWidth = qrBitmapWidth;
        if (qrBitmapWidth == 0 || qrBitmapHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return qrBitmap;
        }

        // Scales the logo so its width becomes one fifth of the QR width: a 500 px code and a 200
        // px logo give 500 / 5 / 200 = 0.5, so the logo is drawn 100 px wide.
        float scaleFactor = imageWidth * 1.0f / 5 / logoWidth;
        Bitmap finalOutImg = null;
        try {
            finalOutImg = Bitmap.createBitmap(imageWidth, qrBitmapHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalOutImg);
            canvas.drawBitmap(qrBitmap, 0f, 0f, null);
            // Scaling about the image centre and then drawing at the unscaled centred offset keeps
            // the logo centred. With a 500x500 code and a 200x200 logo, it is drawn at 150,150 and
            // lands at 200..300 after the 0.5 scale.
            canvas.scale(scaleFactor, scaleFactor, imageWidth / 2, qrBitmapHeight / 2);
            canvas.drawBitmap(logo, (qrBitmapWidth - logoWidth) / 2, (qrBitmapHeight - logoHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            finalOutImg = null;
            e.getStackTrace();
        }
        return finalOutImg;
    }


    /**
     * 生成二维码图片
     *
     * @param content 链接
     * @param width   二维码图片宽
     * @param height  二维码图片高
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap icon) {
        try {
            if (content == null || "".equals(content)) {
                return false;
            }
            // 配置参数
            Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps the code readable with part of it covered, which leaves room for the
            // logo over the centre.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            BitMatrix bitMatrix = null;
            try {
                bitMatrix = new QRCodeWriter().encode(content,
                        BarcodeFormat.QR_CODE, width, height, hints);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // The array is indexed y * width + x, which matches the stride of width passed to
            // setPixels below.
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            if (icon != null) {
                qrBitmap = addLogo(qrBitmap, icon);
            }
            // Returns false when addLogo yields null; otherwise it returns whatever the file
            // helper's save reports.
            return qrBitmap == null ? false : com.torletor.utils.FileUtil.saveBitmap(qrBitmap, com.torletor.utils.FileUtil.CODE_PICTURE_PATH);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 生成二维码图片
     *
     * @param content 链接
     * @param width   二维码图片宽
     * @param height  二维码图片高
     */
    public static Bitmap createQRImage2(String content, int width, int height, Bitmap icon) {
        try {
            if (content == null || "".equals(content)) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            BitMatrix bitMatrix = null;
            try {
                bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            // Unlike createQRImage, this returns the bitmap itself, and returns null on empty
            // content or on any caught exception.
            return icon == null ? bitmap : addLogo(bitmap, icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
