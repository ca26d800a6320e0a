/*
 * Fills a newly created registration bill from an employee before anyone edits it.
 * initDynamicObjectByEmployee loads the employee and the registration change action and lets
 * PerChgBillTplLoadUtils.changeEmployee populate the person-change fields. It then copies org from
 * bb_a_org, adds trial-period fields built by IPersonAboutService, sets the bill to temporary
 * storage, and last initializes position and job info through JobPositionChangeSupport.
 */
package kd.hr.hdm.business.domain.reg.service.impl.bill;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegInitService;
import kd.hr.hdm.business.helper.reg.JobPositionChangeSupport;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

import org.apache.commons.collections.CollectionUtils;

public class RegInitServiceImpl implements IRegInitService {
    @Override
    public void initDynamicObjectByEmployee(DynamicObject newData, Long employee) {
        // 查询人员信息
        DynamicObject employeeDy = RepositoryUtils.queryById("hrpi_employee", employee);

        // 登记变动动作
        DynamicObject affAction = RepositoryUtils.queryById("hpfs_chgaction", AffactionConstants.REG_AFFACTION_NEW);

        // bb_em_tid holds the loaded employee, and the same object is passed to changeEmployee
        // below with null as its second argument.
        newData.set("bb_em_tid", employeeDy);
        newData.set("affaction", affAction);
        // 填充人员变更基础信息 person change filed
        PerChgBillTplLoadUtils.changeEmployee(newData, null, employeeDy);

        // 在职信息
        newData.set("org", newData.getDynamicObject("bb_a_org"));
        // 试用期信息
        setTrialPeriod(newData, employee);
        // 单据状态
        newData.set("billstatus", RegBillStatusEnum.TEMPSTORAGE.getCode());
        // Runs last, when the employee, org, trial-period and status fields are already on the
        // bill.
        new JobPositionChangeSupport(newData).initPositionJobInfo();
    }

    /**
     * 设置单据的试用期信息
     * @param newData 登记单
     * @param employeeId 人员id
     */
    private void setTrialPeriod(DynamicObject newData, Long employeeId) {
        // The helper is batch-shaped, so the single employee is wrapped in a one-element list.
        // Only the first returned map is read, and with no result the trial-period fields stay
        // unset.
        List<Map<String, Object>> trialPeriodList = IPersonAboutService.getInstance()
                .batchBuildRegInfo(Collections.singletonList(employeeId));
        if (!CollectionUtils.isEmpty(trialPeriodList)) {
            // 目前只有一条
            Map<String, Object> trialPeriod = trialPeriodList.get(0);
            Object probation = trialPeriod.get("probation");
            String periodUnit = (String) trialPeriod.get("probationunit");
            // The unit code is stored as it is. Its display name from RegDirectUtil is appended to
            // the probation value for probationtext, so probation 3 gives "3" followed by that
            // name.
            String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
            // preactualdate feeds both the actual trial end date and the default registration
            // effective date on the bill.
            newData.set("trialstartdate", trialPeriod.get("trialstartdate"));
            // 试用期
            newData.set("probation", probation);
            // 试用期单位
            newData.set("probationunit", periodUnit);
            // 试用期文本
            newData.set("probationtext", probation + periodUnitName);
            // 实际试用期结束日期
            newData.set("preactualdate", trialPeriod.get("preactualdate"));
            // 登记生效日期
            newData.set("b_effectivedate", trialPeriod.get("preactualdate"));
        }
    }
}
