package com.pelvovio.presentation.view.activity.find;

import com.pelvovio.R;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest extends CircleScreenTest {

    @Test
    public void aTagOfTheCirclesFeedListsThePostsOfItsTopic() throws Exception {
        // One tag on each post. The earlier post with 朝阳公园见 is also expected under 周末约球, so that
        // topic lists two posts and 训练 lists one.
        post(8002L, "今晚练球", "周末约球");
        post(8003L, "绕场跑圈", "训练");
        HomeActivity home = openCircle(1);
        // Waiting for #训练# as well makes sure the tags are drawn as text before one is tapped.
        waitFor(() -> screenShows(home, "今晚练球") && screenShows(home, "绕场跑圈") && screenShows(home, "朝阳公园见")
                && screenShows(home, "#训练#"));
        clickText(home, "#训练#", 0);
        PBLifeCircleActivity topic = openStarted();
        waitFor(() -> screenShows(topic, "绕场跑圈"));
        // The topic screen's title names the tag that was tapped.
        assertTrue(screenShows(topic, "话题：训练"));
        assertFalse(screenShows(topic, "今晚练球"));

        // The second tap goes back to the same home instance while the first topic screen is still
        // open.
        clickText(home, "#周末约球#", 0);
        PBLifeCircleActivity other = openStarted();
        waitFor(() -> screenShows(other, "今晚练球") && screenShows(other, "朝阳公园见"));
        assertFalse(screenShows(other, "绕场跑圈"));
    }

    /** 动态 lists, beside my posts, those of the users I follow (王五, u1003), not of others (李强). */
    @Test
    public void theFeedShowsThePostsOfThoseIFollow() throws Exception {
        // Written directly instead of through post(), so that one author is a followed user and
        // the other is not.
        server.db.add("weibos", new HZHMap().put("id", 8004L).put("userId", "u1003").put("description", "明早晨跑")
                .put("createTime", "2026-04-01 12:00:00").put("auth", 1).put("status", 0));
        server.db.add("weibos", new HZHMap().put("id", 8005L).put("userId", "u1002").put("description", "海淀约球")
                .put("createTime", "2026-04-01 12:00:00").put("auth", 1).put("status", 0));
        HomeActivity home = openCircle(1);
        waitFor(() -> screenShows(home, "明早晨跑") && screenShows(home, "朝阳公园见"));
        // Both posts are public and active, so only the follow relation keeps this one out.
        assertFalse(screenShows(home, "海淀约球"));
    }

    @Test
    public void theChoicesTopicItemOpensTheTopics() throws Exception {
        HomeActivity home = openCircle(0);
        waitFor(() -> screenShows(home, "本周最佳球员"));
        home.getCurrentFragment().getView().findViewById(R.id.TopicItem).performClick();
        TopicActivity topics = openStarted();
        // Only checks that the topic list opens and shows its title.
        assertTrue(screenShows(topics, "话题"));
    }
}
