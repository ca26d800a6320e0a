/*
 * Writes and checks regularisation trace records in hdm_regtrace. Single and batch logging both go
 * through logBatchRegular. It resolves employees to assignments, fetches the trial period of each
 * assignment, and builds one record per trial period with the given trace user, action type and
 * current time. REG_TRACE_SERVICE_HELPER is public, so RegTraceHelper reads the same entity when
 * it draws the timeline.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;

/**
 * hdm_regtrace
 */
public class RegTraceServiceHelper {


    private static final Log logger = LogFactory.getLog(RegTraceServiceHelper.class);

    private static final String PAGE_REGTRACE = "hdm_regtrace";
    public static final HRBaseServiceHelper REG_TRACE_SERVICE_HELPER = new HRBaseServiceHelper(PAGE_REGTRACE);



    public static void logRegular(long employeeId, long traceId, String regType) {
        logBatchRegular(Collections.singletonList(employeeId), traceId, regType);
    }

    /**
     * 往批量转正定调日志单中写入数据
     *
     * @param employeeIds
     */
    public static void logBatchRegular(List<Long> employeeIds, long traceId, String regType) {
        // An empty list is logged as an error and nothing is written.
        if (HRCollUtil.isEmpty(employeeIds)) {
            logger.error("调用转正足迹批量方法传参错误");
            return;
        }

        // Reads the assignment field of each employee from hrpi_employee. Collecting into a set
        // drops duplicate assignment ids before the trial period lookup.
        DynamicObject[] dys = new HRBaseServiceHelper("hrpi_employee")
                .queryOriginalArray("assignment",
                        new QFilter[]{new QFilter("id", "in", employeeIds)});

        Set<Long> assignmentIds = Arrays.stream(dys)
                .map(dy -> dy.getLong("assignment")).collect(Collectors.toSet());
        // When no assignments were found, the method returns before calling the trial period
        // service.
        if (HRCollUtil.isEmpty(assignmentIds)){
            return;
        }

        DynamicObject[] trialPeriods = IPersonAboutService.getInstance()
                .queryTrialPeriodByAssignmentId(assignmentIds);
        DynamicObjectCollection logObjects = new DynamicObjectCollection();
        // One record is built per returned trial period, so the record count follows the trial
        // periods, not the number of employees passed in.
        for (DynamicObject trialPeriod : trialPeriods) {
            DynamicObject logObject = generateLogObject(trialPeriod, traceId, regType);
            logObjects.add(logObject);
        }

        logger.info("logBatchRegular,logObjects-size:{}", logObjects.size());

        REG_TRACE_SERVICE_HELPER.save(logObjects);
    }

    /**
     * 判断是否存在经过定调的经历
     * @param employeeId
     * @return
     */
    public static boolean isExistTrace(Long employeeId) {
        // True when any trace exists for the employee, whatever its trial start date or type.
        QFilter filter = new QFilter("employee","=",employeeId);
        return REG_TRACE_SERVICE_HELPER.isExists(filter);
    }

    private static DynamicObject generateLogObject(DynamicObject trialPeriod, long traceId, String regType) {
        DynamicObject logObject = REG_TRACE_SERVICE_HELPER.generateEmptyDynamicObject();
        logObject.set("employee", trialPeriod.get("employee.id"));
        logObject.set("assignment", trialPeriod.get("assignment.id"));
        logObject.set("trialstartdate", trialPeriod.get("trialstartdate"));
        logObject.set("trace", traceId);
        logObject.set("type", regType);
        // optime is set to the current time when the record is built, and the timeline later sorts
        // by this value.
        logObject.set("optime", new Date());
        return logObject;
    }
}
