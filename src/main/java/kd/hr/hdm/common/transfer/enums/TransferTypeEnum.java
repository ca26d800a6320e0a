package kd.hr.hdm.common.transfer.enums;

/**
 * 调动类型 (the base-data id a transfer bill holds in transfertype). The batch import gives every row
 * BATCH. No caller implies the id; 1010L is a plain one.
 */
public enum TransferTypeEnum {

    BATCH(1010L);

    private final Long type;

    TransferTypeEnum(Long type) {
        this.type = type;
    }

    public Long getType() {
        return type;
    }
}
