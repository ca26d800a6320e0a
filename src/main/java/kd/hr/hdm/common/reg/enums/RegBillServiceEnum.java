package kd.hr.hdm.common.reg.enums;

/**
 * 登记单校验信息级别 (the keys of the Map&lt;String, List&lt;String&gt;&gt; message maps the reg validations fill).
 * The callers only need two distinct codes; "error" and "warning" are plain ones.
 */
public enum RegBillServiceEnum {

    ERROR("error"),
    WARNING("warning");

    private final String code;

    RegBillServiceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
