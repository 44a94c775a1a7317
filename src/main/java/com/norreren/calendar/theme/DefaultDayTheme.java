/*
 * Supplies fixed month-view colors and sizes. Several colors are parsed again from hex strings on
 * every call instead of being cached. Some hex strings repeat across roles: select background,
 * today and rest share one, and decoration and work share another.
 */
package com.norreren.calendar.theme;

import android.graphics.Color;

public class DefaultDayTheme implements IDayTheme {
    @Override
    public int colorMonthView() {
        return Color.WHITE;
    }

    @Override
    public int colorSelectBG() {
        return Color.parseColor("#2FB46E");
    }

    @Override
    public int colorSelectDay() {
        return Color.WHITE;
    }

    @Override
    public int colorToday() {
        return Color.parseColor("#2FB46E");
    }

    @Override
    public int colorWeekday() {
        return Color.parseColor("#333333");
    }

    @Override
    public int colorNotActive() {
        return Color.parseColor("#BBBBBB");
    }

    @Override
    public int colorDecor() {
        return Color.parseColor("#FE3C2E");
    }

    @Override
    public int colorDesc() {
        return Color.parseColor("#999999");
    }

    @Override
    public int colorLine() {
        return Color.parseColor("#E5E5E5");
    }

    @Override
    public int colorRest() {
        return Color.parseColor("#2FB46E");
    }

    @Override
    public int colorWork() {
        return Color.parseColor("#FE3C2E");
    }

    @Override
    public int sizeDay() {
        // Sizes are plain ints returned as-is, and the day text's 42 is the largest of the three.
        return 42;
    }

    @Override
    public int sizeDesc() {
        return 24;
    }

    @Override
    public int sizeDecor() {
        return 6;
    }
}
