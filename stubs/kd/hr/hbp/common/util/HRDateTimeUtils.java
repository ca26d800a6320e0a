// Stand-in for the host platform's HRDateTimeUtils: date arithmetic and formatting on java.time.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {

    public static Date addDay(Date date, long days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, (int) days);
        return c.getTime();
    }

    public static Date curDate() {
        return truncateDate(new Date());
    }

    public static Date getNowDate() {
        return curDate();
    }

    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        return Date.from(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date splitYYYY_MM_DD(Date date) {
        return truncateDate(date);
    }

    /**
     * The unit argument is ignored and the result is always in days between the two truncated
     * dates, unlike the platform's method, which measures in the unit it is given.
     */
    public static long dateDiff(String unit, Date from, Date to) {
        long days = (truncateDate(to).getTime() - truncateDate(from).getTime()) / 86_400_000L;
        return days;
    }

    public static boolean dayAfter(Date a, Date b) {
        return truncateDate(a).after(truncateDate(b));
    }

    public static boolean dayBefore(Date a, Date b) {
        return truncateDate(a).before(truncateDate(b));
    }

    public static boolean dayEquals(Date a, Date b) {
        if (a == null || b == null) {
            return a == b;
        }
        return truncateDate(a).equals(truncateDate(b));
    }

    public static String format(Date date) {
        return format(date, DatePattern.YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern == null ? DatePattern.YYYY_MM_DD : pattern);
    }

    public static Date localDate2Date(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, text != null && text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : DatePattern.YYYY_MM_DD);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
