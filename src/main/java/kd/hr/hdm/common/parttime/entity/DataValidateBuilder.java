package kd.hr.hdm.common.parttime.entity;

/**
 * Wraps objects for validation, each with a fresh context.
 */
public class DataValidateBuilder {

    public static <T> DataValidate<T> builderSinge(T data) {
        return new DataValidate<>(data, new ValidateContext());
    }
}
