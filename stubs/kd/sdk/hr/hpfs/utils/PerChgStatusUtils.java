// Stand-in for the host platform's PerChgStatusUtils: keeps a sync status on a bill (perchgstatus) and, on failure, its message (errmsg_tag).
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;

public class PerChgStatusUtils {

    public static void setStatusAndMsgByEnum(DynamicObject bill, PerChgStatusEnum status, boolean success) {
        bill.set("perchgstatus", status.name());
        bill.set("errmsg_tag", success ? "" : status.getMsg());
    }
}
