/*
 * Gives a fixed week-row theme, and its text size of 36 also sets WeekView's fallback height of
 * 72.
 */
package com.norreren.calendar.theme;

import android.graphics.Color;

public class DefaultWeekTheme implements IWeekTheme {
    @Override
    public int colorWeekView() {
        return Color.WHITE;
    }

    @Override
    public int colorWeekday() {
        return Color.parseColor("#666666");
    }

    @Override
    public int sizeText() {
        return 36;
    }
}
