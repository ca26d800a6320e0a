/*
 * Pairs an object under validation with the context that collects its results; the one-argument
 * constructor gives it a fresh context, while the two-argument one lets several objects share one
 * context.
 */
package kd.hr.hdm.common.parttime.entity;

/**
 * 待校验数据: one object under validation with its own validation context.
 */
public class DataValidate<T> {

    private final T data;

    private final ValidateContext validatorContext;

    public DataValidate(T data) {
        this(data, new ValidateContext());
    }

    public DataValidate(T data, ValidateContext validatorContext) {
        this.data = data;
        this.validatorContext = validatorContext;
    }

    public T getData() {
        return data;
    }

    public ValidateContext getValidatorContext() {
        return validatorContext;
    }
}
