package kd.hr.hdm.common.transfer.enums;

/**
 * 调出审批状态 (the value held in a transfer bill's transferoutstatus).
 * No caller implies the codes; "1" / "2" are plain ones, the same codes as TransferInStatusEnum.
 */
public enum TransferOutStatusEnum {

    transferOutSubmit("1"),
    transferOutDiscard("2");

    private final String approveStatus;

    TransferOutStatusEnum(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}
