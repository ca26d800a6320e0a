package kd.hr.hdm.common.transfer.enums;

/**
 * 批量操作类型: the operation a batch validation summary is built for, stored under "operatetype" (where the
 * other summary builder stores an operation key). The constants follow the batch save and submit validations;
 * the callers name none.
 */
public enum TransferOperateTypeEnum {

    SAVE("save"),
    SUBMIT("submit");

    private final String type;

    TransferOperateTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
