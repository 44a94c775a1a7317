/*
 * A LinearLayout that paints its own background: a rounded rectangle plus a triangular pointer on
 * the top or bottom edge, both filled with one color. The triangle height is added to the padding
 * on the pointer side so that children stay inside the rectangle. The direction and height setters
 * first remove the old amount and then add the new one, which keeps that padding consistent.
 * Builder gathers the values and calls the protected constructor; any value not set stays 0.
 */
package com.widget.pupupmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.LinearLayout;

/**
 * PopupMenuLayout Class
 */
public class PopupMenuLayout extends LinearLayout {
    /**
     * A direction that is neither value changes no padding, and onDraw treats it like
     * DIRECTION_TOP.
     */
    public static final int DIRECTION_BOTTOM = 0x01;
    public static final int DIRECTION_TOP = 0x00;

    private int mBackgroundColor;
    private int mTriangleDirection;
    private int mTriangleHeight;
    private int mCornerRadius;
    private int mTriangleWidth;
    private float mTriangleProportion;

    /**
     * Static and shared by every instance; its 1x1 intrinsic size makes it a 1-pixel line in a
     * vertical layout.
     */
    public static ShapeDrawable mDefaultDivider = new PaintDrawable(Color.GRAY);

    static {
        mDefaultDivider.setIntrinsicWidth(1);
        mDefaultDivider.setIntrinsicHeight(1);
    }

    // Constructor
    protected PopupMenuLayout(Context context, int triangleWidth, int triangleHeight, int triangleDirection, float triangleProportion, int cornerRadius, int backgroundColor) {
        super(context);
        // ViewGroups skip onDraw by default, so without this line neither the shape nor the
        // pointer would be painted.
        this.setWillNotDraw(false);

        // Store the appearance
        mTriangleProportion = triangleProportion;
        mTriangleWidth = triangleWidth;
        mTriangleHeight = triangleHeight;
        mTriangleDirection = triangleDirection;
        mCornerRadius = cornerRadius;
        mBackgroundColor = backgroundColor;

        // Init padding
        int PL = getPaddingLeft();
        int PR = getPaddingRight();
        int PT = getPaddingTop();
        int PB = getPaddingBottom();

        // Triangle Direction
        switch (mTriangleDirection) {
            case DIRECTION_TOP:
                PT = PT + mTriangleHeight;
                break;
            case DIRECTION_BOTTOM:
                PB = PB + mTriangleHeight;
                break;
        }

        setPadding(PL, PT, PR, PB);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Compute the triangle
        float triangleLeftX = width * (1.0f / mTriangleProportion);
        float triangleRightX = triangleLeftX + mTriangleWidth;
        // The triangle points down from the bottom edge for DIRECTION_BOTTOM, otherwise up from the top edge.
        boolean bottom = mTriangleDirection == DIRECTION_BOTTOM;
        float triangleTopY = bottom ? height : 0;
        // With a height of 16, a top pointer runs from its apex at y 0 to a base at y 16; a bottom
        // pointer runs from its apex at the view height to a base 16 pixels above it.
        float triangleLeftY = bottom ? height - mTriangleHeight : mTriangleHeight;
        float triangleRightY = triangleLeftY;
        // Either way the rectangle is the view height minus the triangle height, placed on the
        // side away from the pointer.
        float rectTop = bottom ? 0 : mTriangleHeight;

        // Paint
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mBackgroundColor);

        // Path
        Path path = new Path();
        path.moveTo((triangleLeftX + triangleRightX) / 2, triangleTopY);
        path.lineTo(triangleLeftX, triangleLeftY);
        path.lineTo(triangleRightX, triangleRightY);
        // The rounded rectangle sits beside the triangle as a separate contour, and both are
        // filled with the same paint.
        path.addRoundRect(new RectF(0, rectTop, width, rectTop + height - mTriangleHeight), mCornerRadius, mCornerRadius, Path.Direction.CW);
        path.close();
        canvas.drawPath(path, paint);
        // LinearLayout.onDraw draws the dividers, so calling it after the fill paints them over
        // the shape.
        super.onDraw(canvas);
    }

    /**
     * Stores the fill color for onDraw rather than setting a View background; postInvalidate may
     * be called from any thread.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        postInvalidate();
    }

    // Setter
    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
        postInvalidate();
    }

    /**
     * Example: DIRECTION_TOP with height 20 and top padding 20, switched to DIRECTION_BOTTOM,
     * leaves top padding 0 and bottom padding 20.
     */
    public void setTriangleDirection(int direction) {
        applyTrianglePadding(mTriangleDirection, mTriangleHeight, -1);
        mTriangleDirection = direction;
        applyTrianglePadding(mTriangleDirection, mTriangleHeight, 1);
        postInvalidate();
    }

    public void setTriangleHeight(int triangleHeight) {
        // The old height is removed before the new one is added, e.g. a top padding of 20 goes to
        // 0 and then to 30 when the height changes from 20 to 30.
        applyTrianglePadding(mTriangleDirection, mTriangleHeight, -1);
        mTriangleHeight = triangleHeight;
        applyTrianglePadding(mTriangleDirection, mTriangleHeight, 1);
        requestLayout();
    }

    /**
     * A sign of -1 removes the height from the pointer side and +1 adds it; an unknown direction
     * leaves the padding unchanged.
     */
    private void applyTrianglePadding(int direction, int triangleHeight, int sign) {
        int pt = getPaddingTop();
        int pb = getPaddingBottom();
        if (direction == DIRECTION_TOP) {
            pt += sign * triangleHeight;
        } else if (direction == DIRECTION_BOTTOM) {
            pb += sign * triangleHeight;
        }
        setPadding(getPaddingLeft(), pt, getPaddingRight(), pb);
    }

    /**
     * Takes a whole number stored as a float, e.g. 2 puts the pointer's left edge at half the
     * width.
     */
    public void setTringleProportion(int proportion) {
        mTriangleProportion = proportion;
        postInvalidate();
    }


    /**
     * The Builder Class
     */
    public static class Builder {
        private Context context;
        private int backgroundColor;
        private int triangleDirection;
        private int triangleHeight;
        private int triangleWidth;
        private int cornerRadius;
        private float triangleProportion;

        public Builder(Context context) {
            this.context = context;
        }

        public PopupMenuLayout build() {
            // Any field not set is 0, which means DIRECTION_TOP, no pointer, square corners and a
            // fully transparent fill color.
            return new PopupMenuLayout(context, triangleWidth, triangleHeight, triangleDirection, triangleProportion, cornerRadius, backgroundColor);
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setTriangleDirection(int triangleDirection) {
            this.triangleDirection = triangleDirection;
            return this;
        }

        public Builder setTriangleHeight(int triangleHeight) {
            this.triangleHeight = triangleHeight;
            return this;
        }

        public Builder setTriangleProportion(float triangleProportion) {
            this.triangleProportion = triangleProportion;
            return this;
        }

        public Builder setTriangleWidth(int triangleWidth) {
            this.triangleWidth = triangleWidth;
            return this;
        }
    }
}
