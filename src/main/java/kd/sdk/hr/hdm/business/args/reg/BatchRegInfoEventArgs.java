package kd.sdk.hr.hdm.business.args.reg;

import java.util.Map;

/**
 * 批量转正人员信息事件参数: one person's master-record map (employee_id, org_id, ...) of a batch request, and
 * the attachment record matched to that person.
 */
public class BatchRegInfoEventArgs {

    private final Map<String, Object> ermanfileMap;

    private Map<String, Object> employeeAttachInfo;

    public BatchRegInfoEventArgs(Map<String, Object> ermanfileMap) {
        this.ermanfileMap = ermanfileMap;
    }

    public Map<String, Object> getErmanfileMap() {
        return ermanfileMap;
    }

    public void setEmployeeAttachInfo(Map<String, Object> employeeAttachInfo) {
        this.employeeAttachInfo = employeeAttachInfo;
    }
}
