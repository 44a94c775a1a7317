package com.norreren.calendar.entity;

/**
 * A mark on one calendar day. month is as java.util.Calendar counts it (0 = January), which is how
 * MonthView matches events to days; GridMonthView's rest/work corner alone compares month + 1.
 * des is an optional short text under the day; rest is 1 for a rest day and 2 for a work day.
 */
public class DateEvent {
    public int year;
    public int month;
    public int day;
    public String des;
    public int color;
    public int rest;

    public DateEvent(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public DateEvent(int year, int month, int day, String des) {
        this(year, month, day);
        this.des = des;
    }

    public DateEvent(int year, int month, int day, String des, int color) {
        this(year, month, day, des);
        this.color = color;
    }
}
