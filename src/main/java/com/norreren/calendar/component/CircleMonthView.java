/*
 * Draws each day cell of a month grid in a circle style, using the cell sizes and dates kept by
 * MonthView: a filled circle behind the clicked date, a small dot near the top-right of any day
 * with an event, and the centred day number coloured by its state. The grid-line and rest hooks
 * draw nothing. Every method draws with the inherited paint field, so each one sets its own colour
 * and style before drawing.
 */
package com.norreren.calendar.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.norreren.calendar.entity.DateEvent;
import com.norreren.calendar.theme.DefaultDayTheme;

public class CircleMonthView extends MonthView{
    public CircleMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createTheme() {
        theme = new DefaultDayTheme();
    }

    @Override
    protected void drawBG(Canvas canvas, int column, int row, int year, int monthOfYear, int dayOfMonth, boolean isCurrMonth, DateEvent event) {
        // Only the clicked date, matched on day, month and year together, gets a background.
        if (dayOfMonth == clickDay && monthOfYear == clickMonth && year == clickYear) {
            // filled circle behind the clicked day
            float left =  column * columnSize + 1;
            // The cell is inset 1px on each side.
            float top = row * rowSize + 1;
            float right = left + columnSize - 2;
            float bottom = top + rowSize - 2;
            float ax = (left + right) / 2;
            float ay = (top + bottom) / 2;

            // The radius uses the shorter cell side so the circle fits: a 100x80 cell gives 80 *
            // 0.5 - 4 = 36.
            float size = columnSize < rowSize ? columnSize:rowSize;
            paint.setColor(theme.colorSelectBG());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(ax, ay, (size * 0.5f - 4), paint);
        }
    }

    @Override
    protected void drawDecor(Canvas canvas, int column, int row, int year, int monthOfYear, int dayOfMonth, boolean isCurrMonth, DateEvent event) {
        if (event != null) {
            paint.setColor(theme.colorDecor());
            paint.setStyle(Paint.Style.FILL);
            // The dot centre sits 80% across and 20% down the cell, moved 8px inward: in column 0,
            // row 0 of a 100x80 cell it lands at (72, 24).
            canvas.drawCircle((float) (columnSize * column + columnSize * 0.8 - 8), (float) (rowSize * row + rowSize * 0.2 + 8), theme.sizeDecor(), paint);
        }
    }

    @Override
    protected void drawLines(Canvas canvas, int month) {
    }

    @Override
    protected void drawRest(Canvas canvas, int column, int row, int year, int monthOfYear, int dayOfMonth, boolean isCurrMonth) {

    }

    @Override
    protected void drawText(Canvas canvas, int column, int row, int year, int monthOfYear, int dayOfMonth, boolean isInMonth, DateEvent event) {
        paint.setTextSize(theme.sizeDay());
        float x = columnSize * column;
        float px = x + (columnSize - paint.measureText(dayOfMonth + "")) / 2;
        // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
        // vertically: rowSize 80, row 0, ascent -30 and descent 8 give py = 40 + 11 = 51.
        float py = rowSize * row + rowSize / 2.0F - (paint.ascent() + paint.descent()) / 2;
        String des = null;
        paint.setStyle(Paint.Style.STROKE);
        if (event != null) {
            des = event.des;
        }
        // The clicked date takes precedence over the today highlight below.
        if (dayOfMonth == clickDay && monthOfYear == clickMonth && year == clickYear) {
            //clickDay
            if (TextUtils.isEmpty(des)) {
                // A clicked day outside the shown month still gets the inactive colour.
                paint.setColor(isInMonth ? theme.colorSelectDay() : theme.colorNotActive());
                canvas.drawText(dayOfMonth + "", px, py, paint);
            } else {
                paint.setColor(isInMonth ? theme.colorSelectDay() : theme.colorNotActive());
                canvas.drawText(dayOfMonth + "", px, py, paint);
            }
        } else if ((dayOfMonth == currDay) && (currDay != selDay) && (currMonth == selMonth)) {
            //当前天
            paint.setColor(isInMonth ? theme.colorToday() : theme.colorNotActive());
            // Today's colour applies only when currDay differs from selDay and currMonth equals
            // selMonth, and the match is on the day number alone.
            canvas.drawText(dayOfMonth + "", px, py, paint);
        } else {
            // All remaining cells use the weekday colour, or the inactive colour outside the shown
            // month.
            int color = isInMonth ? theme.colorWeekday() : theme.colorNotActive();
            paint.setColor(color);
            if (TextUtils.isEmpty(des)) {
                canvas.drawText(dayOfMonth + "", px, py, paint);
            } else {
                canvas.drawText(dayOfMonth + "", px, py, paint);
            }

        }
    }

}
