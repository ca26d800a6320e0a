package kd.sdk.hr.hdm.business.args.transfer;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;

/**
 * 占编参数构建之后的事件参数: the parameter about to be sent (an extension may change it), the bills it was
 * built from, and the stored versions of those bills by id.
 */
public class StaffTransferAfterBuildStaffUseParamEventArgs {

    private final StaffUseParam staffUseParam;

    private final List<DynamicObject> transferBills;

    private final Map<Long, DynamicObject> oldTransferBillMap;

    public StaffTransferAfterBuildStaffUseParamEventArgs(StaffUseParam staffUseParam, List<DynamicObject> transferBills,
                                                         Map<Long, DynamicObject> oldTransferBillMap) {
        this.staffUseParam = staffUseParam;
        this.transferBills = transferBills;
        this.oldTransferBillMap = oldTransferBillMap;
    }

    public StaffUseParam getStaffUseParam() {
        return staffUseParam;
    }

    public List<DynamicObject> getTransferBills() {
        return transferBills;
    }

    public Map<Long, DynamicObject> getOldTransferBillMap() {
        return oldTransferBillMap;
    }
}
