package kd.hr.hdm.common.parttime.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;

/**
 * 校验上下文: the most severe range recorded so far (null while nothing is recorded) and every message, by key.
 * A message under a key already used is appended to that key's text with the full-width semicolon the
 * callers join messages with, so no message is lost.
 */
public class ValidateContext {

    private static final String SEPARATOR = "；";

    private ValidateRangeEnum range;

    private final Map<String, String> validateResult = new LinkedHashMap<>();

    public synchronized void setResult(ValidateRangeEnum range, String key, String msg) {
        if (range != null && (this.range == null || range.ordinal() > this.range.ordinal())) {
            this.range = range;
        }
        validateResult.merge(key, msg, (old, added) -> old + SEPARATOR + added);
    }

    public ValidateRangeEnum getRange() {
        return range;
    }

    public Map<String, String> getValidateResult() {
        return validateResult;
    }
}
