/*
 * Draws a list of strings as equal-height rows down the view and turns touches into row indices.
 * onDraw and onTouchEvent both split the view's height through cellHeight, so drawn rows and
 * hit-tested rows match. setLetters swaps the list and forgets the last reported row. The listener
 * fires only when the finger enters a different row; any action other than down or move resets the
 * remembered row, so the next touch reports again even on the same letter.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index. Touching or sliding over it reports the letter under the finger, once
 * per change of letter.
 */
public class IndexBar extends View {
    private List<String> mLetters = new ArrayList<>();
    private OnLetterChangeListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row last reported to the listener, or -1 when none; compared on each move to suppress repeat
     * reports.
     */
    private int mTouchIndex = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp is converted to pixels using the current density and font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setLetters(List<String> letters) {
        mLetters = letters == null ? new ArrayList<String>() : letters;
        mTouchIndex = -1;
        invalidate();
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        mListener = listener;
    }

    private float cellHeight() {
        // Returns 0 for an empty list so onTouchEvent can bail out instead of dividing by zero;
        // e.g. 260 px high with 26 letters gives 10 px rows.
        return mLetters.isEmpty() ? 0 : (float) getHeight() / mLetters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < mLetters.size(); i++) {
            // Baseline for vertically centred text: ascent is negative, so subtracting half of
            // ascent plus descent lowers the baseline from the cell centre by half the glyph box.
            float y = cell * i + cell / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
            canvas.drawText(mLetters.get(i), x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cell = cellHeight();
                // No letters: the gesture is still consumed but nothing is reported.
                if (cell <= 0) {
                    return true;
                }
                // With 10 px rows, y = 95 gives row 9; the range check below drops rows past the
                // last letter.
                int index = (int) (event.getY() / cell);
                if (index >= 0 && index < mLetters.size() && index != mTouchIndex) {
                    mTouchIndex = index;
                    if (mListener != null) {
                        mListener.onLetterChange(index, mLetters.get(index));
                    }
                }
                return true;
            default:
                // Up, cancel and any other action clear the remembered row.
                mTouchIndex = -1;
                return true;
        }
    }

    public interface OnLetterChangeListener {
        /**
         * @param position index of the letter now under the finger
         * @param letter   that letter
         */
        void onLetterChange(int position, String letter);
    }
}
