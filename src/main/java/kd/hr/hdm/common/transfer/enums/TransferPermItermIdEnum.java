package kd.hr.hdm.common.transfer.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 调动权限项 (the permission items the transfer list operations check data rules against).
 * Nothing in code implies the item ids; the plain "HDM_TRANSFER_DELETE" is picked for DELETE.
 */
public enum TransferPermItermIdEnum {

    DELETE("HDM_TRANSFER_DELETE");

    public final String itermId;

    TransferPermItermIdEnum(String itermId) {
        this.itermId = itermId;
    }

    /**
     * The no-permission message for deleting from the entry named by origin: "in" (调入), "out" (调出),
     * anything else the apply list, as TransferValidatorServiceImpl.getPageId maps the same values.
     */
    public static String getDeleteMsg(String origin) {
        if ("in".equals(origin)) {
            return ResManager.loadKDString("您没有调入单据的删除权限。", "TransferPermItermIdEnum_0", "hr-hdm-common");
        }
        if ("out".equals(origin)) {
            return ResManager.loadKDString("您没有调出单据的删除权限。", "TransferPermItermIdEnum_1", "hr-hdm-common");
        }
        return ResManager.loadKDString("您没有调动申请单据的删除权限。", "TransferPermItermIdEnum_2", "hr-hdm-common");
    }
}
