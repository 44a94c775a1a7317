/*
 * Mutable settings for one swipe-menu button, filled in by the caller and read by SwipeMenuLayout
 * when it builds the button views.
 */
package com.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu. The title size is in sp, the width in pixels.
 */
public class SwipeMenuItem {
    private Context mContext;
    private String title;
    private Drawable background;
    private int titleColor;
    /**
     * Left at 0, the title keeps the TextView's default size, because SwipeMenuLayout applies only
     * positive sizes.
     */
    private int titleSize;
    /**
     * Also summed into the menu's total width; left at 0, the button takes no space.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setTitle(int resId) {
        // The resource is resolved once, with the stored context, and kept as a string.
        setTitle(mContext.getString(resId));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
