package kd.hr.hdm.common.parttime.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;

/**
 * 校验上下文: the outcome of validating one row. The range is the most severe level recorded so far (null while
 * nothing was recorded), so a later warning or confirm never hides an error. Messages are kept by key in the order
 * given; a second message under a key already used is appended with "；", so no message is lost.
 */
public class ValidateContext {

    private ValidateRangeEnum range;

    private final Map<String, String> validateResult = new LinkedHashMap<>();

    public ValidateRangeEnum getRange() {
        return range;
    }

    public Map<String, String> getValidateResult() {
        return validateResult;
    }

    public void setResult(ValidateRangeEnum range, String key, String message) {
        if (this.range == null || range.ordinal() > this.range.ordinal()) {
            this.range = range;
        }
        if (message != null) {
            validateResult.merge(key, message, (before, added) -> before + "；" + added);
        }
    }
}
