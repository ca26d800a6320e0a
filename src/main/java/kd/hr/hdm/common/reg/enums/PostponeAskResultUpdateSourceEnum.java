package kd.hr.hdm.common.reg.enums;

/**
 * 顺延意向结果更新来源: what sets the bill's postpone ask result, and the result it sets. An HR submission of a
 * postponement bill asks the employee (RegProbationServiceImpl.setPostponeAskResult).
 */
public enum PostponeAskResultUpdateSourceEnum {

    HR_SUBMIT_BILL(PostponeAskResultEnum.NOT_ASKED),
    HR_SUBMIT_POSTPONE_BILL(PostponeAskResultEnum.PENDING_FEEDBACK);

    private final PostponeAskResultEnum postponeAskResult;

    PostponeAskResultUpdateSourceEnum(PostponeAskResultEnum postponeAskResult) {
        this.postponeAskResult = postponeAskResult;
    }

    public PostponeAskResultEnum getPostponeAskResult() {
        return postponeAskResult;
    }
}
