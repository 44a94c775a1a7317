package com.norreren.calendar.theme;

/**
 * Colors and text size of the week title row.
 */
public interface IWeekTheme {
    int colorWeekView();

    int colorWeekday();

    int sizeText();
}
