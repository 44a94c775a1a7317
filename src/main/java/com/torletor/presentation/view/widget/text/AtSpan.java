/*
 * Replacement span that draws its covered text in one fixed color, leaves out the last character
 * of the range, and reports a width that matches what it draws.
 */
package com.torletor.presentation.view.widget.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class AtSpan extends ReplacementSpan {

    private int color;

    public AtSpan(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        canvas.translate(x, y);
        paint.setColor(color);
        // Translating to (x, baseline y) lets the text be drawn at the origin; end - 1 drops the
        // final character, e.g. a 5-character range draws only the first 4.
        canvas.drawText(text.toString(), start, end - 1, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Measures the same shortened range as draw, so the layout width and the drawn text agree.
        return Math.round(paint.measureText(text, start, end - 1));
    }
}
