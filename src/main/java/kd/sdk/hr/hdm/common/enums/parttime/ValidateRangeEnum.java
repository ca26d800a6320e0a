package kd.sdk.hr.hdm.common.enums.parttime;

/**
 * 校验结果级别 (the level of a validation message). Declared from the mildest to the most severe level; a
 * ValidateContext keeps the most severe level it was given.
 */
public enum ValidateRangeEnum {

    VALIDATE_WARN,
    VALIDATE_CONFIRM,
    VALIDATE_ERROR
}
