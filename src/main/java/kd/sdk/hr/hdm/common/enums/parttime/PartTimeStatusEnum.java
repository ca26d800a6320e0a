package kd.sdk.hr.hdm.common.enums.parttime;

/**
 * 兼职状态 (the part-time status held in parttimestatus).
 * The code sets "0" on bills not started yet, "1" on part-time in effect and "-1" when it ends early
 * (terminated or discarded); PROCESS (进行中) is the part-time in effect. ALREADY (已兼结) has no code
 * implied by the callers; "2" is a plain distinct one.
 */
public enum PartTimeStatusEnum {

    PROCESS("1"),
    TERMINATE("-1"),
    ALREADY("2");

    private final String code;

    PartTimeStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
