package kd.hr.hdm.common.transfer.enums;

/**
 * 调入审批状态 (the value held in a transfer bill's transferinstatus).
 * The codes are those that TransferBillListServiceImpl labels: "A" 待调入部门提交, "B" 调入已提交, "F" 已废弃.
 */
public enum TransferInStatusEnum {

    /** 待调入部门提交 */
    transferInInit("A"),
    transferInSubmit("B"),
    transferInDiscard("F");

    private final String approveStatus;

    TransferInStatusEnum(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}
