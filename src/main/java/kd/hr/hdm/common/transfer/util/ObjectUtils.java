/*
 * Decides whether a value is empty by its runtime type; isNotEmpty is simply the negation of
 * isEmpty.
 */
package kd.hr.hdm.common.transfer.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Empty checks over null, strings, collections, maps and arrays; any other object is not empty.
 */
public class ObjectUtils {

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
        // Arrays of any component type, primitive ones included, are measured through reflection,
        // so new int[0] is empty.
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        // Any other type, such as a number or a Boolean, is never empty, even for 0 or false.
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
