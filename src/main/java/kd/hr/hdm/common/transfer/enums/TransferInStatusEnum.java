package kd.hr.hdm.common.transfer.enums;

/**
 * 调入审批状态 (the value held in a transfer bill's transferinstatus).
 * No caller implies the codes; "0" / "1" / "2" are plain ones, the same codes as TransferOutStatusEnum.
 */
public enum TransferInStatusEnum {

    /** 待调入部门提交 */
    transferInInit("0"),
    transferInSubmit("1"),
    transferInDiscard("2");

    private final String approveStatus;

    TransferInStatusEnum(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}
