package kd.hr.hdm.common.reg.enums;

/**
 * 试用期备注更新来源: what resets an abnormal probation remark, and the remark it sets
 * (RegProbationServiceImpl.setProbationRemark). The callers name no source; HR_SUBMIT_BILL is a plain one.
 */
public enum ProbationRemarkUpdateSourceEnum {

    HR_SUBMIT_BILL(ProbationRemarkEnum.PROBATION_NORMAL);

    private final ProbationRemarkEnum probationRemarkEnum;

    ProbationRemarkUpdateSourceEnum(ProbationRemarkEnum probationRemarkEnum) {
        this.probationRemarkEnum = probationRemarkEnum;
    }

    public ProbationRemarkEnum getProbationRemarkEnum() {
        return probationRemarkEnum;
    }
}
