/*
 * Keeps one hdm_regprocess record per employee in step with that employee's current trial period,
 * and updates its status fields. The two private batch queries load the stored records, keyed by
 * employee or by assignment, and compare each one against the trial period service. A missing
 * record, or one whose trial start day differs, is replaced by a new, unsaved record. The public
 * update methods take these results, set the status or ask fields and save them, so saving is what
 * first stores a replacement record. The status getters read the stored record directly, without
 * that trial period check.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.domain.reg.repository.RegProcessRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * hdm_regprocess
 */
public class RegProcessServiceHelper {

    private static final Log LOG = LogFactory.getLog(RegProcessServiceHelper.class);
    /**
     * Shared data helper for the hdm_regprocess entity; every save and generateEmptyDynamicObject
     * call in this class goes through it.
     */
    public static final HRBaseServiceHelper PROCESS_SERVICE_HELPER =
            new HRBaseServiceHelper("hdm_regprocess");

    /**
     * Sets the same status and direct flag on every process record found for the employees and
     * saves them in one batch. That save also inserts any records the batch query had to build. An
     * employee with neither a trial period nor a stored record is skipped without notice.
     */
    public static void updateWhenRegBatch(List<Long> employees, boolean isDirectReg, String regStatus) {
        DynamicObjectCollection processObjects = batchQueryProcessByEmp(employees);
        for (DynamicObject processObject : processObjects) {
            processObject.set("regstatus", regStatus);
            processObject.set("isdirectreg", isDirectReg);
        }
        PROCESS_SERVICE_HELPER.save(processObjects);
    }

    /**
     * Acts only when a record can be found or built. For an employee who has a trial period but no
     * stored record, this creates and saves a new record that holds only the ask fields and the
     * trial data.
     */
    public static void updateWhenAsk(long employee, String status, String askResult) {
        DynamicObject processObject = queryProcessByEmp(employee);
        if (processObject != null) {
            processObject.set("askstatus", status);
            processObject.set("askresult", askResult);
            PROCESS_SERVICE_HELPER.saveOne(processObject);
        }
    }

    /**
     * Returns the first record of the one-employee batch. The map behind it is keyed by employee
     * id, so there is at most one record, or null when the employee has neither a stored record
     * nor a trial period.
     */
    public static DynamicObject queryProcessByEmp(long employee) {
        DynamicObjectCollection dynamicObjects = batchQueryProcessByEmp(Collections.singletonList(employee));
        if (HRCollUtil.isEmpty(dynamicObjects)){
            return null;
        }
        return dynamicObjects.get(0);
    }

    public static DynamicObject queryProcessByAssignmentId(long assignmentId) {
        DynamicObjectCollection dynamicObjects = batchQueryProcessByAssignmentIds(Collections.singletonList(assignmentId));
        if (HRCollUtil.isEmpty(dynamicObjects)){
            return null;
        }
        return dynamicObjects.get(0);
    }

    /**
     * The result starts from every stored record and then overlays trial period data, so an
     * employee with no trial period keeps its stored record. Example: the stored record for
     * employee A has one trial start day, and A's trial period now starts on a later day. The map
     * entry for A is replaced by a fresh record with A's assignment and the new start day, and the
     * old record is left out of the result unchanged.
     */
    private static DynamicObjectCollection batchQueryProcessByEmp(List<Long> employees) {
        //寻找试用期信息
        DynamicObject[] trialPeriodList = IPersonAboutService.getInstance()
                .queryTrialPeriodByEmployeeId(employees, true);
        DynamicObjectCollection result = new DynamicObjectCollection();
        //查询已有进程 一人一条
        Map<Long, DynamicObject> processMap = RegProcessRepository.getInstance()
                .queryByEmployeeIds(employees, null);
        for (DynamicObject trialPeriod : trialPeriodList) {

            Long empId = trialPeriod.getLong("employee.id");
            DynamicObject processObject = processMap.get(empId);
            //无进程或试用期开始日期不一致时新建进程
            if (processObject == null
                    || !HRDateTimeUtils.dayEquals(processObject.getDate("trialstartdate"),
                    trialPeriod.getDate("trialstartdate"))) {
                processObject = PROCESS_SERVICE_HELPER.generateEmptyDynamicObject();
                processObject.set("employee", empId);
                processObject.set("assignment", trialPeriod.get("assignment.id"));
                processObject.set("trialstartdate", trialPeriod.getDate("trialstartdate"));
                // Replacing the map entry rather than adding another keeps the result at one
                // record per employee.
                processMap.put(empId, processObject);
            }

        }
        result.addAll(processMap.values());
        return result;
    }

