/*
 * Provides date and time formatting helpers that use SimpleDateFormat with the default locale and
 * time zone. Also provides a clock that prefers server time and a formatter that turns durations
 * into hours:minutes:seconds.
 */
package com.pelvovio.utils;

import com.dortera.transo.TransoContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String FORMAT_YYYY_M_D_H_M = "yyyy年M月d日 HH:mm";
    public static String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";

    public static String getCurrentTime() {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date());
    }

    public static long getServerClock() {
        long clock = TransoContext.getInstance().getServerClock();
        // A zero or negative server clock falls back to device time.
        return clock <= 0 ? System.currentTimeMillis() : clock;
    }

    public static String getSpecifyingFormat(long date,String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(date));
    }

    public static String getTimeByMillisecond(long millisecond) {
    // Integer division drops the remainder, so 1999 ms becomes 1 s.
    return getTimeBySecond((int) (millisecond / 1000));
    }

    public static String getTimeBySecond(int second) {
        int hour = 0;
        int minutes = 0;
        // Example: 3725 s gives hour 1 with 125 left, then minutes 2 with 5 left, formatted as
        // "01:02:05". Each part gets a leading zero only when it is below 10, so 100 hours prints
        // as "100".
        if(second >= 3600){
            hour = second / 3600;
            second = second % 3600;
        }
        if(second >= 60){
            minutes = second / 60;
            second = second % 60;
        }
        return (hour < 10 ? "0" : "") + hour + ":"
                + (minutes < 10 ? "0" : "") + minutes + ":"
                + (second < 10 ? "0" : "") + second;
    }
}
