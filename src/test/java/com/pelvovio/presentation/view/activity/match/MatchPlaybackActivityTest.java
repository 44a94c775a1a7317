/*
 * Checks the playback path from a match detail to the player, and the two locus fragments hosted
 * on their own. The first test gives 李强's record of game 9101 a data_url on the stub server, waits
 * for the detail's play button to be activated, clicks it until an activity is started, then waits
 * for the player to report a duration, seeks and opens the share popup. host passes a record to a
 * fragment under the "data" argument and adds it to a bare FragmentActivity, so each fragment runs
 * without its usual screen.
 */
package com.pelvovio.presentation.view.activity.match;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.player.MatchPlayer;
import com.pelvovio.player.MatchPlayerView;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.fragment.match.NewRunLocusFragment;
import com.pelvovio.presentation.view.fragment.match.RunLocusFragment;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchPlaybackActivityTest extends MatchScreenTest {

    @Test
    public void bothSquadsTrackingDataPlaysSeeksAndOffersSharing() throws Exception {
        server.db.add("records", new HZHMap().put("id", 9202L).put("game_id", "9101").put("team_id", "t2002")
                .put("user_id", "u1002").put("nickname", "李强").put("distance", 90)
                .put("data_url", server.httpBase() + "files/track-9001.dat"));
        PBNavigator.getInstance().goMatchDetail(caller(), "9101");
        final MatchDetailActivity detail = openStarted();
        final TextView play = (TextView) detail.findViewById(R.id.PlayBTN);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play != null && play.isActivated();
            }
        });
        // The click is repeated on every poll until Robolectric records a started activity, so an
        // early click that starts nothing doesn't fail the test.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                play.performClick();
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        final MatchPlaybackActivity playback = openStarted();
        final MatchPlayerView view = (MatchPlayerView) playback.findViewById(R.id.PlayerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getPlayer() != null && view.getPlayer().getDuration() > 0;
            }
        });
        MatchPlayer player = view.getPlayer();
        // Seeking to half the duration, e.g. 5000 of 10000, must bring getTime above 0.
        player.seekTo(player.getDuration() / 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getPlayer().getTime() > 0;
            }
        });

        // The share popup must be showing and its grid must offer at least two targets.
        playback.findViewById(R.id.ShareBTN).performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        assertTrue(((GridView) share.getContentView().findViewById(R.id.share_grid)).getAdapter().getCount() >= 2);
    }

    @Test
    public void theLocusFragmentsLoadTheRecordsOwnGround() throws Exception {
        // Both records point at ground 5001 and carry an empty data URL, so each fragment gets as
        // far as loading the ground and must then report the data error.
        MatchRecord match = new MatchRecord();
        match.setGroundId(5001L);
        match.setDataUrl("");
        final FragmentActivity review = host(new NewRunLocusFragment(), match);
        // Ground 5001 loads, so the review goes on to its missing data.
        waitForText(review, "获取数据出错");
        TeamMatchRecord record = new TeamMatchRecord();
        record.setGroundId(5001L);
        record.setDataUrl("");
        final FragmentActivity locus = host(new RunLocusFragment(), record);
        // RunLocusFragment's error is checked by the visibility of promptError_tv rather than by a
        // text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return locus.findViewById(R.id.promptError_tv).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Puts the record under the "data" key and adds the fragment to android.R.id.content of a
     * fresh, set-up FragmentActivity; commitNow runs the transaction at once, so the fragment is
     * attached when this returns.
     */
    private FragmentActivity host(Fragment fragment, Parcelable record) {
        Bundle args = new Bundle();
        args.putParcelable("data", record);
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }
}
