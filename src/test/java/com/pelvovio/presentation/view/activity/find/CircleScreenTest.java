package com.pelvovio.presentation.view.activity.find;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Tag;
import com.dortera.transo.msg.content.element.Text;
import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.telnevan.model.HZHMap;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The football circle as the home screen's second tab opens it, with u1001's posts on the stand-in. */
public abstract class CircleScreenTest extends MiscScreenTest {

    /** A post of u1001's as the app writes it: its text and topic tags as content nodes. */
    protected void post(long id, String text, String... tags) {
        List<Element> content = new ArrayList<Element>();
        content.add(new Text(text));
        for (String tag : tags) {
            content.add(new Tag(tag));
        }
        server.db.add("weibos", new HZHMap().put("id", id).put("userId", "u1001").put("description", Message.convertContent(content))
                .put("createTime", "2026-04-01 12:00:00").put("auth", 1).put("status", 0).put("area_code", "110100")
                .put("long_lat", "116.400,39.910"));
    }

    /** The home screen on the circle tab, turned to its page (0 精选, 1 动态). */
    protected HomeActivity openCircle(int page) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.BottomBar)).getChildAt(1).performClick();
        ((TabLayout) home.getCurrentFragment().getView().findViewById(R.id.TabLayout)).getTabAt(page).select();
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    /** The first shown text view whose text holds the given part. */
    protected static View showing(View view, String part) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row (its view of the given id) that shows the given text. */
    protected static void tapRow(View root, String part, int rowId) {
        View v = showing(root, part);
        while (v.getId() != rowId) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
