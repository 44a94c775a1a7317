/*
 * Renders a link as a 240x240 QR bitmap with createQRImage2 and reads it back with ZXing's
 * QRCodeReader. The decoded text must equal the link, and an empty string must yield null instead
 * of a bitmap.
 */
package com.pelvovio.utils;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeUtilTest {

    @Test
    public void theCodeReadsBackAsItsContent() throws Exception {
        String link = "http://www.pelvovio.cn/team/detail?team_id=42";
        Bitmap code = QRCodeUtil.createQRImage2(link, 240, 240, null);
        assertEquals(240, code.getWidth());

        // getPixels with a stride of 240 fills 57,600 row-major ARGB ints. RGBLuminanceSource
        // takes these directly, and HybridBinarizer turns them into black and white for the
        // reader.
        int[] pixels = new int[240 * 240];
        code.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
        assertEquals(link, new QRCodeReader().decode(image).getText());

        assertNull(QRCodeUtil.createQRImage2("", 240, 240, null));
    }
}
