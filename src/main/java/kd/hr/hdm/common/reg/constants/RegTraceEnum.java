package kd.hr.hdm.common.reg.constants;

/**
 * 转正足迹类型: the hdm_regtrace "type" codes the reg services write (1030 on submit, 1060 on effect, 1080 when
 * terminated or rejected) and the action names RegTraceHelper appends to a trace line. Nothing in the code gives
 * the names; these plain ones are picked here.
 */
public enum RegTraceEnum {

    SUBMIT("1030", "发起了转正"),
    EFFECT("1060", "转正已生效"),
    TERMINATE("1080", "终止了转正");

    private final String code;

    private final String value;

    RegTraceEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    /**
     * The action name of a type code; "" for an unknown code, as the caller appends it to the trace line.
     */
    public static String getValueByCode(String code) {
        for (RegTraceEnum trace : values()) {
            if (trace.code.equals(code)) {
                return trace.value;
            }
        }
        return "";
    }
}
