/*
 * Renders a month as a grid of day cells with inherited drawing callbacks. Each per-cell method
 * converts a cell's column (position) and row (line) into pixels by multiplying by the inherited
 * columnSize and rowSize. All colors and sizes come from the DefaultDayTheme created in
 * createTheme. The single shared paint is reconfigured by every method, so each one sets the style
 * and color it needs before drawing rather than relying on an earlier call.
 */
package com.norreren.calendar.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.norreren.calendar.entity.DateEvent;
import com.norreren.calendar.theme.DefaultDayTheme;

public class GridMonthView extends MonthView {
    public GridMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createTheme() {
        theme = new DefaultDayTheme();
    }

    @Override
    protected void drawBG(Canvas canvas, int position, int line, int year,int month, int day, boolean isCurrMonth, DateEvent event) {
        // Only the selected day gets a background. The rectangle is inset one pixel on every side
        // so grid lines stay visible; with columnSize 100 and position 3 it spans x 301 to 399.
        if (day == selDay) {
            float startX = columnSize * position + 1;
            float startY = rowSize * line + 1;
            float endX = startX + columnSize - 2;
            float endY = startY + rowSize - 2;
            paint.setColor(theme.colorSelectBG());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(startX, startY, endX, endY, paint);
            return;
        }

    }

    @Override
    protected void drawDecor(Canvas canvas, int position, int line, int year,
                             int month, int day, boolean isCurrMonth,
                             DateEvent event) {
        // Days without an event get no decoration dot.
        if(event==null){
            return;
        }
        paint.setColor(theme.colorDecor());
        paint.setStyle(Paint.Style.FILL);
        // The dot sits 80% across and 20% down the cell; with columnSize 100 and position 2, cx is
        // 200 + 80 = 280.
        float cx = (float) (columnSize * position + columnSize * 0.8);
        float cy = (float) (rowSize * line + rowSize * 0.2);
        canvas.drawCircle(cx, cy, theme.sizeDecor(), paint);
    }

    @Override
    protected void drawLines(Canvas canvas, int lineCount) {
        int width = getWidth();
        int height = getHeight();
        float startX = 0;
        float endX = width;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(theme.colorLine());
        // Horizontal lines are drawn at the bottom of each of lineCount rows, starting at rowSize
        // rather than 0, so no line runs along the top edge.
        for (int i = 1; i <= lineCount; i++) {
            float startY = i * rowSize;
            float endY = startY;
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            canvas.drawPath(path, paint);
        }
        float startY = 0;
        float endY = height;
        // Six vertical lines separate seven columns; the left and right edges are not stroked.
        for (int i = 1; i < 7; i++) {
            float lineX = i * columnSize;
            Path path = new Path();
            path.moveTo(lineX, startY);
            path.lineTo(lineX, endY);
            canvas.drawPath(path, paint);
        }

    }

    @Override
    protected void drawText(Canvas canvas, int position, int line, int year,
                            int month, int day, boolean isCurrMonth, DateEvent de) {

        // The size is reset here because the description branches below leave the paint at the
        // smaller description size.
        paint.setTextSize(theme.sizeDay());
        float rectLeft = columnSize * position;
        float dWidth = paint.measureText(day + "");
        float x = (columnSize - dWidth) / 2f + rectLeft;
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs are vertically centered in the row.
        float textY = rowSize * line + rowSize / 2f
                - (paint.ascent() + paint.descent()) / 2f;
        paint.setStyle(Paint.Style.STROKE);

        String desc = null;
        if(de!=null){
            desc = de.des;
        }
        // Branch order matters: a selected day always uses the selected color, even when it is
        // also today.
        if (day == selDay) {
            if (TextUtils.isEmpty(desc)) {
                paint.setColor(theme.colorSelectDay());
                canvas.drawText(day + "", x, textY, paint);
            } else {
                paint.setColor(theme.colorSelectDay());
                // With a description, the number is lifted 10 pixels and the description is drawn
                // 15 pixels below the centered baseline, keeping both in one cell.
                canvas.drawText(day + "", x, (int) (textY-10), paint);
                paint.setTextSize(theme.sizeDesc());
                canvas.drawText(desc, (int) (columnSize * position + (columnSize - paint.measureText(desc)) / 2f) , (int) (textY + 15), paint);

            }
        } else if (day == currDay && currDay != selDay && currMonth == selMonth) {
            paint.setColor(theme.colorToday());
            canvas.drawText(day + "", x, textY, paint);
        } else {
            if (TextUtils.isEmpty(desc)) {
                paint.setColor(theme.colorWeekday());
                canvas.drawText(day + "", x, textY, paint);
            } else {
                paint.setColor(theme.colorWeekday());
                canvas.drawText(day + "", x, (int) (textY-10), paint);
                paint.setTextSize(theme.sizeDesc());
                paint.setColor(theme.colorDesc());
                // Math.abs means a description wider than the column is shifted right by half the
                // overflow rather than starting left of the cell.
                canvas.drawText(desc, (int) (columnSize * position + Math.abs((columnSize - paint.measureText(desc)) / 2f)) , (int) (textY + 15), paint);
            }
        }
    }

    @Override
    protected void drawRest(Canvas canvas, int position, int line, int year, int month, int day, boolean isCurrMonth) {
        // The event list is read while holding this view's lock, and its size is captured once
        // before the loop.
        synchronized (this) {
            int count = mEventsList != null ? mEventsList.size() : 0;
            if (count > 0) {
                try {
                    for (int i = 0; i < count; i++) {
                        DateEvent event = mEventsList.get(i);
                        // Event months are compared with month + 1, so the month passed here
                        // counts from zero while event months count from one.
                        if (event.day == day
                                && event.year == year
                                && event.month == (month + 1)) {
                            // corner triangle marking a work day (2) or a rest day (1)
                            float startX = columnSize * position + 1;
                            float startY = rowSize * line - 1;
                            // The triangle's horizontal leg is half a row height long, not half a
                            // column width, so the corner mark keeps equal legs whatever the cell
                            // aspect ratio.
                            float nextX = (float) (columnSize * position+ rowSize*0.5);
                            float nextY = rowSize * line + 1;
                            float lastX = columnSize * position + 1;
                            float lastY = (float) (rowSize * line+ rowSize*0.5);
                            Path path = new Path();
                            path.moveTo(startX, startY);
                            path.lineTo(nextX, nextY);
                            path.lineTo(lastX, lastY);
                            path.close();
                            paint.setStyle(Paint.Style.FILL);
                            // Events whose rest is neither 1 nor 2 build the path but draw
                            // nothing. Every matching event is drawn, so several events on one day
                            // overlap in the same corner.
                            if (event.rest == 2) {
                                paint.setColor(theme.colorWork());
                                canvas.drawPath(path, paint);
                                paint.setTextSize(theme.sizeDesc());
                                paint.setColor(theme.colorSelectDay());
                                float tx = startX + 5;
                                // The glyph's measured width is added to y as an approximate
                                // height, so the baseline drops enough for the character to fall
                                // inside the triangle.
                                float ty = startY + paint.measureText("班");
                                paint.measureText("班");
                                canvas.drawText("班", tx, ty, paint);
                            } else if (event.rest == 1) {
                                paint.setColor(theme.colorRest());
                                canvas.drawPath(path, paint);
                                paint.setTextSize(theme.sizeDesc());
                                paint.setColor(theme.colorSelectDay());
                                float tx = startX + 5;
                                float ty = startY + paint.measureText("休");
                                canvas.drawText("休", tx, ty, paint);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
