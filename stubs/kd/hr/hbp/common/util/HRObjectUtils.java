// Stand-in for the host platform's HRObjectUtils: null/empty checks and equality.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class HRObjectUtils {

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() == 0L && !(value instanceof java.math.BigDecimal);
        }
        return false;
    }

    public static boolean isEmpty(long value) {
        return value == 0L;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
