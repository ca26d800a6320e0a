package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 登记单单据状态 (billstatus). The letters are the bill-status codes the part-time code of this project
 * spells out with their names (D 审批中, G 待重新提交). PENDING_PERSONNEL_CONFIRM has no code implied by
 * the callers; "H" is a plain distinct one.
 */
public enum RegBillStatusEnum {

    TEMPSTORAGE("A", "暂存"),
    ALREADYSUBMIT("B", "已提交"),
    APPROVEPASSED("C", "审核通过"),
    WAITRESUBMIT("G", "待重新提交"),
    APPROVEREJECTED("E", "审批不通过"),
    ABANDONED("F", "已废弃"),
    APPROVING("D", "审批中"),
    PENDING_PERSONNEL_CONFIRM("H", "待人事确认");

    private final String code;

    private final String name;

    RegBillStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name of a status code; "" for an unknown code, as the callers put it into message text.
     */
    public static String getName(String code) {
        for (RegBillStatusEnum status : values()) {
            if (status.code.equals(code)) {
                return status.name;
            }
        }
        return "";
    }
}
