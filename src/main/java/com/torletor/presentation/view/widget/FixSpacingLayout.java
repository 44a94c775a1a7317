/*
 * Measures every visible child to one exact square size and places the children left to right,
 * then top to bottom. onMeasure and onLayout both get the cell size from the width through
 * cellSize, so they agree as long as the laid-out width equals the measured one.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out as square cells, three to a row, with a fixed gap between cells; the
 * children's own layout sizes are ignored.
 */
public class FixSpacingLayout extends ViewGroup {
    private static final int COLUMNS = 3;
    private int mSpacing;

    public FixSpacingLayout(Context context) {
        this(context, null);
    }

    public FixSpacingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixSpacingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gap is 5dp converted to pixels, for example 10px at a density of 2.
        mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    private int cellSize(int width) {
        // Integer division drops the remainder. A width of 330, no padding and a 10px gap give
        // (330 - 20) / 3 = 103, which leaves 1px unused at the right.
        return (width - getPaddingLeft() - getPaddingRight() - mSpacing * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        // A negative cell, when padding and gaps are wider than the view, is clamped to 0 so that
        // children get a valid size.
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(cell, 0), MeasureSpec.EXACTLY);
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(cellSpec, cellSpec);
                count++;
            }
        }
        // Rounds up: 7 visible children give (7 + 2) / 3 = 3 rows, 3 children give 1 row, and 0
        // children give 0 rows.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        // No gap follows the last row. Three rows of 103px with a 10px gap make 3 * 103 + 2 * 10 =
        // 329, plus the vertical padding.
        int height = getPaddingTop() + getPaddingBottom() + (rows > 0 ? rows * cell + (rows - 1) * mSpacing : 0);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        // Only visible children advance index, so a GONE child leaves no hole in the grid.
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + (index % COLUMNS) * (cell + mSpacing);
            int top = getPaddingTop() + (index / COLUMNS) * (cell + mSpacing);
            child.layout(left, top, left + cell, top + cell);
            index++;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
