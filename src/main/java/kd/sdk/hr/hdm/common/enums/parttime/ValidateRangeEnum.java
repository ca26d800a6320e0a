package kd.sdk.hr.hdm.common.enums.parttime;

/**
 * 校验结果级别, from the least to the most severe: a warning, a confirmation the user must give, an error
 * that blocks (declared in that order).
 */
public enum ValidateRangeEnum {

    VALIDATE_WARN,
    VALIDATE_CONFIRM,
    VALIDATE_ERROR
}
