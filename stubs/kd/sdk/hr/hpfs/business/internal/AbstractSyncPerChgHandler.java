// Stand-in for the host platform's AbstractSyncPerChgHandler: sync runs the subclass's customBizSync over the bills, sets its status when asked, and saves the bills.
package kd.sdk.hr.hpfs.business.internal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.PerChgStatusUtils;

public abstract class AbstractSyncPerChgHandler {

    public abstract PerChgStatusEnum getPerChgStatusEnum();

    public boolean isSetSuccessStatus() {
        return true;
    }

    public abstract void customBizSync(List<DynamicObject> dataEntities, Object... objects);

    public void sync(List<DynamicObject> dataEntities) {
        customBizSync(dataEntities);
        for (DynamicObject bill : dataEntities) {
            if (isSetSuccessStatus()) {
                PerChgStatusUtils.setStatusAndMsgByEnum(bill, getPerChgStatusEnum(), true);
            }
            HRBaseServiceHelper.store(bill.getDataEntityType().getName(), bill);
        }
    }
}
