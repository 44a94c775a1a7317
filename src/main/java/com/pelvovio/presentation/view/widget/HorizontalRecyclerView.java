/*
 * Sets up a RecyclerView that lays out its items in one horizontally scrolling row. Every
 * constructor runs the same setup, so the widget works from code or from XML without the caller
 * setting a layout manager.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 横向列表
 */

public class HorizontalRecyclerView extends RecyclerView {
    public HorizontalRecyclerView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // Auto-measure lets the list measure its children, so a wrap_content size follows the
        // laid-out items.
        layoutManager.setAutoMeasureEnabled(true);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
    }
}
