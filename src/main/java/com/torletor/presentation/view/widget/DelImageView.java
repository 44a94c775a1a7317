/*
 * An ImageView that paints a delete icon in its top-right corner and removes itself from its
 * parent when that corner is tapped. The icon and its box size come from XML attributes, with
 * btn_delete as the fallback icon. A view built from code alone uses 50 by 50 pixels. onDraw and
 * onTouchEvent compute the same corner box from the current width, so the drawn area and the touch
 * area match. Touches outside the box go to normal ImageView handling, and the listener is told
 * before the view is removed.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torletor.R;

public class DelImageView extends ImageView {

    private OnDelClickListener mListener;
    private Drawable mDelDrawable;
    private int mDelWidth;
    private int mDelHeight;

    public DelImageView(Context context) {
        super(context);
        // These are raw pixels, not scaled by density.
        mDelWidth = 50;
        mDelHeight = 50;
        mDelDrawable = getResources().getDrawable(R.drawable.btn_delete);
    }

    public DelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DelImageView, defStyleAttr, 0);
        mDelDrawable = typedArray.getDrawable(R.styleable.DelImageView_delIcon);
        if (mDelDrawable == null) {
            mDelDrawable = getResources().getDrawable(R.drawable.btn_delete);
        }
        // This TypedArray call throws when the attribute is absent, so XML users must set delWidth
        // and delHeight. The name string only feeds its error message.
        mDelWidth = typedArray.getLayoutDimension(R.styleable.DelImageView_delWidth, "layout_width");
        mDelHeight = typedArray.getLayoutDimension(R.styleable.DelImageView_delHeight, "layout_height");
        typedArray.recycle();
    }

    /**
     * Clamps a wanted icon length to a measure spec. Under EXACTLY or AT_MOST, a MATCH_PARENT or
     * WRAP_CONTENT length takes the full spec size and a pixel length is capped by it. For
     * example, size 300 with length 50 gives 50, and with length 400 gives 300. UNSPECIFIED gives
     * 0.
     */
    protected int measureDelIcon(int measureSpec, int layoutLength) {
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                switch (layoutLength) {
                    case ViewGroup.LayoutParams.MATCH_PARENT:
                    case ViewGroup.LayoutParams.WRAP_CONTENT:
                        return size;
                    default:
                        return Math.min(size, layoutLength);
                }
            case MeasureSpec.UNSPECIFIED:
            default:
                return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image so the icon sits on top. For example, width 200 with mDelWidth 50
        // gives a box from left 150 to right 200, and from top 0 down to mDelHeight.
        mDelDrawable.setBounds(getWidth() - mDelWidth, 0, getWidth(), mDelHeight);
        mDelDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect(getWidth() - mDelWidth, 0, getWidth(), mDelHeight);

        // Only touches inside the corner box are handled below.
        if (!rect.contains((int) event.getX(), (int) event.getY())) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN claims the gesture, so the matching UP is delivered here.
                mDelDrawable.setState(new int[]{android.R.attr.state_pressed});
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Replacing the state set drops state_pressed, so the icon redraws unpressed.
                mDelDrawable.setState(new int[]{android.R.attr.stateNotNeeded});
                // The listener runs before removeView, so it still sees the view attached. With no
                // parent, neither the listener call nor the removal happens.
                if (getParent() != null) {
                    if (mListener != null) {
                        mListener.onDelClick(this);
                    }
                    ((ViewGroup) getParent()).removeView(DelImageView.this);
                }
                invalidate();
                return false;
            default:
                return false;
        }
    }

    public void setDelDrawable(@DrawableRes int res) {
        mDelDrawable = getResources().getDrawable(res);
        invalidate();
    }

    public void setDelOnClick(OnDelClickListener l) {
        mListener = l;
    }

    public interface OnDelClickListener {
        void onDelClick(View view);
    }
}
