/*
 * Checks that the named disk cache persists entries across proxy instances, expires entries given
 * a lifetime, and returns the old value on delete.
 */
package com.dortera.transo.cache;

import android.app.Application;

import com.dortera.transo.model.HZHData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The disk cache rules under the object agents: entries survive reopening, expire, and delete
 * hands back the old value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HZHCacheProxyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void valuesSurviveReopeningUntilTheyExpire() throws Exception {
        HZHCacheProxy<HZHData> cache = new HZHCacheProxy<HZHData>(app, "usercache");
        cache.put("user_u1", new HZHData().put("nickName", "Ann").put("age", 3));
        // The third argument is a lifetime short enough that the later 5 ms sleep outlives it,
        // while user_u1 has no lifetime.
        cache.put("user_u2", new HZHData().put("nickName", "Bob"), 1);

        // A new proxy on the same name reads what the first one wrote, so entries live outside the
        // instance.
        HZHCacheProxy<HZHData> reopened = new HZHCacheProxy<HZHData>(app, "usercache");
        assertEquals("Ann", reopened.get("user_u1").getString("nickName"));
        assertEquals(3, reopened.get("user_u1").getInt("age"));
        Thread.sleep(5);
        assertNull(reopened.get("user_u2"));
    }

    @Test
    public void deleteReturnsTheRemovedValue() throws Exception {
        HZHCacheProxy<HZHData> cache = new HZHCacheProxy<HZHData>(app, "weibocache");
        cache.put("weibo_1", new HZHData().put("text", "hi"));
        assertEquals("hi", cache.delete("weibo_1").getString("text"));
        assertNull(cache.get("weibo_1"));
        // Deleting a key that is already gone gives null, not an error.
        assertNull(cache.delete("weibo_1"));
    }
}
