/*
 * Builds a SwipeMenuListView whose menu creator gives every row one 160 pixel wide button with a
 * red background and a white delete title. The test lays out three rows, opens the menu of the
 * second row and clicks its button. It then checks that the listener runs once with row 1 and menu
 * index 0, and that the row is closed afterwards.
 */
package com.widget.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    @Test
    public void menuButtonReportsRowAndIndexThenCloses() {
        // Slot 0 counts the clicks, slot 1 keeps the reported row position and slot 2 the menu
        // item index.
        final int[] clicked = new int[3];
        SwipeMenuListView list = new SwipeMenuListView(RuntimeEnvironment.getApplication());
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
                item.setBackground(new ColorDrawable(Color.RED));
                item.setTitle("删除");
                item.setTitleColor(Color.WHITE);
                item.setTitleSize(16);
                item.setWidth(160);
                menu.addMenuItem(item);
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked[0]++;
                clicked[1] = position;
                clicked[2] = index;
                // The listener returns false, and the test expects the row to be closed after the
                // click.
                return false;
            }
        });
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Only after layout does the list hold child row views that getChildAt can return.
        list.layout(0, 0, 480, 1000);

        // Nothing is scrolled and there is no header, so child 1 is adapter position 1, the row
        // "b".
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
        assertEquals("b", ((TextView) row.getContentView()).getText().toString());
        row.open();
        assertTrue(row.isOpen());
        // Child 1 of the row is its menu view, and the menu's only button is that view's first
        // child.
        View button = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", ((TextView) button).getText().toString());
        button.performClick();

        assertEquals(1, clicked[0]);
        assertEquals(1, clicked[1]);
        assertEquals(0, clicked[2]);
        assertFalse(row.isOpen());
    }
}
