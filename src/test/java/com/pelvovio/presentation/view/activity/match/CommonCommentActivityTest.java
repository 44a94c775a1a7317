/*
 * Checks a match's comment screen, reached from the match detail, against comments seeded in the
 * stub store. The seed gives game 9101 two type-0 rows with text and two type-1 rows without. Each
 * list counts only its own type: two comments at first, three after a send, and two likes.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Activity;
import android.widget.EditText;

import com.pelvovio.R;
import com.pelvovio.presentation.MatchScreenTest;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.data.bean.social.comment.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonCommentActivityTest extends MatchScreenTest {

    /** Game 9101 has two comments (type 0) and two likes (type 1). */
    @Override
    protected void seed(Store db) {
        // Each row holds the commenter, the type and the content. The likes carry null content.
        String[][] rows = {{"u1002", "0", "踢得漂亮"}, {"u1002", "0", "下次再约"}, {"u1001", "1", null}, {"u1002", "1", null}};
        for (String[] r : rows) {
            db.add("comments", new HZHMap().put("scope", "game").put("scope_id", "9101").put("commenter_id", r[0])
                    .put("type", Integer.parseInt(r[1])).put("content", r[2]).put("time", System.currentTimeMillis()));
        }
    }

    @Test
    public void aMatchsCommentsTakeANewOneButNotAnEmptyOneAndItsLikesAreListed() throws Exception {
        PBNavigator.getInstance().goMatchDetail(caller(), "9101");
        final MatchDetailActivity detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.CommentBTN) != null;
            }
        });
        detail.findViewById(R.id.CommentBTN).performClick();
        CommonCommentActivity comments = openStarted();
        listOf(comments, 2, Comment.class);

        comments.findViewById(R.id.sendBtn).performClick();
        // Sending an empty box is refused at once with a toast, so no wait is needed before the
        // assertion.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.inputComment_et)).setText("好球");
        comments.findViewById(R.id.sendBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // type defaults to 1 when absent, so only a row stored as a type-0 comment by
                // u1001 matches; his seeded like does not.
                return server.db.first("comments", c -> "u1001".equals(c.getString("commenter_id")) && c.getInt("type", 1) == 0) != null;
            }
        });
        HZHMap added = server.db.first("comments", c -> "u1001".equals(c.getString("commenter_id")) && c.getInt("type", 1) == 0);
        assertEquals("9101", added.getString("scope_id"));
        assertEquals("game", added.getString("scope"));
        // The new comment joins the two seeded ones in the list.
        listOf(comments, 3, Comment.class);

        PBNavigator.getInstance().goCommonLikeList(caller(), "game", "9101");
        Activity likes = openStarted();
        // The like list for the same scope and id shows exactly the two type-1 rows.
        assertEquals(2, listOf(likes, 2, Comment.class).getCount());
    }
}
