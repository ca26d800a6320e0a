package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 转正业务状态 (the regularization business status held in regstatus).
 * TERMINATE_REG has no code implied by the callers; "1060" is a plain distinct one.
 */
public enum RegBusinessStatusEnum {

    WAIT_REG("1010"),
    REGING("1020"),
    REG_PENDINGTOBEVALID("1030"),
    ALREADY_REGED("1040"),
    REJECT_REG("1050"),
    TERMINATE_REG("1060");

    private final String code;

    RegBusinessStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
