/*
 * Exercises sharing on real screens. A share button opens a dialog whose grid lists platforms, and
 * tapPlatform clicks the entry with a given Id. Most outcomes are checked as toasts. The in-app
 * case goes further: target picker, friend list, that list's result passed back to the picker, the
 * confirm dialog, then a chat push read from a second logged-in user's connection, and finally a
 * tap on the link in the chat. The friend and postScreen fields hold what the @After method
 * releases.
 */
package com.pelvovio.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.util.MD5Util;
import com.pelvovio.OtherUser;
import com.pelvovio.R;
import com.pelvovio.presentation.MiscScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.match.MatchDetailActivity;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.pelvovio.presentation.view.activity.find.WeiboDetailActivity;
import com.pelvovio.presentation.view.activity.team.TeamDetailActivityNew;
import com.telnevan.model.HZHMap;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.SelectShareTargetActivity;
import com.torletor.presentation.view.activity.UserListActivity;
import com.torletor.presentation.view.activity.chat.ChatActivity;
import com.torletor.presentation.view.widget.ShareProvider;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SocialNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sharing from the match and team screens goes to the platform tapped in the share dialog (ShareSDK's stand-in); a post shared in the app reaches the friend picked. */
@RunWith(RobolectricTestRunner.class)
public class ShareFromScreensTest extends MiscScreenTest {

    /**
     * Reads the grid from the most recent dialog and clicks every item whose platform Id equals
     * id. If nothing matches, nothing is clicked and the test's later wait is what fails. The
     * clicked view is passed as null.
     */
    private static void tapPlatform(String id) {
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            if (id.equals(((ShareProvider.SharePlatform) platforms.getAdapter().getItem(i)).Id)) {
                platforms.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void aMatchSharedToWeiboShowsTheRefusalOfTheShareStandIn() throws Exception {
        PBNavigator.getInstance().goMatchDetail(caller(), "9101");
        MatchDetailActivity screen = openStarted();
        // Requires the share icon to be visible and the score text to be on screen, so the click
        // only happens after the match detail has loaded.
        waitFor(() -> screen.findViewById(R.id.IV_SubRight).isShown() && screenShows(screen, "2:1"));
        screen.findViewById(R.id.IV_SubRight).performClick();
        tapPlatform("SINA");
        waitForToast("分享错误");
    }

    @Test
    public void aTeamSharedToQQAsksForQQAndToWeiboShowsTheRefusal() throws Exception {
        TeamDetailActivityNew screen = openTeam("t2002", "海淀雄鹰");
        screen.findViewById(R.id.share_iv).performClick();
        tapPlatform("QQ");
        waitForToast("请先安装QQ");
        // The share button is tapped again so tapPlatform works on the newest dialog, not the one
        // used for the first pick.
        screen.findViewById(R.id.share_iv).performClick();
        tapPlatform("SINA");
        waitForToast("分享错误");
    }

    /**
     * Set only by the in-app test and null in the other tests, which is why friendOffline checks
     * it before closing.
     */
    private OtherUser friend;
    /**
     * Kept so the post screen can be paused, stopped and destroyed after the test.
     */
    private ActivityController<WeiboDetailActivity> postScreen;

    /** The friend's connection closes and the post's screen is left (it listens to the app's events). */
    @After
    public void friendOffline() {
        if (friend != null) {
            friend.close();
        }
        if (postScreen != null) {
            postScreen.pause().stop().destroy();
        }
    }

    @Test
    public void aPostSharedToAFriendReachesHimWithItsLinkAndOpensFromTheChat() throws Exception {
        // Seeds the server's users table so u1003 can log in with the password "friend", stored as
        // its MD5 hash.
        server.db.byId("users", "u1003").put("loginName", "u1003").put("pwd", MD5Util.MD5("friend"));
        // The second user connects on the port read from TransoContext's global options.
        friend = new OtherUser(TransoContext.getInstance().getGlobalOptions().getInt("port"), "u1003", "friend");
        Robolectric.buildActivity(HomeActivity.class).setup(); // the app's start
        // Drops the intents the home setup queued, so the next started activity is the one
        // goDynamicDetail starts.
        shadowOf(app).clearNextStartedActivities();
        SocialNavigator.getInstance().goDynamicDetail(caller(), 8001L);
        // Builds the post screen from the intent goDynamicDetail queued, keeping the controller so
        // the screen can be torn down later.
        postScreen = Robolectric.buildActivity(WeiboDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WeiboDetailActivity post = postScreen.get();
        waitFor(() -> post.findViewById(R.id.content_ll).isShown());
        post.findViewById(R.id.share_ll).performClick();
        // The "PELVOVIO" entry is the in-app path, and it starts the share target picker that
        // openStarted builds next.
        tapPlatform("PELVOVIO");
        SelectShareTargetActivity targets = openStarted();
        targets.findViewById(R.id.FriendsItem).performClick();
        UserListActivity friends = openStarted();
        ListView list = (ListView) friends.findViewById(R.id.ListView);
        // Polls until the friend's row is in the adapter. Each pass builds that row's view with
        // getView and clicks it, returning true once so the click happens only one time.
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof User && "u1003".equals(((User) list.getAdapter().getItem(i)).getId())) {
                    list.getAdapter().getView(i, null, list).performClick();
                    return true;
                }
            }
            return false;
        });
        // The picker started the friend list for a result. Here the friend list's result intent is
        // handed back to the picker by hand, with RESULT_OK.
        shadowOf(targets).receiveResult(shadowOf(targets).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.sendBtn).performClick();

        String link = DataUtils.createCommonPublicUri("/feed/detail", "8001");
        HZHMap received;
        // Skips pushes of other types until a chat push arrives. If poll times out after 60
        // seconds it returns null, and the test fails on getString.
        do {
            received = friend.pushes.poll(60, TimeUnit.SECONDS);
        } while (!"chat".equals(received.getString("type")));
        assertEquals(link, received.getString("link"));
        // Sending leaves a chat screen started, and openStarted builds it.
        ChatActivity chat = openStarted();
        ListView history = (ListView) chat.findViewById(R.id.chat_show_lv);
        // Looks for the chat message whose link matches and clicks its content layout, returning
        // true after the first match.
        waitFor(() -> {
            for (int i = 0; i < history.getAdapter().getCount(); i++) {
                if (history.getAdapter().getItem(i) instanceof ChatMessage && link.equals(((ChatMessage) history.getAdapter().getItem(i)).getLink())) {
                    history.getAdapter().getView(i, null, history).findViewById(R.id.contentLayout_ll).performClick();
                    return true;
                }
            }
            return false;
        });
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WeiboDetailActivity.class.getName(), opened.getComponent().getClassName());
        // checkNavigateUri parses the opened intent's data, and its feed_id query parameter must
        // be the post id.
        assertEquals("8001", DataUtils.checkNavigateUri(opened.getData()).getQueryParameter("feed_id"));
    }
}
