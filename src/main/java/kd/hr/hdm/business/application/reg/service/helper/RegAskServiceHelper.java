/*
 * Manages inquiry detail records in hdm_regaskdetails for an employee's trial period.
 * sendAskMessageToUser pre-allocates a detail id and sends the reply message, newAskDetails saves
 * one detail per asked person using those ids, and updateOldAskDetails clears the isnewest flag on
 * earlier details for the same people. Reads find records by the employee's assignment and keep
 * only those whose trialstartdate falls on the same day as the current trial period start, so
 * details from an earlier trial period are ignored. Assignment-level inquiry results are delegated
 * to RegProcessServiceHelper.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;

/**
 * 转正问询逻辑处理
 */
public class RegAskServiceHelper {

    /**
     * One helper bound to the detail entity, shared by every method below through
     * getAskDetailsServiceHelper.
     */
    public static final HRBaseServiceHelper DETAILS_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regaskdetails");

    public static HRBaseServiceHelper getAskDetailsServiceHelper() {
        return DETAILS_SERVICE_HELPER;
    }

    /**
     * 更新分配记录的问询结果
     */
    public static void updateAskResult(Long assignmentId, String askStatus, String askResult) {
        RegProcessServiceHelper.updateAskResult(assignmentId, askStatus, askResult);
    }

    /**
     * 按员工ID查询分配记录信息
     */
    public static DynamicObject queryAskResultByEmployee(Long employee) {
        return RegProcessServiceHelper.queryProcessByEmp(employee);
    }

    /**
     * 生成新的问询历史
     */
    public static void newAskDetails(Long employee, List<Long> askPersonIds, Long resultId, List<Long> messageIds, Map<Long,Long> detailMap, Map<Long, String> roleMap) {
        //查询员工试用期信息
        DynamicObject[] trialPeriodDy = IPersonAboutService.getInstance().queryTrialPeriodByEmployeeId(Collections.singletonList(employee), true);
        // When no trial period is found, nothing is saved and the call returns silently.
        if (HRArrayUtils.isEmpty(trialPeriodDy)) {
            return;
        }
        Date trialStartDate = trialPeriodDy[0].getDate("trialstartdate");

        // askPersonIds drives the loop and messageIds is read at the same index, so messageIds
        // must be at least as long, and the i-th message belongs to the i-th person.
        int size = askPersonIds.size();
        DynamicObjectCollection detailsObjects = new DynamicObjectCollection();
        for (int i = 0; i < size; i++) {
            DynamicObject detailsObject = getAskDetailsServiceHelper().generateEmptyDynamicObject();
            //问询明细加ID用于发消息url，提前生成的，保存时传过来
            detailsObject.set("id",detailMap.get(messageIds.get(i)));
            detailsObject.set("employee", employee);
            detailsObject.set("assignment", trialPeriodDy[0].getLong("assignment.id"));
            detailsObject.set("trialstartdate", trialStartDate);
            detailsObject.set("askperson", askPersonIds.get(i));
            detailsObject.set("role", roleMap.get(askPersonIds.get(i)));
            detailsObject.set("result", resultId);
            detailsObject.set("message", messageIds.get(i));
            detailsObject.set("initiator", RequestContext.get().getCurrUserId());
            detailsObject.set("initiatetime", new Date());
            detailsObject.set("status", "1020");
            // New records start as newest; updateOldAskDetails is what clears the flag on earlier
            // ones.
            detailsObject.set("isnewest", Boolean.TRUE);
            detailsObjects.add(detailsObject);
        }
        getAskDetailsServiceHelper().save(detailsObjects);
    }

    /**
     * 生成问询消息
     */
    public static Map<String, Long> sendAskMessageToUser(Long employeeId, Long askPerson, String messageTemplateNumber) {
        Map<String, Long> resultMap = new HashMap<>();
        //明细ID提前生成，用于组装回复链接中的详情ID
        Long detailId = ORM.create().genLongId("hdm_regaskdetails");
        //回复链接
        String contentUrl = UrlService.getDomainContextUrl() + "/?formId=hdm_regaskreply&detailId=" + detailId + "&ermanfile=" + employeeId;
        LocaleString tag = ResManager.getLocaleString("转正问询","RegAskServiceHelper_2",
                "hr-hdm-business");
        //调用方法生成消息
        long messageId = RegMessageServiceHelper.sendMessageNotice(contentUrl, Collections.singletonList(askPerson), messageTemplateNumber, employeeId, tag);
        resultMap.put("messageId", messageId);
        resultMap.put("detailId", detailId);

        return resultMap;
    }

