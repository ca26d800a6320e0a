package kd.hr.hdm.common.parttime.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 兼职单据状态: the display name of a part-time bill status (billstatus). Names of A-F from the messages of
 * BatchParttimeServiceHelper; G (workflow sent back to the applicant) is named as the transfer list names it.
 */
public enum ParttimeStatusHandler {

    A("暂存", "ParttimeStatusHandler_0"),
    B("已提交", "ParttimeStatusHandler_1"),
    C("审批通过", "ParttimeStatusHandler_2"),
    D("审批中", "ParttimeStatusHandler_3"),
    E("审批不通过", "ParttimeStatusHandler_4"),
    F("已废弃", "ParttimeStatusHandler_5"),
    G("待重新提交", "ParttimeStatusHandler_6");

    private final String name;
    private final String resId;

    ParttimeStatusHandler(String name, String resId) {
        this.name = name;
        this.resId = resId;
    }

    /**
     * @param billStatus 单据状态编码
     * @return the handler of that status, null for an unknown code
     */
    public static ParttimeStatusHandler getInstance(String billStatus) {
        for (ParttimeStatusHandler handler : values()) {
            if (handler.name().equals(billStatus)) {
                return handler;
            }
        }
        return null;
    }

    public String localString() {
        return ResManager.loadKDString(name, resId, "hr-hdm-business");
    }
}
