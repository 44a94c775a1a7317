/*
 * A LinearLayout that paints its own background: a vertical gradient fills a rounded rectangle
 * with a small upward triangle on its top edge. The constructor reads the colors, corner radius,
 * triangle height and tile mode from XML attributes, then moves the content down by the triangle
 * height. onDraw rebuilds the gradient and path on each call from those fields and the current
 * size.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torletor.R;

public class OwnBackgroundLayout extends LinearLayout {

    private float mCornerRadius;
    private float mTriangleHeight;
    private int mStartColor;
    private int mEndColor;
    private int mTileMode;

    public OwnBackgroundLayout(Context context) {
        this(context, null);
    }

    public OwnBackgroundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OwnBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // LinearLayout normally skips onDraw when it has no background, so clearing this flag lets
        // the custom shape be drawn.
        setWillNotDraw(false);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Maps the tileMode attribute: 1 gives REPEAT, 2 gives MIRROR, and any other value gives
     * CLAMP.
     */
    private Shader.TileMode getTileMode(int code) {
        switch (code) {
            case 1:
                return Shader.TileMode.REPEAT;
            case 2:
                return Shader.TileMode.MIRROR;
            default:
                return Shader.TileMode.CLAMP;
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OwnBackgroundLayout, defStyleAttr, 0);
        mStartColor = array.getColor(R.styleable.OwnBackgroundLayout_startColor, 0);
        // The end color falls back to the start color, so setting only startColor gives a flat
        // fill.
        mEndColor = array.getColor(R.styleable.OwnBackgroundLayout_endColor, mStartColor);
        mTriangleHeight = array.getDimension(R.styleable.OwnBackgroundLayout_triangleHeight, 0F);
        mCornerRadius = array.getDimension(R.styleable.OwnBackgroundLayout_CornerRadius, 0F);
        mTileMode = array.getInt(R.styleable.OwnBackgroundLayout_tileMode, 0);
        array.recycle();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        // Adds the triangle height to the existing top padding, truncated to int; for example,
        // 10px padding and a 6.5px triangle give 16px.
        setPadding(left, (int) (top + mTriangleHeight), right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The triangle base runs from 62.5% to 75% of the width; for example, w=800 gives rx=500
        // and tx=600.
        float rx = w * 0.625F, tx = (w / 8F) + rx, ty = mTriangleHeight,
                lx = rx, ly = mTriangleHeight;
        // The gradient spans the whole view height, including the triangle, and is centered
        // horizontally.
        Shader shader = new LinearGradient(w / 2, 0, w / 2, h,
                mStartColor, mEndColor, getTileMode(mTileMode));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setShader(shader);
        Path path = new Path();
        // The apex sits at the top edge, midway along the base; with w=800 that is x=550.
        path.moveTo(lx + (tx - rx) / 2F, 0);
        path.lineTo(rx, ly);
        path.lineTo(tx, ty);
        // The body starts at the triangle height, so the triangle sits on its top edge; the
        // default fill style fills the open triangle contour as if it were closed.
        path.addRoundRect(new RectF(0, mTriangleHeight, w, h), mCornerRadius, mCornerRadius, Path.Direction.CW);
        path.close();
        canvas.drawPath(path, paint);
    }
}
