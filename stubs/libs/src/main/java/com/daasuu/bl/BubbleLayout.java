// Stand-in for daasuu's BubbleLayout (not served): a FrameLayout drawn as a white rounded bubble
// with its arrow on top (arrowPosition = the arrow's offset along that side); the children are
// padded clear of the arrow. It reads no XML attributes.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    /**
     * The arrow side is fixed at TOP whatever the layout XML says; the library reads it from an
     * attribute.
     */
    private final ArrowDirection arrowDirection = ArrowDirection.TOP;
    private final float arrowWidth;
    private final float arrowHeight;
    private final float cornersRadius;
    private float arrowPosition;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Arrow size, corner radius and arrow offset are fixed dp values here, and the colour is
        // always white; the library reads these from XML attributes.
        float density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 8 * density;
        arrowHeight = 8 * density;
        cornersRadius = 4 * density;
        arrowPosition = 12 * density;
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop() + (int) arrowHeight, getPaddingRight(), getPaddingBottom());
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    public float getArrowWidth() {
        return arrowWidth;
    }

    public float getArrowHeight() {
        return arrowHeight;
    }

    public void setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, arrowHeight, getWidth(), getHeight()), cornersRadius, cornersRadius, Path.Direction.CW);
        path.moveTo(arrowPosition, arrowHeight);
        path.lineTo(arrowPosition + arrowWidth / 2, 0);
        path.lineTo(arrowPosition + arrowWidth, arrowHeight);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
