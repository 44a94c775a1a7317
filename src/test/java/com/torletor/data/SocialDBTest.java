/*
 * Tests SocialDB and its helpers on a real local database. setUp creates and binds a TransoService
 * with no extras, gives SocialContext the application context, reads the current user id and
 * builds a SocialDB for it. The helper singletons CommentLikeHelper, WeiboHelper and ResOperator
 * then work on that database: likes keyed by scope and scope id, drafts with a status, and the
 * pictures tied to a draft by its row id. The last test uses UserCenter's in-memory user cache.
 * tearDown closes the database before destroying the SDK context and the service.
 */
package com.torletor.data;

import android.app.Application;
import android.content.Intent;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoService;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Text;
import com.dortera.transo.util.MD5Util;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.weibo.LocalWeibo;
import com.torletor.data.bean.user.User;
import com.torletor.data.db.entity.CommentLike;
import com.torletor.data.db.entity.DBWeibo;
import com.torletor.data.db.entity.MapResource;
import com.torletor.data.db.helper.CommentLikeHelper;
import com.torletor.data.db.helper.ResOperator;
import com.torletor.data.db.helper.WeiboHelper;
import com.torletor.data.http.ICallback;
import com.torletor.utils.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The current user's social database (likes, feed drafts and their files) and the user cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialDBTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TransoService service;
    private SocialDB db;
    private String uid;

    @Before
    public void setUp() {
        Intent intent = new Intent("com.dortera.transo.TransoService");
        service = Robolectric.buildService(TransoService.class, intent).create().get();
        service.onBind(intent);
        SocialContext.getInstance().setAppContext(app);
        // uid is whatever current user id SocialContext reports at this point. The database is
        // built for that id and every draft below is stored under it.
        uid = SocialContext.getInstance().getCurrentUserId();
        db = new SocialDB();
        db.build();
    }

    @After
    public void tearDown() {
        db.close();
        TransoContext.destroy();
        service.onDestroy();
    }

    @Test
    public void theDatabaseBelongsToTheCurrentUser() {
        assertEquals(uid, db.getId());
        // The database file is named from the MD5 of the user id followed by "social".
        assertTrue(app.getDatabasePath(MD5Util.MD5(uid) + "social").exists());
    }

    @Test
    public void aLikeIsRememberedUntilItIsTakenBackByScope() {
        CommentLikeHelper likes = CommentLikeHelper.getInstance();
        assertFalse(likes.hasLiked("transfer", "7"));
        // Setting a like stores the record with id 101. Lookups match on the pair of scope and
        // scope id, so "site" with the same id "7" is not liked.
        likes.setLike(new CommentLike(101L, "transfer", "7"), true);
        assertTrue(likes.hasLiked("transfer", "7"));
        assertEquals(Long.valueOf(101), likes.getLikeRecord("transfer", "7").getId());
        assertFalse(likes.hasLiked("site", "7"));

        // Taking the like back with id 0 still works, because the scope and scope id identify the
        // record.
        likes.setLike(new CommentLike(0L, "transfer", "7"), false);
        assertFalse(likes.hasLiked("transfer", "7"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void takingBackALikeNeedsItsIdOrScopeAndScopeId() {
        // With id 0 and a null scope id, the like cannot be identified, and setLike must throw
        // IllegalArgumentException.
        CommentLikeHelper.getInstance().setLike(new CommentLike(0L, "transfer", null), false);
    }

    /**
     * Creates and stores one draft for uid. The tests rely on createDBWeibo returning true and on
     * it filling in the row id of the object passed in.
     */
    private DBWeibo draft(String time, int status) {
        DBWeibo weibo = new DBWeibo();
        weibo.setUserId(uid);
        weibo.setCreateTime(time);
        weibo.setStatus(status);
        assertTrue(WeiboHelper.getInstance().createDBWeibo(weibo));
        return weibo;
    }

    @Test
    public void draftsAreListedNewestFirstUntilPublished() {
        WeiboHelper helper = WeiboHelper.getInstance();
        // The second draft has the later creation time, so it is the newest. Both the publishing
        // status and the failed status count as unpublished.
        DBWeibo older = draft("2026-01-01 10:00:00", WeiboHelper.STATUS_PUBLISHING);
        DBWeibo newer = draft("2026-01-02 10:00:00", WeiboHelper.STATUS_FAILED);

        assertEquals(newer.getRowId(), helper.getRecentDBWeibo(uid).getRowId());
        assertEquals(2, helper.getUnpublishedDBWeibos(uid).size());

        // Marking the older draft published leaves only the newer one unpublished, while
        // getAllDBWeibos still returns both.
        older.setStatus(WeiboHelper.STATUS_PUBLISHED);
        helper.updateWeibo(older);
        List<DBWeibo> unsent = helper.getUnpublishedDBWeibos(uid);
        assertEquals(1, unsent.size());
        assertEquals(newer.getRowId(), unsent.get(0).getRowId());
        assertEquals(2, helper.getAllDBWeibos(uid).size());
    }

    @Test
    public void aDraftsPicturesTakeTheirUploadedUrlsAndGoWithIt() {
        DBWeibo weibo = draft("2026-01-03 10:00:00", WeiboHelper.STATUS_PUBLISHING);
        long id = weibo.getRowId();
        // Both pictures point at the draft through its row id as resourceId. Only the first gets a
        // remote URL and status 2.
        MapResource uploaded = new MapResource();
        uploaded.setResourceId(id);
        uploaded.setLocalUrl("/sdcard/a.png");
        MapResource pending = new MapResource();
        pending.setResourceId(id);
        pending.setLocalUrl("/sdcard/b.png");
        ResOperator res = ResOperator.getInstance();
        assertTrue(res.createResources(Arrays.asList(uploaded, pending)));
        uploaded.setRemoteUrl("http://img.example/a.png");
        uploaded.setStatus(2);
        res.updateResource(uploaded);

        Image image = new Image("/sdcard/a.png");
        image.setWidth(640);
        // Text is kept as it is. The image whose local path was uploaded takes the remote URL and
        // keeps its width of 640. The image with an unknown local path is dropped, so the three
        // elements become two.
        List<Element> content = res.replaceLocalUrl(id, Arrays.<Element>asList(new Text("看球"), image,
                new Image("/sdcard/missing.png")));
        assertEquals(2, content.size());
        assertEquals("看球", content.get(0).getSource());
        assertEquals("http://img.example/a.png", content.get(1).getSource());
        assertEquals(640, ((Image) content.get(1)).getWidth());

        // Deleting the draft also removes its pictures, leaving no recent draft and no resources
        // for the id.
        WeiboHelper.getInstance().deleteDBWeibo(id);
        assertNull(WeiboHelper.getInstance().getRecentDBWeibo(uid));
        assertEquals(0, res.getResources(id).size());
    }

    @Test
    public void aDraftWhosePicturesFailToUploadIsKeptAsFailed() throws Exception {
        DBWeibo weibo = draft("2026-01-04 10:00:00", WeiboHelper.STATUS_PUBLISHING);
        MapResource picture = new MapResource();
        picture.setResourceId(weibo.getRowId());
        // The file is never created, so uploading this picture must fail.
        picture.setLocalUrl(new File(app.getCacheDir(), "gone.png").getPath());
        assertTrue(ResOperator.getInstance().createResource(picture));

        final Throwable[] failure = new Throwable[1];
        WeiboHelper.PublishCallback callback = new WeiboHelper.PublishCallback() {
            @Override
            public void onPublishSuccess(LocalWeibo weibo) {
            }

            @Override
            public void onPublishFailure(Throwable error, LocalWeibo weibo) {
                failure[0] = error;
            }
        };
        WeiboHelper helper = WeiboHelper.getInstance();
        helper.registerPublishCallback(callback);
        helper.publishWeibo(weibo);
        // Polls for up to 60 seconds, idling the main looper so that a failure callback posted
        // there can run.
        for (long end = System.currentTimeMillis() + 60000; failure[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // WeiboHelper is a singleton, so the callback is unregistered to keep it from hearing
        // later tests' publishes.
        helper.unregisterPublishCallback(callback);

        // The failure must carry the helper's exact message for a resource that could not be
        // uploaded.
        assertEquals("资源上传失败", failure[0].getMessage());
        DBWeibo kept = helper.getRecentDBWeibo(uid);
        assertEquals(weibo.getRowId(), kept.getRowId());
        // The draft is kept with STATUS_FAILED, and its picture still has status 0.
        assertEquals(WeiboHelper.STATUS_FAILED, kept.getStatus());
        assertEquals(0, ResOperator.getInstance().getResources(weibo.getRowId()).get(0).getStatus());
    }

    @Test
    public void theUserCacheAnswersAtOnceAndForgetsTheLeastRecentlyUsed() {
        UserCenter center = UserCenter.getInstance();
        center.clearUserCache();
        // Caches eleven users, u0 to u10, in that order, so u0 is the least recently used.
        for (int i = 0; i <= 10; i++) {
            center.cacheUser(new User("u" + i, "球员" + i, null));
        }
        final User[] found = new User[1];
        ICallback<User> callback = new ICallback<User>() {
            @Override
            public void onSuccess(User data) {
                found[0] = data;
            }

            @Override
            public void onFail(Throwable e) {
            }
        };
        // u10 is in the cache, so the callback runs before getUser returns.
        center.getUser("u10", false, callback);
        assertEquals("球员10", found[0].getNickName());
        // The slot is reset so that the next assert sees only a call made for u0.
        found[0] = null;
        center.getUser("u0", false, callback);
        // For u0, the callback has not run by the time getUser returns.
        assertNull(found[0]);
    }
}
