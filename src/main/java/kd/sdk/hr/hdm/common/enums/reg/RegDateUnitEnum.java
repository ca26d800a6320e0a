package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 试用期期限单位: the unit codes IRegDateService.calcDate reads ("1" month, "2" week, "3" day) and their names,
 * which follow a count in display text ("3个月").
 */
public enum RegDateUnitEnum {

    MONTH("1", "个月"),
    WEEK("2", "周"),
    DAY("3", "天");

    private final String code;

    private final String name;

    RegDateUnitEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name of a unit code; "" for an unknown or missing code, as the callers append it to a count.
     */
    public static String getName(String code) {
        for (RegDateUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return unit.name;
            }
        }
        return "";
    }
}
