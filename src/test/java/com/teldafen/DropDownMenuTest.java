/*
 * Builds a DropDownMenu with two tab titles, two ListView popups and a content view. It clicks
 * tabs and checks popup visibility and tab text. tab(i) reads the i-th child of the menu's first
 * child, which the test treats as the tab row. Order matters here: setTabText renames the tab that
 * is open, so a tab is clicked first.
 */
package com.teldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DropDownMenuTest {
    private DropDownMenu mMenu;
    private View mTypePopup;
    private View mLocPopup;

    @Before
    public void setUp() {
        mMenu = new DropDownMenu(RuntimeEnvironment.getApplication());
        mTypePopup = new ListView(RuntimeEnvironment.getApplication());
        mLocPopup = new ListView(RuntimeEnvironment.getApplication());
        mMenu.setDropDownMenu(Arrays.asList("全部", "附近"), Arrays.asList(mTypePopup, mLocPopup),
                new View(RuntimeEnvironment.getApplication()));
    }

    private TextView tab(int i) {
        return (TextView) ((ViewGroup) mMenu.getChildAt(0)).getChildAt(i);
    }

    @Test
    public void tabsSwitchTheirPopupAndAPickRenamesTheOpenTab() {
        tab(0).performClick();
        assertEquals(View.VISIBLE, mTypePopup.getVisibility());
        // Opening the second tab hides the first tab's popup, so only one popup is visible at a
        // time.
        tab(1).performClick();
        assertEquals(View.GONE, mTypePopup.getVisibility());
        assertEquals(View.VISIBLE, mLocPopup.getVisibility());

        // The second tab is open at this point, so the new text goes to it. closeMenu then hides
        // its popup.
        mMenu.setTabText("3公里");
        mMenu.closeMenu();
        assertEquals("3公里", tab(1).getText().toString());
        assertEquals(View.GONE, mLocPopup.getVisibility());
    }

    @Test
    public void aTabIsDisabledByItsFirstTitleAfterRenaming() {
        tab(1).performClick();
        mMenu.setTabText("3公里");
        // The tab is found by its original title even though it now shows "3公里". Disabling the
        // open tab also hides its popup.
        mMenu.enableTab("附近", false);
        assertEquals(View.GONE, mLocPopup.getVisibility());
        assertFalse(tab(1).isEnabled());
    }
}
