// Stand-in for the valtarel push SDK's DateUtil (vendor class not in the tree), written from its
// callers across com.valtarel.sdk. Not care.shp.library.util.DateUtil.
package com.valtarel.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Dates as the SDK's server takes them: yyyyMMddHHmmss, days yyyyMMdd, times HHmmss. */
public class DateUtil {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    private static Date parse(String pattern, String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        return f.parse(text);
    }

    /** Now as yyyyMMddHHmmss. */
    public static String getNowDate() {
        return getNowDate(System.currentTimeMillis());
    }

    /** epoch ms as yyyyMMddHHmmss. */
    public static String getNowDate(long millis) {
        return format("yyyyMMddHHmmss", millis);
    }

    /** Today as yyyyMMdd. */
    public static String getNowDateMo() {
        return format("yyyyMMdd", System.currentTimeMillis());
    }

    /** Now as HHmmss. */
    public static String getNowTime() {
        return format("HHmmss", System.currentTimeMillis());
    }

    /** Now as HHmm, the form of the quiet-time bounds etq_start and etq_end. */
    public static String getNowTimekm() {
        return format("HHmm", System.currentTimeMillis());
    }

    /** epoch ms as yyyy-MM-dd HH:mm:ss, for logs. */
    public static String getMillisecondsToDate(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** The day after a yyyyMMdd day; the same text if it does not parse. */
    public static String getTomorrowDate(String day) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(parse("yyyyMMdd", day));
            c.add(Calendar.DAY_OF_MONTH, 1);
            return format("yyyyMMdd", c.getTimeInMillis());
        } catch (ParseException e) {
            return day;
        }
    }

    /** True when the yyyyMMdd day {@code later} is after {@code earlier}. */
    public static boolean isDateAfter(String earlier, String later) throws ParseException {
        return parse("yyyyMMdd", later).after(parse("yyyyMMdd", earlier));
    }

    /** Whole days from one yyyyMMdd day to another; 0 if either does not parse. */
    public static long diffOfDate(String from, String to) {
        try {
            long ms = parse("yyyyMMdd", to).getTime() - parse("yyyyMMdd", from).getTime();
            return Math.round(ms / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Seconds from the HHmmss time {@code from} to {@code to} on the yyyyMMdd day; 0 if unparsable. */
    public static long diffOfTime(String from, String to, String day) {
        try {
            long ms = parse("yyyyMMddHHmmss", day + to).getTime() - parse("yyyyMMddHHmmss", day + from).getTime();
            return TimeUnit.MILLISECONDS.toSeconds(ms);
        } catch (ParseException e) {
            return 0;
        }
    }
}
