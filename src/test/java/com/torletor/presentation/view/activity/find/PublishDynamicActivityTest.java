/*
 * Checks the post composer in three ways. A post with one picture must upload it and be stored
 * with its text and a file URL on the test server. Publishing with no picture must leave the
 * publish control clickable. Deleting one of nine photos must tell the grid's adapter observers
 * that the add button is back. The last test runs the same delete on the composer's grid and on a
 * PublishDynamicAdapter grid built by hand, through a helper that compares the notified count with
 * the adapter's item count.
 */
package com.torletor.presentation.view.activity.find;

import com.pelvovio.AppHost;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelvovio.stub.server.Store;
import com.telnevan.model.HZHMap;
import com.torletor.R;
import com.torletor.presentation.SocialScreenTest;
import com.torletor.presentation.view.adapter.find.PublishDynamicAdapter;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublishDynamicActivityTest extends SocialScreenTest {

    @Test
    public void aPostWithAPictureIsUploadedAndPublished() throws Exception {
        // Pictures go up to the stand-in's upload service, as the settings file tells Qiniu's helpers.
        String http = server.httpBase();
        AppHost.uploadTo(app, http);
        // A picture file from AppHost, whose absolute path goes into the single PhotoInfo.
        File picture = AppHost.picture(app, "goal.png");
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(picture.getAbsolutePath());
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        photos.add(photo);

        SocialNavigator.getInstance().goPublishWeibo(caller(), photos, "u1001");
        PublishDynamicActivity screen = openStarted();
        ((LimitEditText) screen.findViewById(R.id.dynamicInput)).setText("今天进了两个球");
        screen.findViewById(R.id.TV_Right).performClick();

        // The store already holds one post, so the published one is the row at index 1. The wait
        // therefore needs more than one row.
        final int seeded = 1;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.db.t("weibos").size() > seeded;
            }
        });
        HZHMap post = server.db.t("weibos").get(seeded);
        String description = Store.s(post.get("description"));
        // Holding the base URL plus files/ shows the picture was uploaded and its address written
        // into the description. The description is the failure message, so a miss shows what was
        // stored.
        assertTrue(description, description.contains("今天进了两个球") && description.contains(http + "files/"));
    }

    @Test
    public void publishCanBeTappedAgainAfterThePictureWasMissing() throws Exception {
        SocialNavigator.getInstance().goPublishWeibo(caller(), new ArrayList<PhotoInfo>(), "u1001");
        PublishDynamicActivity screen = openStarted();
        ((LimitEditText) screen.findViewById(R.id.dynamicInput)).setText("今天进了两个球");
        screen.findViewById(R.id.TV_Right).performClick(); // refused: at least one picture is needed
        // The control must still be clickable after a refused tap, so publishing can be tried
        // again.
        assertTrue(screen.findViewById(R.id.TV_Right).isClickable());
    }

    @Test
    public void deletingOneOfNinePhotosTellsTheGridTheAddButtonCameBack() throws Exception {
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        // With nine photos the grid shows no add cell. After one is deleted, the helper expects
        // eight photos plus the add button, nine children in all.
        for (int i = 0; i < 9; i++) {
            PhotoInfo photo = new PhotoInfo();
            photo.setPhotoPath(AppHost.picture(app, "goal" + i + ".png").getAbsolutePath());
            photos.add(photo);
        }
        SocialNavigator.getInstance().goPublishWeibo(caller(), photos, "u1001");
        PublishDynamicActivity screen = openStarted();
        deleteTheFirstPhoto((RecyclerView) screen.findViewById(R.id.imgContainer));

        // the older composer's adapter, in the same three-column grid
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts a RecyclerView with a three-column GridLayoutManager, so the same
        // delete check runs on this adapter outside the composer.
        RecyclerView grid = new RecyclerView(other);
        grid.setLayoutManager(new GridLayoutManager(other, 3));
        PublishDynamicAdapter adapter = new PublishDynamicAdapter(other);
        // An item listener that does nothing, set before the photos are added.
        adapter.setItemClickListener((view, position, id) -> { });
        adapter.add(photos);
        grid.setAdapter(adapter);
        other.setContentView(grid);
        deleteTheFirstPhoto(grid);
    }

    /** Taps the first photo's delete button; the count the grid was told of must match the adapter's. */
    private static void deleteTheFirstPhoto(RecyclerView grid) {
        // Pending main looper work runs first, so the grid has laid out its children before the
        // count is taken and a child is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView.Adapter<?> adapter = grid.getAdapter();
        // A one-slot array holding the count the observer has been told. It starts at the
        // adapter's count and moves with each removal or insertion notice.
        final int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Only range removals and insertions are tracked, so a plain notifyDataSetChanged
            // leaves told unchanged. For example, with 9 photos and one deleted, a removal of 1
            // gives 8 and the add button's insertion of 1 gives 9, matching an adapter count of 9.
            public void onItemRangeRemoved(int start, int count) { told[0] -= count; }
            public void onItemRangeInserted(int start, int count) { told[0] += count; }
        });
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        // The looper is idled again, so the removal and the relayout run before the children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, grid.getChildCount()); // eight photos and the add button
        // This fails whenever the notices the adapter sent do not add up to its new item count.
        assertEquals(adapter.getItemCount(), told[0]);
    }
}
