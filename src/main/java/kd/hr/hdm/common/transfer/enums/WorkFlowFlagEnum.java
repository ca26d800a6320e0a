package kd.hr.hdm.common.transfer.enums;

/**
 * 调动单工作流标识 (the value held in a transfer bill's workflowflag). Only INIT is used, as the
 * default the open API writes; nothing in code implies its value, so the plain "0" is picked, as for
 * the transferstage default.
 */
public enum WorkFlowFlagEnum {

    INIT("0");

    private final String flag;

    WorkFlowFlagEnum(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
