// Stand-in for the host platform's HRInteDateTimeUtil: a date as display text; the field's own display format
// is metadata not known here, so every field gets "yyyy-MM-dd HH:mm:ss" ("" for no date).
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRInteDateTimeUtil {

    public static String formatDate(String entity, String field, Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
