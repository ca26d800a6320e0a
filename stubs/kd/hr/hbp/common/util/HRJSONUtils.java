// Stand-in for the host platform's JSON helper: a custom parameter value (number or text) read as a long.
package kd.hr.hbp.common.util;

public class HRJSONUtils {

    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }
}
