/*
 * Holds a transfer bill object together with its id, a change record id and a message sync action
 * id.
 */
package kd.hr.hdm.business.application.transfer.dto;

import kd.bos.dataentity.entity.DynamicObject;

public class TransferCoordinationMsgDTO {
    private Long billId;//单据id
    private Long chgRecordId;//记录id
    private Long msgSynActionId;//消息ID

    private DynamicObject bill;//单据信息

    /**
     * billId is taken from the bill once, at construction; a later setBill does not refresh it,
     * and a null bill fails here.
     */
    public TransferCoordinationMsgDTO(DynamicObject bill) {
        this.bill = bill;
        this.billId=bill.getLong("id");
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getChgRecordId() {
        return chgRecordId;
    }

    public void setChgRecordId(Long chgRecordId) {
        this.chgRecordId = chgRecordId;
    }

    public Long getMsgSynActionId() {
        return msgSynActionId;
    }

    public void setMsgSynActionId(Long msgSynActionId) {
        this.msgSynActionId = msgSynActionId;
    }

    @Override
    public String toString() {
        // The bill object is left out of the text; only the three ids appear.
        return "TransferCoordinationMsgDTO{" +
                "billId=" + billId +
                ", chgRecordId=" + chgRecordId +
                ", msgSynActionId=" + msgSynActionId +
                '}';
    }

    public DynamicObject getBill() {
        return bill;
    }

    public void setBill(DynamicObject bill) {
        this.bill = bill;
    }
}
