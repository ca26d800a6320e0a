package kd.hr.hdm.common.transfer.enums;

/**
 * 调出审批状态 (the value held in a transfer bill's transferoutstatus).
 * The codes are those that TransferBillListServiceImpl labels: "B" 调出已提交, "F" 已废弃.
 */
public enum TransferOutStatusEnum {

    transferOutSubmit("B"),
    transferOutDiscard("F");

    private final String approveStatus;

    TransferOutStatusEnum(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}
