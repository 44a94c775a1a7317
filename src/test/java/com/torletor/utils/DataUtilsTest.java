/*
 * Each test calls DataUtils static helpers directly with literal inputs and shares no state with
 * the others. The tests pin exact formats: the public link form that ChatAdapterTest and
 * ShareProviderTest also depend on, the comma-joined coordinate string, tag reads with defaults,
 * and bit flags.
 */
package com.torletor.utils;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Links, location strings, tags and flags as the screens use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataUtilsTest {

    @Test
    public void aPublicLinkOpensWithItsIdAsQueryParameter() {
        String link = DataUtils.createCommonPublicUri("/user/detail", "u42");
        // The public link is the site path followed by "/", the id and ".html".
        assertEquals("http://www.pelvovio.cn/user/detail/u42.html", link);
        // checkNavigateUri turns the ".html" form back into a Uri whose user_id parameter holds
        // the id, "u42" here.
        Uri uri = DataUtils.checkNavigateUri(Uri.parse(link));
        assertEquals("u42", uri.getQueryParameter("user_id"));
    }

    @Test
    public void linksWithoutARuleStayAsTheyAreAndNullStaysNull() {
        Uri uri = Uri.parse("http://www.teamsite.example/help?url=http%3A%2F%2Fa.example");
        // A path with no rule, even one carrying an encoded URL parameter, comes back as an equal
        // Uri. Null input gives null.
        assertEquals(uri, DataUtils.checkNavigateUri(uri));
        assertNull(DataUtils.checkNavigateUri(null));
    }

    @Test
    public void longLatStringsParseAndBadOnesGiveNull() {
        // Two numbers are joined with a comma and no space.
        assertEquals("104.06,30.57", DataUtils.getLongLat(104.06, 30.57));
        // Parsing accepts a space after the comma; the delta of 0 demands exact doubles.
        assertArrayEquals(new double[]{104.06, 30.57}, DataUtils.getLongLat("104.06, 30.57"), 0);
        // A single number and non-numeric parts both give null rather than throwing.
        assertNull(DataUtils.getLongLat("104.06"));
        assertNull(DataUtils.getLongLat("east,north"));
    }

    @Test
    public void tagsKeepValuesAndGiveTheDefaultForMissingOnes() {
        // A null tag starts a new one; an int and a string value are then stored under separate
        // keys.
        String tag = DataUtils.putIntoTag(null, "fee", 20);
        tag = DataUtils.putIntoTag(tag, "qq", "12345");
        assertEquals("12345", DataUtils.getFromTag(tag, "qq"));
        assertEquals(Integer.valueOf(20), DataUtils.getFromTag(tag, "fee", 0));
        assertEquals(Integer.valueOf(0), DataUtils.getFromTag(tag, "recruit_count", 0));
        // An unparseable tag gives the default, just as a missing key does.
        assertEquals(Integer.valueOf(0), DataUtils.getFromTag("not json", "fee", 0));
    }

    @Test
    public void flagsAreSetAndRemovedBitByBit() {
        // Trace: setFlag(0, 4) gives 4; enabling bit 1 gives 5, and hasFlag(5, 5) needs both bits
        // 1 and 4. Disabling 4 leaves 1; removing 2, which is not set, keeps 1.
        int state = DataUtils.setFlag(0, 4);
        state = DataUtils.enableFlag(state, 1, true);
        assertTrue(DataUtils.hasFlag(state, 5));
        state = DataUtils.enableFlag(state, 4, false);
        assertFalse(DataUtils.hasFlag(state, 4));
        assertEquals(1, DataUtils.removeFlag(state, 2));
    }
}
