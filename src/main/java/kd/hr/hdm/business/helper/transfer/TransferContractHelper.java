/*
 * Finds the ids of labor-group contracts held by an employee under one assignment on a given day,
 * with today as the default day. A non-positive employee id returns an empty array; otherwise five
 * AND-ed filters go to the contract domain service.
 */
package kd.hr.hdm.business.helper.transfer;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.domain.assigment.service.IContractInfoDomainService;

public class   TransferContractHelper {
    private TransferContractHelper() {
        throw new AssertionError("Tool classes shall not be instantiated.");
    }
    /** 合同类型分组-劳务合同 */
    private static final long CONTRACT_TYPE_GROUP_LABOR = 1366793061547512832L;

    /**
     * 查询人员在调动日期有效的劳务合同
     * @param employeeId  人员ID
     * @param assignmentId 任职记录ID
     * @param transferDate 调动日期，为空时取当前日期
     * @return  人员在调动日期有效的劳务合同
     */
    public static DynamicObject[] queryInEffectContracts(long employeeId, long assignmentId, Date transferDate){
        if(employeeId <= 0){
            return new DynamicObject[0];
        }
        // The same normalised day feeds both date filters, so startdate and enddate are checked
        // against one instant.
        transferDate = HRDateTimeUtils.truncateDate(null == transferDate?new Date():transferDate);

        QFilter qFilterEndDate = new QFilter("enddate", ">=", transferDate);
        // A null enddate counts as open-ended, so such contracts still match.
        qFilterEndDate.or("enddate", "is null", null);

        QFilter[] filters = new QFilter[5];
        filters[0] = new QFilter("employee", "=", employeeId);
        // assignmentId gets no range check and is matched exactly as passed.
        filters[1] = new QFilter("assignment", "=", assignmentId);
        filters[2] = new QFilter("startdate", "<=", transferDate);
        filters[3] = qFilterEndDate;
        filters[4] = new QFilter("contracttype.group.id", "=", CONTRACT_TYPE_GROUP_LABOR);

        return IContractInfoDomainService.getInstance().query("id", filters);
    }

}
