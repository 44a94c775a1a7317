/*
 * Draws 26 labels stacked in equal-height cells down the view and turns a touch's vertical
 * position into a label index. While a press or slide stays down, each entry into a different cell
 * sends that label to the listener and to the optional dialog TextView, which is then shown.
 * Lifting or cancelling hides the dialog and forgets the cell, so the same label is reported again
 * on the next touch.
 */
package com.branebex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index on the edge of the region list; touching or sliding over a label reports it.
 */
public class EdgeLabelView extends View {
    /**
     * Four word labels, then the letters A to Z without I, O, U and V. A label's position in this
     * array is its cell index in both onDraw and onTouchEvent.
     */
    private static final String[] LABELS = {"当前", "定位", "最近", "热门", "A", "B", "C", "D", "E", "F", "G",
            "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};

    public interface OnSlidingTouchListener {
        void onSlidingTouch(String text);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSlidingTouchListener mListener;
    private TextView mDialog;
    /**
     * Index of the cell last reported, or -1 when no touch is in progress. It keeps a finger
     * resting in one cell from reporting that label again and again.
     */
    private int mChoose = -1;

    public EdgeLabelView(Context context) {
        this(context, null);
    }

    public EdgeLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(Utils.dip2px(context, 10));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSlidingTouchListener(OnSlidingTouchListener listener) {
        mListener = listener;
    }

    public void setDialog(TextView dialog) {
        mDialog = dialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label's baseline sits at the bottom of its cell. For a height of 520 the cell is
        // 20, so label 0 is drawn at y=20 and label 25 at y=520.
        float cell = getHeight() / (float) LABELS.length;
        for (int i = 0; i < LABELS.length; i++) {
            canvas.drawText(LABELS[i], getWidth() / 2f, cell * (i + 1), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a cell. For y=130 in a 520-tall view: 130/520*26 = 6.5, truncated to 6, which
        // is "C". A point below the view gives 26 or more.
        int index = (int) (event.getY() / getHeight() * LABELS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mDialog != null) {
                mDialog.setVisibility(View.GONE);
            }
            return true;
        }
        // Out-of-range indexes are ignored, and so is the cell already reported.
        if (index != mChoose && index >= 0 && index < LABELS.length) {
            mChoose = index;
            if (mListener != null) {
                mListener.onSlidingTouch(LABELS[index]);
            }
            if (mDialog != null) {
                mDialog.setText(LABELS[index]);
                mDialog.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
}
