// Stand-in for the host platform's ConvertUtils: a value (number or text) as a Long, null when it is neither.
package kd.hrmp.hrpi.common.util;

public class ConvertUtils {

    public static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Long.valueOf(((String) value).trim());
        }
        return null;
    }
}
