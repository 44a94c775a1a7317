/*
 * An element of type TYPE_VIDEO that carries a duration, which is also its only parameter.
 */
package com.dortera.transo.msg.content.element;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频类
 */
public class Video extends Element {
    private long mDuration;

    public Video(String source) {
        super(TYPE_VIDEO, source);
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public Map<String, Object> getParamsMap() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The duration is boxed into the map as a Long; it is 0 until setDuration is called.
        params.put(KEY_DURATION, mDuration);
        return params;
    }
}
