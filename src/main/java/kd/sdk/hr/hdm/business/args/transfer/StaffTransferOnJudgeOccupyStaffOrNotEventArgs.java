package kd.sdk.hr.hdm.business.args.transfer;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 判断是否发起占编的事件参数: the transfer bills, and the extension's answer by bill id (null when no
 * extension answered).
 */
public class StaffTransferOnJudgeOccupyStaffOrNotEventArgs {

    private final List<DynamicObject> transferBills;

    private Map<Long, Boolean> result;

    public StaffTransferOnJudgeOccupyStaffOrNotEventArgs(List<DynamicObject> transferBills) {
        this.transferBills = transferBills;
    }

    public List<DynamicObject> getTransferBills() {
        return transferBills;
    }

    public Map<Long, Boolean> getResult() {
        return result;
    }

    public void setResult(Map<Long, Boolean> result) {
        this.result = result;
    }
}
