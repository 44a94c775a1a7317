/*
 * Element of type "unknown" that also keeps a parameter map. The map is set after construction and
 * returned by getParamsMap; until it is set, getParamsMap returns null.
 */
package com.dortera.transo.msg.content.element;

import java.util.Map;

/**
 * 未知类型
 */

public class Unknown extends Element {

    private Map<String, Object> mParams;

    @Override
    public Map<String, Object> getParamsMap() {
        return mParams;
    }

    public void setParamsMap(Map<String, Object> params) {
        mParams = params;
    }

    public Unknown(String source) {
        super("unknown", source);
    }
}
