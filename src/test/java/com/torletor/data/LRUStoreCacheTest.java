/*
 * Tests the two stored LRU caches under Robolectric. LRUStoreCache drops the entry that was
 * touched least recently, and it keeps its access order after close() when it is reopened under
 * the same name. LRUFileCache deletes the file behind an entry that it evicts or overwrites, but
 * it leaves the file behind an entry that is removed.
 */
package com.torletor.data;

import android.app.Application;

import com.torletor.SocialContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The stored LRU caches: eviction of the least recently used entry, and what survives a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LRUStoreCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test builds its cache, so SocialContext already holds the application
        // context when a cache is constructed.
        SocialContext.getInstance().setAppContext(app);
    }

    @Test
    public void theLeastRecentlyUsedEntryGoesAndTheOrderSurvivesAStore() {
        LRUStoreCache cache = new LRUStoreCache("locus_files", 2);
        cache.put("a", "/a");
        cache.put("b", "/b");
        // Reading "a" makes it the most recent entry, so the order goes from a,b to b,a. With room
        // for two, the put of "c" then drops "b" and leaves a,c.
        cache.get("a");
        cache.put("c", "/c");
        assertNull(cache.get("b"));
        cache.close();

        // The reopened cache uses the same name and capacity, so it must load a,c in access order.
        // Putting "d" then drops "a", which shows that the restored order also drives eviction.
        LRUStoreCache reopened = new LRUStoreCache("locus_files", 2);
        assertEquals(new ArrayList<>(Arrays.asList("a", "c")), new ArrayList<>(reopened.snapshot().keySet()));
        reopened.put("d", "/d");
        assertNull(reopened.get("a"));
    }

    @Test
    public void anEvictedOrReplacedFileIsDeletedButARemovedOneIsKept() throws Exception {
        File one = File.createTempFile("one", ".png", app.getCacheDir());
        File two = File.createTempFile("two", ".png", app.getCacheDir());
        File three = File.createTempFile("three", ".png", app.getCacheDir());
        // With a capacity of 1, putting u2 evicts u1 and deletes file one. Putting u2 again
        // replaces its path and deletes file two. remove() drops u2 but leaves file three on disk.
        LRUFileCache cache = new LRUFileCache("area_files", 1);
        cache.put("u1", one.getPath());
        cache.put("u2", two.getPath());
        assertFalse(one.exists());
        cache.put("u2", three.getPath());
        assertFalse(two.exists());
        cache.remove("u2");
        assertTrue(three.exists());
    }
}
