/*
 * Fixes its layout manager to a three-column grid. Each constructor chains to the three-argument
 * one, so the grid is set however the view is created, and the cells come from whichever adapter
 * is attached.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Three-column grid of picked pictures (with the add cell of its adapter).
 */
public class ImagePickView extends RecyclerView {

    public ImagePickView(Context context) {
        this(context, null);
    }

    public ImagePickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new GridLayoutManager(context, 3));
    }
}
