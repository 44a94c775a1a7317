/*
 * Drives the QR scanner with synthetic camera frames. The away-team picker opens the scanner; a
 * plain-text code is refused with a toast, and a team URL finishes the scanner and posts an event
 * carrying the team id. Each frame is built by rendering a QR bitmap and thresholding it into the
 * luminance plane of an NV21 buffer. A handler registered on the app event hub records every
 * event, so the test can read the id afterwards.
 */
package com.pelvovio.presentation.view.activity.scan;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.view.activity.match.SelectAwayActivity;
import com.pelvovio.utils.QRCodeUtil;
import com.torletor.event.AppEventHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest extends MatchScreenTest {

    /** A camera preview frame (its Y plane; NV21 size) showing the QR code of the text. */
    private static byte[] frame(String text, int size) {
        Bitmap code = QRCodeUtil.createQRImage2(text, size, size, null);
        int[] pixels = new int[size * size];
        code.getPixels(pixels, 0, size, 0, 0, size, size);
        // NV21 is a full Y plane followed by half as many bytes of interleaved chroma; for size
        // 240 that is 57600 + 28800 = 86400 bytes, and the chroma bytes stay zero.
        byte[] yuv = new byte[size * size * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // Takes the low byte (the blue channel) as brightness and thresholds it at 127, so
            // every pixel becomes 0 or 255; a white pixel 0xFFFFFFFF gives 255, which is stored as
            // the byte -1.
            yuv[i] = (byte) ((pixels[i] & 0xff) > 127 ? 255 : 0);
        }
        return yuv;
    }

    @Test
    public void aScannedTeamCodeBecomesTheAwayTeamAndTextIsRefused() throws Exception {
        final List<Event> events = new ArrayList<Event>();
        // Records every event the hub delivers, so the scan result can be read once the scanner
        // finishes.
        AppEventHub.getInstance().register(new EventHandler() {
            public int handle(Event event) {
                events.add(event);
                return 0;
            }
        }, 10000);
        SelectAwayActivity away = Robolectric.buildActivity(SelectAwayActivity.class).setup().get();
        away.findViewById(R.id.scanTeam).performClick();
        final ScannerActivity scanner = openStarted();
        // The camera's preview size is set to 240 by 240 to match the frames fed in below.
        Camera camera = Camera.open();
        Camera.Parameters size = camera.getParameters();
        size.setPreviewSize(240, 240);
        camera.setParameters(size);

        scanner.onPreviewFrame(frame("just text", 240), camera);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(scanner.getString(R.string.scan_result_error), ShadowToast.getTextOfLatestToast());
        // A refused scan leaves the scanner open for another try.
        assertFalse(scanner.isFinishing());

        scanner.onPreviewFrame(frame("http://www.pelvovio.cn/team/detail?team_id=t2002", 240), camera);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        // The first recorded event carries the team id from the URL's team_id parameter.
        assertEquals("t2002", events.get(0).getExtra().getString("id"));
        // An all-zero buffer, which is a black frame, decodes to null.
        assertTrue(ScannerActivity.decode(new byte[240 * 240 * 3 / 2], 240, 240) == null);
    }
}
