// Stand-in for the host platform's DateUtils: date formatting and comparison handed on to java.text and commons-lang3.
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatDate(Object date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static boolean isSameDay(Date a, Date b) {
        return org.apache.commons.lang3.time.DateUtils.isSameDay(a, b);
    }

    public static Date addMonths(Date date, int amount) {
        return org.apache.commons.lang3.time.DateUtils.addMonths(date, amount);
    }

    public static Date addWeeks(Date date, int amount) {
        return org.apache.commons.lang3.time.DateUtils.addWeeks(date, amount);
    }

    public static Date addDays(Date date, int amount) {
        return org.apache.commons.lang3.time.DateUtils.addDays(date, amount);
    }
}
