/*
 * Draws one row of seven labels across the full width, each centered in an equal column, using the
 * background color, text color and text size of an IWeekTheme. Both measuring and drawing read the
 * theme, so replacing the theme needs a new layout as well as a redraw.
 */
package com.norreren.calendar.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norreren.calendar.theme.DefaultWeekTheme;
import com.norreren.calendar.theme.IWeekTheme;

/**
 * The week title row above a MonthView: seven names, Sunday first.
 */
public class WeekView extends View {
    /**
     * Index 0 goes in the leftmost column, and labels past the seventh are never drawn.
     */
    private String[] mWeekString = {"日", "一", "二", "三", "四", "五", "六"};
    private IWeekTheme mTheme = new DefaultWeekTheme();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeekView(Context context) {
        super(context);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWeekTheme(IWeekTheme theme) {
        mTheme = theme;
        // A new layout is requested because the height, when not exact, comes from the theme's
        // text size.
        requestLayout();
        invalidate();
    }

    public void setWeekString(String[] weekString) {
        mWeekString = weekString;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without an exact height, the row is twice the text size: DefaultWeekTheme's 36 gives
            // 72.
            height = mTheme.sizeText() * 2;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mTheme.colorWeekView());
        mPaint.setTextSize(mTheme.sizeText());
        mPaint.setColor(mTheme.colorWeekday());
        float columnSize = getWidth() / 7f;
        // ascent is negative and descent positive, so this puts the text's vertical middle on the
        // row's middle. For example, height 72, ascent -33 and descent 9 give a baseline of 48.
        float y = getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
        for (int i = 0; i < mWeekString.length && i < 7; i++) {
            String text = mWeekString[i];
            // Centers each label in its column. A 700-wide row has 100-wide columns, so a 36-wide
            // label at i = 2 starts at 232.
            float x = columnSize * i + (columnSize - mPaint.measureText(text)) / 2f;
            canvas.drawText(text, x, y, mPaint);
        }
    }
}
