// Stand-in for the host platform's DatePattern: date format patterns.
package kd.hr.hbp.common.util;

public class DatePattern {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
}