    /**
     * Mirrors the employee variant but keys the map by assignment id, so one employee with several
     * assignments can yield several records.
     */
    private static DynamicObjectCollection batchQueryProcessByAssignmentIds(List<Long> assignmentIds) {
        //寻找试用期信息
        DynamicObject[] trialPeriodList = IPersonAboutService.getInstance()
                .queryTrialPeriodByAssignmentId(assignmentIds);
        DynamicObjectCollection result = new DynamicObjectCollection();
        //查询已有进程 一人一条
        Map<Long, DynamicObject> processMap = RegProcessRepository.getInstance()
                .queryByAssignmentIds(assignmentIds, null);
        for (DynamicObject trialPeriod : trialPeriodList) {

            Long assignmentId = trialPeriod.getLong("assignment.id");
            DynamicObject processObject = processMap.get(assignmentId);
            //无进程或试用期开始日期不一致时新建进程
            if (processObject == null
                    || !HRDateTimeUtils.dayEquals(processObject.getDate("trialstartdate"),
                    trialPeriod.getDate("trialstartdate"))) {
                processObject = PROCESS_SERVICE_HELPER.generateEmptyDynamicObject();
                processObject.set("employee", trialPeriod.getLong("employee.id"));
                processObject.set("assignment", assignmentId);
                processObject.set("trialstartdate", trialPeriod.getDate("trialstartdate"));
                processMap.put(assignmentId, processObject);
            }

        }
        result.addAll(processMap.values());
        return result;
    }

    /**
     *  根据员工id获取流程状态
     * @param employeeId
     * @return
     */
    public static String getRegStatusByEmployee(Long employeeId) {
        // A missing record and an empty status both fall back to the default code WAIT_REG.
        DynamicObject dynamicObject = RegProcessRepository.getInstance().queryByEmployeeId(employeeId, new String[]{"regstatus"});
        Object regStatus = dynamicObject == null ? "" : dynamicObject.get("regstatus");
        return HRObjectUtils.isEmpty(regStatus) ? RegBusinessStatusEnum.WAIT_REG.getCode() : String.valueOf(regStatus);
    }

    /**
     * 根据员工id和试用期开始日期获取流程状态，日期不一致时返回默认状态
     * @param employeeId
     * @param trialStartDate
     * @return
     */
    public static String getRegStatusByEmployee(Long employeeId, Date trialStartDate) {
        DynamicObject dynamicObject = RegProcessRepository.getInstance().queryByEmployeeId(employeeId,
                new String[]{"regstatus", "trialstartdate"});
        if (dynamicObject != null) {
            String regStatus = dynamicObject.getString("regstatus");
            Date date = dynamicObject.getDate("trialstartdate");
            LOG.info("getRegStatusByEmployee###employeeId：{}，trialStartDate:{},date：{}，regStatus：{}", employeeId, trialStartDate, date, regStatus);
            // The stored start date must equal the given one under Date.equals, time included,
            // unlike the day-level match in the batch queries. A null argument or a different date
            // gives WAIT_REG even when a status is stored.
            if (trialStartDate != null && trialStartDate.equals(date)) {
                return HRObjectUtils.isEmpty(regStatus) ? RegBusinessStatusEnum.WAIT_REG.getCode() : regStatus ;
            }
        }

        return RegBusinessStatusEnum.WAIT_REG.getCode();
    }

    public static void updateAskResult(Long assignmentId,String askStatus, String askResult) {
        // The lookup goes by assignment and may build a new record from the trial period. A null
        // ask result is stored as an empty string rather than null.
        DynamicObject processDy = queryProcessByAssignmentId(assignmentId);
        if (processDy != null) {
            if (askResult != null) {
                processDy.set("askresult", askResult);
            } else {
                processDy.set("askresult", "");
            }
            processDy.set("askstatus", askStatus);
            PROCESS_SERVICE_HELPER.saveOne(processDy);
        }
    }
}
