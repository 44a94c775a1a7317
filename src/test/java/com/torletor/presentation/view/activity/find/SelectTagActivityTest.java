/*
 * Drives the post-publishing screen to its tag picker, searches for a tag, taps the single hit,
 * and checks that the chosen tag ends up in the publishing screen's tag container. The two screens
 * never hand results to each other inside the test. The test therefore saves the intent that
 * started the picker and later replays the picker's result code and result intent into the
 * publishing screen itself with receiveResult. Both wait conditions read the same prompt text view
 * and tag list.
 */
package com.torletor.presentation.view.activity.find;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.presentation.view.widget.TagView;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectTagActivityTest extends SocialScreenTest {

    @Test
    public void aTagFoundByASearchIsAddedToThePost() throws Exception {
        // The post starts with an empty photo list, so the only content the test adds is the tag.
        SocialNavigator.getInstance().goPublishWeibo(caller(), new ArrayList<PhotoInfo>(), "u1001");
        PublishDynamicActivity publish = openStarted();
        publish.findViewById(R.id.tagBtn).performClick();
        // peekNextStartedActivity leaves the intent queued, so openStarted can still open it. The
        // saved copy is needed at the end, where receiveResult matches it against the request the
        // publishing screen made.
        Intent started = shadowOf(app).peekNextStartedActivity();
        SelectTagActivity screen = openStarted();
        final TextView prompt = (TextView) screen.findViewById(R.id.prompt_tv);
        final ListView tags = (ListView) screen.findViewById(R.id.content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both parts must hold before typing: the popular-tags heading shown and exactly
                // one row in the list. This ensures the first load is finished and cannot
                // overwrite the search results later.
                return "热门标签".equals(prompt.getText().toString()) && tags.getAdapter().getCount() == 1;
            }
        });

        EditText input = (EditText) screen.findViewById(R.id.inputTag_et);
        input.setText("周末");
        // Fires the keyboard's search action on the field rather than typing a newline, which is
        // how the screen starts a search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The prompt switches to the result-count form, here one hit, which is what the
                // row click below relies on.
                return "搜索结果:1条".equals(prompt.getText().toString());
            }
        });
        // getView builds the row for position 0 so the click has a real view; position 0 and id 0
        // select the only hit.
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);

        shadowOf(publish).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The expected tag is the full hit text, not the shorter typed query, so the tag must come
        // from the search result.
        assertEquals(Collections.singletonList("周末约球"), ((TagView) publish.findViewById(R.id.TagContainer)).getTags());
    }
}
