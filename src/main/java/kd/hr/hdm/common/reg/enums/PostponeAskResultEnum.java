package kd.hr.hdm.common.reg.enums;

/**
 * 顺延意向结果: the combo code of the bill's "postponeaskresult". PENDING_FEEDBACK is the one the callers name
 * (a submitted postponement waits for the employee's feedback); NOT_ASKED is what a plain bill gets. The
 * callers imply no codes; "0" and "1" are plain ones.
 */
public enum PostponeAskResultEnum {

    NOT_ASKED("0"),
    PENDING_FEEDBACK("1");

    private final String code;

    PostponeAskResultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
