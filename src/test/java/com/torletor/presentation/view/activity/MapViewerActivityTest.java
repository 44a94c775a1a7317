/*
 * Opens the map viewer with a site name, an address and a coordinate string, then checks that the
 * name and address appear in their two text views; the coordinates are passed but not checked.
 */
package com.torletor.presentation.view.activity;

import android.app.Application;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewerActivityTest extends SocialScreenTest {

    @Test
    public void aPlaceIsShownWithItsNameAndAddress() throws Exception {
        // As the appointment screens open it: the site name, its address and "longitude,latitude".
        MapViewerActivity.start(caller(), "朝阳公园球场", "北京市朝阳区朝阳公园南路1号", "116.480,39.940");
        // The screen is the activity that the start call just launched, taken through the
        // inherited openStarted.
        MapViewerActivity screen = openStarted();
        assertEquals("朝阳公园球场", ((TextView) screen.findViewById(R.id.NameView)).getText().toString());
        assertEquals("北京市朝阳区朝阳公园南路1号", ((TextView) screen.findViewById(R.id.AddrView)).getText().toString());
    }
}
