/*
 * Methods named color return packed color ints like those from android.graphics.Color, and methods
 * named size return plain ints.
 */
package com.norreren.calendar.theme;

/**
 * Colors and pixel sizes of a month view.
 */
public interface IDayTheme {
    int colorMonthView();

    int colorSelectBG();

    int colorSelectDay();

    int colorToday();

    int colorWeekday();

    int colorNotActive();

    int colorDecor();

    int colorDesc();

    int colorLine();

    int colorRest();

    int colorWork();

    int sizeDay();

    int sizeDesc();

    int sizeDecor();
}
