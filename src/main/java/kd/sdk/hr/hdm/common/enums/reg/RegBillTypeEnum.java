package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 转正单据类型 (the regularization bill type held in regbilltype).
 * The callers imply no codes; "1" and "2" are plain distinct ones.
 */
public enum RegBillTypeEnum {

    EMP("1"),
    QUICKSINGLE("2");

    private final String status;

    RegBillTypeEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
