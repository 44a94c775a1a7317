/*
 * Checks that UrlMapping rewrites "path/id.html" into "path?param=id", keeping any scheme and
 * dropping a fragment, and leaves a link that matches no rule unchanged.
 */
package com.torletor.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlMappingTest {

    @Test
    public void rewritesAppLinksAndLeavesOthers() {
        UrlMapping mapping = UrlMapping.getInstance();
        assertEquals("app://user/detail?user_id=42", mapping.map("app://user/detail/42.html"));
        assertEquals("message/chat?target_id=7", mapping.map("message/chat/7.html#top"));
        assertEquals("http://example.org/a.html", mapping.map("http://example.org/a.html"));
    }
}
