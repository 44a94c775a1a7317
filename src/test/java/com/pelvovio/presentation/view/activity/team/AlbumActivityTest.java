/*
 * Creates a team album from two picked photos and checks that the album list then shows both the
 * seeded album and the new one. The list is reached from u1001's team page; its add action starts
 * the add-album screen. That screen's result is delivered to the list by hand so that the list
 * reloads.
 */
package com.pelvovio.presentation.view.activity.team;

import com.pelvovio.AppHost;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.album.Album;
import com.pelvovio.presentation.PelvovioScreenTest;
import com.telnevan.model.HZHMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The album of 朝阳猛虎 (u1001's team): it holds one album; a second is made from two photos. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest extends PelvovioScreenTest {



    /**
     * Collects the ids of Album rows only; adapter items of any other type are skipped.
     */
    private static List<String> albums(Activity screen) {
        List<String> out = new ArrayList<String>();
        ListAdapter rows = ((ListView) screen.findViewById(R.id.album_lv)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Album) {
                out.add(((Album) rows.getItem(i)).getId());
            }
        }
        return out;
    }

    @Test
    public void anAlbumIsMadeFromTwoPhotos() throws Exception {
        // Seeds album a1 for team t2001, created one day earlier (86400000 ms), with one image
        // resource whose content lies under the test server's files path.
        server.db.add("albums", new HZHMap().put("id", "a1").put("name", "上周训练").put("owner_id", "t2001").put("owner_type", "team")
                .put("resource_count", 1).put("creator", "u1001").put("create_time", System.currentTimeMillis() - 86400000L));
        server.db.add("resources", new HZHMap().put("id", "r1").put("owner_id", "a1").put("owner_type", "album").put("type", "image")
                .put("content", server.httpBase() + "files/old.png"));
        // Points uploads at the test server, so the new photos are stored there.
        AppHost.uploadTo(app, server.httpBase());
        syncMyTeams();
        final TeamDetailActivityNew detail = openTeam("t2001", "朝阳猛虎");
        click(detail, R.id.Item_Album);
        final AlbumActivity album = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return albums(album).contains("a1");
            }
        });
        album.rightTextClick(null);
        // peek leaves the intent queued, so openStarted can still build the add screen from it;
        // the test keeps a copy to answer the request later.
        Intent asked = shadowOf(app).peekNextStartedActivity();
        final AddAlbumActivity add = openStarted();
        // Sending stays disabled until a photo has been picked.
        assertFalse(add.getRightText().isEnabled()); // nothing to send without a photo

        add.onItemClick(null, null, 0, 0); // the grid's add button
        pickTwoPhotos();
        add.rightTextClick(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The new album is the one row whose id is not a1; it must belong to t2001 and own exactly
        // two resources.
        final HZHMap made = server.db.first("albums", a -> !"a1".equals(a.getString("id")));
        assertEquals("t2001", made.getString("owner_id"));
        assertEquals(2, server.db.all("resources", r -> made.getString("id").equals(r.getString("owner_id"))).size());
        // Robolectric does not pass results between activities by itself, so the add screen's
        // result intent is fed to the album screen for the request it made.
        shadowOf(album).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return albums(album).contains(made.getString("id")) && albums(album).contains("a1");
            }
        });
    }
}
