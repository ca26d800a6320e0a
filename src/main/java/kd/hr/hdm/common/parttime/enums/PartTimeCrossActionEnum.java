package kd.hr.hdm.common.parttime.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 兼职跨业务事务 (a kind of personnel change that crosses a part-time request), named in the cross-business messages.
 * No caller names a constant; TRANSFER and QUIT are plain examples of such changes.
 */
public enum PartTimeCrossActionEnum {

    TRANSFER("调动", "PartTimeCrossActionEnum_0"),
    QUIT("离职", "PartTimeCrossActionEnum_1");

    private final String name;
    private final String resId;

    PartTimeCrossActionEnum(String name, String resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return ResManager.loadKDString(name, resId, "hr-hdm-business");
    }
}
