package kd.hr.hdm.common.reg.enums;

/**
 * 试用期到期备注: the combo code of the bill's "probationremark". PROBATION_ABNORMAL (人员转正异常) is the one
 * the callers name; PROBATION_NORMAL is what replaces it. The callers imply no codes; "0" and "1" are plain ones.
 */
public enum ProbationRemarkEnum {

    PROBATION_NORMAL("0"),
    PROBATION_ABNORMAL("1");

    private final String code;

    ProbationRemarkEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
