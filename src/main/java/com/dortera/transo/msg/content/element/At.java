/*
 * An element of type TYPE_AT whose source is the displayed name. Its parameter map carries only
 * the user id.
 */
package com.dortera.transo.msg.content.element;

import java.util.HashMap;
import java.util.Map;

/**
 * @ 某人
 */
public class At extends Element {
    private String mUserId;

    /**
     * Fixes Type to "at"; the source is the name shown.
     */
    public At(String source) {
        super(TYPE_AT, source);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public Map<String, Object> getParamsMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The user id key is put even while the id is null, so the map always has exactly this one
        // key.
        params.put(KEY_USER_ID, mUserId);
        return params;
    }
}
