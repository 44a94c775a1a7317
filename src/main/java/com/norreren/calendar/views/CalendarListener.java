package com.norreren.calendar.views;

/**
 * Month view callbacks; month counts from 0 as in java.util.Calendar.
 */
public interface CalendarListener {
    /** A day was picked (tapped, or set through setClickDate). */
    void onCalendarClick(int year, int month, int day);

    /** The shown month changed. */
    void onCalendarChange(int year, int month, int day);
}
