// Stand-in for the host platform's PerChgStatusEnum: the sync statuses of a personnel change bill, each with its message.
package kd.sdk.hr.hpfs.common.enums;

/**
 * The project implies no stored code for these; PerChgStatusUtils keeps the constant's name as the status.
 */
public enum PerChgStatusEnum {

    SYNC_MAN_BILL_S("Synced to the bills of the business."),
    SYNC_MAN_BILL_F("Sync to the bills of the business failed.");

    private final String msg;

    PerChgStatusEnum(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
