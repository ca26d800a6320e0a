package kd.hr.hdm.common.transfer.enums;

/**
 * 工作流标识 (the value held in a transfer bill's workflowflag). The open API writes INIT.getFlag() into a
 * bill that has none; nothing in the code implies the value, so INIT is the plain "0", like the initial
 * transfer stage.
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
