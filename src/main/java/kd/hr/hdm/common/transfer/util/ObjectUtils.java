package kd.hr.hdm.common.transfer.util;

/**
 * Emptiness checks on any value: null, an empty text, collection, map or array is empty; any other value
 * (a number, a date, a data object) is not.
 */
public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
