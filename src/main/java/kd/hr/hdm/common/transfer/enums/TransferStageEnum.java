package kd.hr.hdm.common.transfer.enums;

/**
 * 调动阶段 (the value held in a transfer bill's transferstage). INIT is "0", the default the open API
 * writes; ONE and TWO follow it.
 */
public enum TransferStageEnum {

    INIT("0"),
    ONE("1"),
    TWO("2");

    private final String name;

    TransferStageEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
