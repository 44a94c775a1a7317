/*
 * Bubble layout that recentres its arrow along the matching edge whenever its size changes.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;

/**
 * 箭头居中的气泡
 */
public class CenterBubbleLayout extends BubbleLayout {

    public CenterBubbleLayout(Context context) {
        this(context, null);
    }

    public CenterBubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ArrowDirection mArrowDirection = getArrowDirection();
        // Left or right arrows are centred vertically, others horizontally; e.g. width 200 with
        // arrow width 20 gives position (200 − 20) / 2 = 90.
        float position = mArrowDirection == ArrowDirection.LEFT
                || mArrowDirection == ArrowDirection.RIGHT ?
                (h - getArrowHeight()) / 2f : (w - getArrowWidth()) / 2f;
        setArrowPosition(position);
        invalidate();
    }
}
