package kd.hr.hdm.common.reg.util;

import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

/**
 * 转正展示工具.
 */
public final class RegDirectUtil {

    private RegDirectUtil() {
    }

    /**
     * The display name of a probation unit code ("1" month, "2" week, "3" day), which callers append to the
     * probation count; "" for an unknown or missing code.
     */
    public static String getProbationUnit(String unitCode) {
        return RegDateUnitEnum.getName(unitCode);
    }
}
