/*
 * An element of type TYPE_IMAGE that carries a pixel width and height, both 0 until set, as its
 * parameters.
 */
package com.dortera.transo.msg.content.element;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片类
 */
public class Image extends Element {
    private int mWidth;
    private int mHeight;

    public Image(String source) {
        super(TYPE_IMAGE, source);
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public Map<String, Object> getParamsMap() {
        // A LinkedHashMap keeps width before height when the parameters are iterated.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(KEY_WIDTH, mWidth);
        params.put(KEY_HEIGHT, mHeight);
        return params;
    }
}
