package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 登记单类型 (regbilltype): a bill an employee applies for, or a quick single bill an HR user enters
 * directly. The callers imply no codes; "1" and "2" are plain ones.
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
