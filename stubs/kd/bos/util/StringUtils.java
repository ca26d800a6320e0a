// Stand-in for the host platform's kd.bos.util.StringUtils: emptiness check.
package kd.bos.util;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(s);
    }
}
