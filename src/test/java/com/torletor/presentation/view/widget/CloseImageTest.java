/*
 * Checks CloseImage's two image children: the picture is child 0 and the close icon is child 1.
 * Setting either source must leave the other view's drawable as it was, tested with the close icon
 * set first. Robolectric's drawable shadow reports which resource id each drawable was created
 * from.
 */
package com.torletor.presentation.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.torletor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloseImageTest {

    @Test
    public void theCloseIconGoesOnTopAndThePictureUnderIt() {
        CloseImage image = new CloseImage(RuntimeEnvironment.getApplication());
        ImageView picture = (ImageView) image.getChildAt(0);
        ImageView close = (ImageView) image.getChildAt(1); // added last, drawn on top

        image.setCloseSrc(R.drawable.btn_delete);
        // Setting only the close icon must not give the picture any drawable.
        assertNull(picture.getDrawable());
        assertEquals(R.drawable.btn_delete, shadowOf(close.getDrawable()).getCreatedFromResId());

        image.setImageSrc(R.drawable.btn_write_state_andpic);
        assertEquals(R.drawable.btn_write_state_andpic, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Setting the picture afterwards must not replace the close icon.
        assertEquals(R.drawable.btn_delete, shadowOf(close.getDrawable()).getCreatedFromResId());
    }
}
