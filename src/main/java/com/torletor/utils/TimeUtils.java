/*
 * Formats epoch-millisecond timestamps into display strings and classifies them against the
 * device's current date and default time zone. The day checks measure from getTodayOfStart, which
 * gives local midnight; checkToday, checkYesterday and the relative formatters compare timestamps
 * against it and against System.currentTimeMillis(). Three static SimpleDateFormat instances are
 * shared across calls, while most other methods build a fresh formatter on each call. String
 * inputs are parsed with the pattern yyyy-MM-dd HH:mm:ss, and parse failures fall back to 0 or to
 * the input string itself.
 */
package com.torletor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * Shared by convertPureDate; the dots matter because convertPureDate cuts the year off at the
     * first dot.
     */
    private static final SimpleDateFormat mPureDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private static final SimpleDateFormat mPureTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Full-precision pattern shared by convertFullDateTime and by the older-than-yesterday branch
     * of convertTime(long).
     */
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 判断当前传入时间是否是今年
     * @param date 时间戳
     * @return true-是今年
     *         false-不是今年
     */
    public static boolean checkThisYear(long date) {
        // The current year is read before setTimeInMillis replaces the calendar's time, so one
        // instance yields both years. Only year numbers are compared, so a timestamp from the last
        // minute of December last year and one from the first minute of January this year give
        // different results.
        Calendar mCalendar = Calendar.getInstance();
        int currentYear = mCalendar.get(Calendar.YEAR);
        mCalendar.setTimeInMillis(date);
        int theYear = mCalendar.get(Calendar.YEAR);
        return currentYear == theYear;
    }

    /**
     * 判断当前传入时间是不是今天
     * @param date 时间戳
     * @return true-是今天
     *         false-不是今天
     */
    public static boolean checkToday(long date) {
        long todayValue = getTodayOfStart().getTime();
        // True for any timestamp at or after today's local midnight; there is no upper bound, so
        // times on later days also count as today.
        return !(date < todayValue);
    }

    /**
     * 判断当前传入时间是不是昨天
     * @param date 时间戳
     * @return true-是昨天
     *         false-不是昨天
     */
    public static boolean checkYesterday(long date) {
        long todayFirst = getTodayOfStart().getTime();
        // One day is taken as a fixed 86,400,000 ms; with today's midnight at T, yesterday is the
        // half-open range from T - 86,400,000 up to but not including T.
        long yesterdayFirst = todayFirst - 1000 * 60 * 60 * 24;
        return !(date < yesterdayFirst || date >= todayFirst);
    }

    public static String convertFullDateTime(long time) {
        return mDateTimeFormat.format(time);
    }

    /**
     * 将当前的日期转换为日期的字符串形式
     * @param currentTime : 日期时间[时间戳]
     * @return 纯日期的字符串形式
     */
    public static String convertPureDate(long currentTime, boolean withYear) {
        String result = mPureDateFormat.format(currentTime);
        // Without the year, everything up to and including the first dot is dropped, so text
        // shaped yyyy.MM.dd comes back as MM.dd.
        return withYear ? result : result.substring(result.indexOf(".") + 1, result.length());
    }

    /**
     * 将当前的日期转换为时间的字符串形式
     * @param currentTime : 时间[时间戳]
     * @return 纯时间的字符串形式
     */
    public static String convertPureTime(long currentTime) {
        return mPureTimeFormat.format(currentTime);
    }

    //刷新时间{今天（时：分），昨天（昨天：时：分），之前（yyyy：月：日--时：分）}
    public static String convertRefresh(long currentTime){
        // Today gives HH:mm and yesterday gives 昨天 followed by HH:mm. A timestamp that is neither
        // gives yyyy-MM-dd HH:mm, so a time of 9:05 yesterday renders as 昨天09:05.
        if(!TimeUtils.checkToday(currentTime)){
            if(!TimeUtils.checkYesterday(currentTime)){
                return TimeUtils.convertToFormat(currentTime, "yyyy-MM-dd HH:mm");
            }
            return "昨天" + TimeUtils.convertToFormat(currentTime, "HH:mm");
        }
        return TimeUtils.convertToFormat(currentTime, "HH:mm");
    }

    //动态时间{刚刚，几分钟内前，几小时内前，今天，昨天，之前（yyyy-MM-dd HH:mm:ss）}
    public static String convertTime(long currentTime){

        long nowTime = System.currentTimeMillis();
        // Elapsed milliseconds since the timestamp; a timestamp in the future makes this negative,
        // and the first test then returns 刚刚.
        long number = nowTime - currentTime;

        if(number < 60 * 1000){
            return "刚刚";
        }else{
            if(number < 60 * 60 * 1000){
                // Whole minutes, truncated: 150,000 ms gives 2分钟前.
                return (int)(number / 1000 / 60) + "分钟前";
            }else{
                // Reached only at one hour or more. Under 12 hours and still today falls to the
                // outer else and gives whole hours. From 12 to 24 hours and still today gives 今天.
                // Anything else gives the yesterday text or the full date.
                if(number >= 12 *60 * 60 * 1000 || !TimeUtils.checkToday(currentTime)){
                    if(number >= 24 * 60 * 60 * 1000 || !TimeUtils.checkToday(currentTime)){
                        if(!TimeUtils.checkYesterday(currentTime)){
                            return mDateTimeFormat.format(currentTime);
                        }else{
                            //昨天
                            String timeStr = "昨天";
                            Calendar data = Calendar.getInstance();
                            data.setTimeInMillis(currentTime);

                            // AM_PM splits the day at noon. Calendar.HOUR counts 0 to 11, so 12:05
                            // yesterday becomes 昨天下午 0点5分.
                            switch (data.get(Calendar.AM_PM)){
                                case Calendar.AM ://上午
                                    timeStr += "上午";
                                    break;
                                case Calendar.PM : //下午
                                    timeStr += "下午";
                                    break;
                            }
                            timeStr += (" " + data.get(Calendar.HOUR) + "点");
                            timeStr += (data.get(Calendar.MINUTE) + "分");
                            return  timeStr;
                        }
                    }else{
                        return "今天";
                    }
                }else{
                    //12小时内
                    return (int)(number / 1000 / 60 / 60) + "小时前";
                }

            }
        }
    }

    public static String convertTime(String currentTime){

        try {
            // A local formatter is used here because its calendar is read again below to get the
            // parsed time's fields.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long time = sdf.parse(currentTime).getTime();
            long nowTime = System.currentTimeMillis();
            long number = nowTime - time;

            if(number < 60 * 1000){
                return "刚刚";
            }else{
                if(number < 60 * 60 * 1000){
                    return (int)(number / 1000 / 60) + "分钟前";
                }else{
                    // Same tiers as convertTime(long), but tested in the opposite order: hours
                    // first, then 今天, then yesterday.
                    if(number < 12 *60 * 60 * 1000 && TimeUtils.checkToday(time)) {
                        return (int) (number / 1000 / 60 / 60) + "小时前";
                    }else{
                        if(number < 24 * 60 * 60 * 1000 && TimeUtils.checkToday(time)){
                            return "今天";
                        }else{
                            if(TimeUtils.checkYesterday(time)){
                                //昨天
                                String timeStr = "";

                                // After parse, the formatter's calendar holds the parsed fields,
                                // so this reads the AM/PM, hour and minute of the input rather
                                // than of the current time.
                                switch (sdf.getCalendar().get(Calendar.AM_PM)){
                                    case Calendar.AM ://上午
                                        timeStr = "昨天上午";
                                        break;
                                    case Calendar.PM : //下午
                                        timeStr = "昨天下午";
                                        break;
                                }
                                timeStr += (" " + sdf.getCalendar().get(Calendar.HOUR) + "点");
                                timeStr += (sdf.getCalendar().get(Calendar.MINUTE) + "分");
                                return  timeStr;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for timestamps older than yesterday and whenever parsing throws, so in both
        // cases callers get the input string back unchanged.
        return currentTime;
    }

    public static long convertTimeType(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();

        }
        // 0 is returned when the text does not fit yyyy-MM-dd HH:mm:ss, for example when slashes
        // separate the date parts.
        return 0;
    }

    public static String convertTimeType(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 根据时间戳计算日期(包括星期几)
     * @param timeStamp 时间戳
     * @return 日期(包括星期几)
     */
    public static String convertToDateAndWeek(long timeStamp) {
        // MM月dd日 is followed by the weekday name from getWeek; yyyy年 is prefixed only for
        // timestamps outside the current year.
        if (!checkThisYear(timeStamp)) {
            return String.format("%s %s", convertToFormat(timeStamp, "yyyy年MM月dd日"), TimeUtils.getWeek(timeStamp));
        } else {
            return String.format("%s %s", convertToFormat(timeStamp, "MM月dd日"), TimeUtils.getWeek(timeStamp));
        }
    }

    /**
     * 时间转成指定的格式
     * @param timeStamp 时间戳
     * @param format 时间格式
     * @return 返回格式化好的时间
     */
    public static String convertToFormat(long timeStamp, String format) {
        // A new formatter is built on each call, so any pattern can be passed; an invalid pattern
        // makes the SimpleDateFormat constructor throw IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(timeStamp));
    }

    /**
     * 根据时间戳计算出完整的时间
     * @param timeStamp 时间戳
     * @return 返回时间
     */
    public static String convertToTimeAndWeek(long timeStamp) {
        // Same year rule as convertToDateAndWeek, with HH:mm added before the weekday.
        if (!checkThisYear(timeStamp)) {
            return String.format("%s %s", convertToFormat(timeStamp, "yyyy年MM月dd日 HH:mm"), TimeUtils.getWeek(timeStamp));
        } else {
            return String.format("%s %s", convertToFormat(timeStamp, "MM月dd日 HH:mm"), TimeUtils.getWeek(timeStamp));
        }
    }

    /**
     * 将当前的日期转换为星期几的形式
     * @param datetime : 日期时间[时间戳]
     * @return 星期几的字符串形式
     */
    public static String convertWeek(long datetime) {
        Calendar dayCal = Calendar.getInstance();
        // dayCal starts at local midnight today and is then moved a day at a time, so that each
        // check below tests a half-open one-day window.
        dayCal.set(Calendar.HOUR_OF_DAY, 0);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);
        dayCal.set(Calendar.MILLISECOND, 0);

        long targetValue = dayCal.getTimeInMillis();
        dayCal.add(Calendar.DAY_OF_YEAR, 1);
        if (!(datetime < targetValue) && (datetime < dayCal.getTimeInMillis())) {
            return "今天";
        }

        targetValue = dayCal.getTimeInMillis();
        dayCal.add(Calendar.DAY_OF_YEAR, 1);
        if (!(datetime < targetValue) && (datetime < dayCal.getTimeInMillis())) {
            return "明天";
        }

        // At this point dayCal is midnight two days ahead, so stepping back three days lands on
        // yesterday's midnight.
        dayCal.add(Calendar.DAY_OF_YEAR, -3);
        targetValue = dayCal.getTimeInMillis();
        dayCal.add(Calendar.DAY_OF_YEAR, 1);
        if (!(datetime < targetValue) && (datetime < dayCal.getTimeInMillis())) {
            return "昨天";
        }

        // Outside yesterday, today and tomorrow, only the weekday name is returned, so the text
        // does not say which week the day falls in.
        dayCal.setTimeInMillis(datetime);
        int dayOfWeek = dayCal.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
            case Calendar.SUNDAY:
                return "周日";
            default:
                return null;
        }
    }

    public static Calendar getCalendarByTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * 获取准确到分钟的当前时间
     * @return
     */
    public static long getCurrentTimeOfAccurateMinutes() {
        // Formatting to minute precision and parsing the result back drops seconds and
        // milliseconds: 10:15:42.123 becomes 10:15:00.000 of the same day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = simpleDateFormat.format(new Date());
        try {
            return simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取时间的日
     * @param timeInMillis
     * @return
     */
    public static String getDay(long timeInMillis) {
        return "" + getCalendarByTime(timeInMillis).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 时间转成"HH : mm"的格式
     * @param timeStamp       时间戳
     * @return 返回格式化好的时间
     */
    public static String getHour(long timeStamp) {
        // 24-hour time with spaces around the colon, for example 09 : 05.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH : mm");
        return simpleDateFormat.format(new Date(timeStamp));
    }

    /**
     * 获取时间的月
     * @param timeInMillis
     * @return
     */
    public static String getMonth(long timeInMillis) {
        // Calendar.MONTH is zero-based, so 1 is added to give months 1 to 12.
        return "" + (getCalendarByTime(timeInMillis).get(Calendar.MONTH) + 1);
    }

    /**
     * 获取今天的时间戳：今天0点0分0秒0毫秒
     * @return 时间戳
     */
    public static Date getTodayOfStart() {
        Calendar calendar = Calendar.getInstance();
        // Clearing all four fields below the day gives the exact local midnight that checkToday
        // and checkYesterday measure from.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 根据时间获取星期
     * @param timeInMillis 时间
     * @return 星期
     */
    public static String getWeek(long timeInMillis) {
        // Stays null unless DAY_OF_WEEK matches one of the seven constants.
        String result = null;
        Calendar calendar = getCalendarByTime(timeInMillis);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        switch (week) {
            case Calendar.MONDAY:
                result = "周一";
                break;
            case Calendar.TUESDAY:
                result = "周二";
                break;
            case Calendar.WEDNESDAY:
                result = "周三";
                break;
            case Calendar.THURSDAY:
                result = "周四";
                break;
            case Calendar.FRIDAY:
                result = "周五";
                break;
            case Calendar.SATURDAY:
                result = "周六";
                break;
            case Calendar.SUNDAY:
                result = "周日";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 获取时间的年
     * @return
     */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 获取时间的年
     * @param timeInMillis
     * @return
     */
    public static String getYear(long timeInMillis) {
        return "" + getCalendarByTime(timeInMillis).get(Calendar.YEAR);
    }

    public static void main(String args[]) {
        // Prints checkThisYear's result for the parsed timestamp, so the output is true only while
        // the current year matches it.
        boolean isToday = checkThisYear(convertTimeType("2016-08-08 15:50:00"));
        System.out.print(isToday);
    }
}
