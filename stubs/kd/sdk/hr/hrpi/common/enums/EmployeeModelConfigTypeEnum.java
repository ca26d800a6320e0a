// Stand-in for the host platform's employee model config types (a plain code).
package kd.sdk.hr.hrpi.common.enums;

public enum EmployeeModelConfigTypeEnum {

    ASSIGNMENT_ATTACH_MODEL("assignment_attach");

    private final String code;

    EmployeeModelConfigTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
