package kd.sdk.hr.hdm.common.enums.transfer;

/**
 * 调动发起方 (the value held in a transfer bill's originator). OUT is "1" and IN is "2", as the delete
 * rules of the transfer-out and transfer-in lists read them; MY (the employee's own request) has no code
 * implied by the callers, "3" is a plain distinct one.
 */
public enum TransferOriginatorEnum {

    OUT("1"),
    IN("2"),
    MY("3");

    private final String originator;

    TransferOriginatorEnum(String originator) {
        this.originator = originator;
    }

    public String getOriginator() {
        return originator;
    }
}
