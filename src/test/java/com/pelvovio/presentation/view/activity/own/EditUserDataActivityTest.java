/*
 * Walks from the edit-user-data screen into its rows: openRow starts that screen, clicks the given
 * row and returns the screen the click opened. The nickname and description tests type into
 * edt_nic, press TV_Right and read the saved field of u1001 back from the store. The code test
 * reads the QR bitmap off the screen, turns it into a black and white camera frame and feeds it to
 * the scanner, which must then open u1001's user centre.
 */
package com.pelvovio.presentation.view.activity.own;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.scan.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditUserDataActivityTest extends MiscScreenTest {

    /** My data as my centre opens it, then the row clicked. */
    private <T extends android.app.Activity> T openRow(int row) throws Exception {
        EditUserDataActivity.startActivity(caller());
        EditUserDataActivity data = openStarted();
        data.findViewById(row).performClick();
        return openStarted();
    }

    @Test
    public void aNewNicknameIsSavedAndAnEmptyOneRefused() throws Exception {
        EditUserNicActivity nic = openRow(R.id.nicName_rl);
        // An empty nickname must be refused with a toast and leave the screen open for the second
        // try below.
        type(nic, R.id.edt_nic, "");
        nic.findViewById(R.id.TV_Right).performClick();
        waitForToast(nic.getString(R.string.edit_not_input_nic));
        type(nic, R.id.edt_nic, "伟哥");
        nic.findViewById(R.id.TV_Right).performClick();
        waitForFinish(nic);
        assertEquals("伟哥", server.db.byId("users", "u1001").getString("nickName"));
    }

    @Test
    public void aNewDescriptionIsSaved() throws Exception {
        EditUserDescriptionActivity description = openRow(R.id.description_rl);
        // The description screen reuses the edt_nic id for its input.
        type(description, R.id.edt_nic, "周日也踢");
        description.findViewById(R.id.TV_Right).performClick();
        waitForFinish(description);
        assertEquals("周日也踢", server.db.byId("users", "u1001").getString("personalDescription"));
    }

    @Test
    public void myCodeShowsWhoseItIsAndScannedOpensMyPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // as given before, so no screen asks for it
        MyCodeActivity code = openRow(R.id.my_code_rl);
        assertEquals("张伟", text(code, R.id.user_name));

        // the scan button's scanner, its camera seeing the code that the screen shows
        ImageView pic = (ImageView) code.findViewById(R.id.code_pic);
        // The test waits until the code image is a BitmapDrawable before reading its pixels.
        waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        int w = shown.getWidth(), h = shown.getHeight();
        int[] pixels = new int[w * h];
        shown.getPixels(pixels, 0, w, 0, 0, w, h);
        // A YUV 4:2:0 frame holds a w*h luminance plane followed by w*h/2 chroma bytes; a 200 by
        // 200 image gives 40000 + 20000 = 60000 bytes, of which only the first 40000 are written
        // below.
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // The blue channel is thresholded at 127, so each luminance byte is 255 for a light
            // pixel and 0 for a dark one, while the chroma bytes stay 0.
            yuv[i] = (byte) ((pixels[i] & 0xff) > 127 ? 255 : 0);
        }
        code.startActivity(new Intent(code, ScannerActivity.class));
        ScannerActivity scanner = openStarted();
        Camera camera = Camera.open();
        Camera.Parameters size = camera.getParameters();
        // The preview size is set to the bitmap's width and height, so the scanner reads the frame
        // with the size it was built for.
        size.setPreviewSize(w, h);
        camera.setParameters(size);
        scanner.onPreviewFrame(yuv, camera);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The scan must start UserCenterActivity with u1001 in the user_id query parameter of its
        // data URI.
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u1001", opened.getData().getQueryParameter("user_id"));
    }
}