    /**
     * 将之前的问询历史更新为旧数据，同一个员工之前对相同的人的问询
     */
    public static void updateOldAskDetails(Long employee, List<Long> askPersonIds, Long detailId) {
        // Excluding detailId keeps the just-created detail newest; for example, asking persons 5
        // and 7 again sets every other newest detail for 5 or 7 in this employee's current trial
        // period to false.
        QFilter filter = new QFilter("askperson", "in", askPersonIds).and("isnewest", "=", Boolean.TRUE)
                .and("id", "!=", detailId);
        DynamicObject[] objects = queryByEmployee( "isnewest", employee, filter);
        if (objects.length > 0) {
            for (DynamicObject object : objects) {
                object.set("isnewest", Boolean.FALSE);
            }
            getAskDetailsServiceHelper().update(objects);
        }
    }

    /**
     * 根据员工查询转正问询记录
     *
     * @param properties 实体属性
     * @param employeeId 员工ID
     * @param qFilters   附加过滤条件
     * @return 查询结果
     */
    public static DynamicObject[] queryByEmployee(String properties, Long employeeId, QFilter... qFilters){
        // Details are keyed by assignment, so the employee's assignment is looked up first; an
        // unknown employee yields an empty array.
        DynamicObject empDy = new HRBaseServiceHelper("hrpi_employee").queryOriginalOne("assignment", new QFilter[]{new QFilter("id","=",employeeId)});
        if (empDy == null){
            return new DynamicObject[0];
        }
        Long assignmentId = empDy.getLong("assignment");
        QFilter qFilter = new QFilter("assignment","=",assignmentId);
        // A null varargs array counts as no extra filters; the assignment filter is always added.
        List<QFilter> filterList = qFilters == null ? new ArrayList<>(10) : Arrays.stream(qFilters).collect(Collectors.toList());
        filterList.add(qFilter);
        // Empty properties loads full objects; otherwise trialstartdate, assignment and employee
        // are appended so the date filter below can read trialstartdate.
        DynamicObject[] dys = HRStringUtils.isEmpty(properties)? getAskDetailsServiceHelper().loadDynamicObjectArray(filterList.toArray(new QFilter[0]))
                : getAskDetailsServiceHelper().load(properties + ",trialstartdate,assignment,employee", filterList.toArray(new QFilter[0]));
        //过滤已有转正问询记录与当前转正记录不一致的记录
        DynamicObject[] trialPeriodDy = IPersonAboutService.getInstance().queryTrialPeriodByEmployeeId(Collections.singletonList(employeeId), true);
        if (HRArrayUtils.isEmpty(trialPeriodDy)) {
            return new DynamicObject[0];
        }
        Date trialStartDate = trialPeriodDy[0].getDate("trialstartdate");
        // Records without a start date are dropped, and so is everything when the current trial
        // period has no start date; a record starting on the same calendar day at another time is
        // kept.
        return Arrays.stream(dys)
                .filter(dy->trialStartDate!=null&&dy.getDate("trialstartdate")!=null&& HRDateTimeUtils.dayEquals(trialStartDate,dy.getDate("trialstartdate")))
                .toArray(DynamicObject[]::new);
    }

    /**
     * Same day-based trial period filter as queryByEmployee, but it starts from a known assignment
     * and the caller's trialStartDate and only covers newest details; a null trialStartDate
     * returns an empty array.
     */
    public static DynamicObject[] queryByAssignment(long assignmentId, Date trialStartDate) {
        QFilter assignment = new QFilter("assignment", "=", assignmentId);
        QFilter filter = new QFilter("isnewest", "=", Boolean.TRUE);
        DynamicObject[] dys = getAskDetailsServiceHelper().load("askperson,status,trialstartdate,assignment,employee",new QFilter[]{assignment, filter});
        return Arrays.stream(dys).filter(dy->trialStartDate!=null&&dy.getDate("trialstartdate")!=null&& HRDateTimeUtils.dayEquals(trialStartDate,dy.getDate("trialstartdate"))).toArray(DynamicObject[]::new);
    }
}
