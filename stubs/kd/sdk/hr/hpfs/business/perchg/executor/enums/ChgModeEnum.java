// Stand-in for the host platform's change modes of a change-record row (plain codes).
package kd.sdk.hr.hpfs.business.perchg.executor.enums;

public enum ChgModeEnum {

    ADD_NEW("0"), MODIFY("1"), DELETE("2");

    private final String chgMode;

    ChgModeEnum(String chgMode) {
        this.chgMode = chgMode;
    }

    public String getChgMode() {
        return chgMode;
    }
}
