package kd.sdk.hr.hdm.common.enums.parttime;

/**
 * 兼职流程状态 (the part-time process status held in parttimestatus).
 * Codes from the callers: "0" in process (bills waiting for effect), "1" in effect (counted as effective in
 * ParttimeBatchServiceImpl), "-1" terminated (set on quit and on discard).
 */
public enum PartTimeStatusEnum {

    PROCESS("0"),
    ALREADY("1"),
    TERMINATE("-1");

    private final String code;

    PartTimeStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
