package kd.hr.hdm.common.reg.enums;

/**
 * Keys of the message maps the regularization checks fill: errors block, warnings only inform. The codes are plain
 * distinct keys.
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
