/*
 * A GridView that draws grid lines over its cells after the children are drawn. The lines use a
 * stroke paint in the CommonDivider color, with a width taken from the px_1 dimension. For each
 * visible child it draws one line along the bottom edge and one along the right edge.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.torletor.R;

public class DividerGridView extends GridView {

    private Paint mPaint;

    public DividerGridView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DividerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DividerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DividerGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(context.getResources().getColor(R.color.CommonDivider));
        mPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.px_1));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the lines on top of the cells.
        super.dispatchDraw(canvas);
        final int width = getWidth();
        final int childCount = getChildCount();

        // Guards the division below and the getChildAt(0) lookup.
        if (width == 0 || childCount == 0) {
            return;
        }
        // The column count assumes equal cell widths. For example, a grid 720 wide with cells 240
        // wide gives 3.
        final int columns = width / getChildAt(0).getWidth();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), mPaint);
            if (i % columns < columns) {
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mPaint);
            }
        }
    }
}
