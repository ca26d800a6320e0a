/*
 * Supports the probation-confirmation bill. It builds the display and edit values for probation
 * and postponement periods, maps postponement feedback into bill fields and statuses, resets
 * abnormal probation remarks, checks whether a workflow node allows field edits, and flags
 * employees whose expected confirmation date has passed. Postponement logic runs only when the
 * bill's regcategory id equals RegCategoryEnum.POSTPHONE, and extended periods come from
 * IRegDateService.calcDate applied to preactualdate. The methods share no state; they read and
 * write fields on the DynamicObject bills passed in, and the bulk setters change those bills in
 * place without saving them.
 */
package kd.hr.hdm.business.domain.reg.service.impl.bill;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.bpmn.model.BillSetting;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.business.domain.reg.service.common.IRegDateService;
import kd.hr.hdm.common.reg.enums.PostponeAskResultEnum;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

public class RegProbationServiceImpl implements IRegProbationService {

    private static final Log LOGGER = LogFactory.getLog(RegProbationServiceImpl.class);

    @Override
    public Map<String, Object> getPostponeInfoOfView(DynamicObject regBill) {
        Map<String, Object> map = new HashMap<>(16);
        DynamicObject regCategory = regBill.getDynamicObject("regcategory");
        // Postponement strings are added only for postponement-category bills; for any other or
        // missing category the map holds at most probationtext.
        if (regCategory != null && RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            String postponeUnit = regBill.getString("postponeprobationunit");
            int postponeProbation = regBill.getInt("postponeprobation");
            // 延迟转正期限(页面)
            String postponeUnitName = RegDateUnitEnum.getName(postponeUnit);
            map.put("postponeprobationview", postponeProbation + postponeUnitName);
            // 当前转正期限(页面)
            String probationExUnit = regBill.getString("probationunitex");
            String probationExUnitName = RegDateUnitEnum.getName(probationExUnit);
            int probationEx = regBill.getInt("probationex");
            map.put("probationexview", probationEx + probationExUnitName);
        }
        // 当前试用期期限(页面)
        String probationUnit = regBill.getString("probationunit");
        int probation = regBill.getInt("probation");
        // probationtext is added for every category but only when a probation unit is set, so a
        // zero probation with a unit still yields text such as "0" plus the unit name.
        if (!HRStringUtils.isEmpty(probationUnit)) {
            String probationUnitName = RegDateUnitEnum.getName(probationUnit);
            map.put("probationtext", probation + probationUnitName);
        }
        return map;
    }

    @Override
    public Map<String, Object> getPostponeInfoOfEdit(DynamicObject regBill) {
        Map<String, Object> map = new HashMap<>(16);
        DynamicObject regCategory = regBill.getDynamicObject("regcategory");
        if (regCategory != null && RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            String postponeUnit = regBill.getString("postponeprobationunit");
            int postponeProbation = regBill.getInt("postponeprobation");
            // An empty unit or a zero postponement returns an empty map, so callers get no
            // postponedate or probationex keys.
            if (HRStringUtils.isEmpty(postponeUnit)) {
                return map;
            }
            if (postponeProbation == 0) {
                return map;
            }
            // The postponement date counts forward from preactualdate, not from the trial start: a
            // postponement of 2 in some unit lands two such units after the expected confirmation
            // date.
            Date preActualDate = regBill.getDate("preactualdate");
            Date postponeDate = IRegDateService.getInstance()
                    .calcDate(preActualDate, postponeProbation, postponeUnit);
            // 将延迟转正日期放入map
            map.put("postponedate", postponeDate);
            String probationUnit = regBill.getString("probationunit");
            int probation = regBill.getInt("probation");
            // 如果延迟转正期限单位与当前转正期限单位相同
            if (HRStringUtils.equals(postponeUnit, probationUnit)) {
                // 转正期限 ＝ 当前转正期限 + 延迟转正期限
                map.put("probationex", postponeProbation + probation);
                map.put("probationunitex", postponeUnit);
            } else {
                // 如果延迟转正期限单位与当前转正期限单位（月、周、日）不同，两个日期之间的日期差 = 延迟转正日期 - 入职日期（trialstartdate字段）
                Date entryDate = regBill.getDate("trialstartdate");
                // The day difference from trialstartdate to the postponement date is the whole
                // extended period. For example, a postponement date 100 days after the trial start
                // gives probationex 100 in the day unit; here the value is a long, while the
                // same-unit branch stores an int.
                long dateDiff = HRDateTimeUtils.dateDiff("d", entryDate, postponeDate);
                map.put("probationex", dateDiff);
                map.put("probationunitex", RegDateUnitEnum.DAY.getCode());
            }
            // 页面提示
            Object probationExUnit = map.get("probationunitex");
            String probationExView = map.get("probationex") + RegDateUnitEnum.getName(probationExUnit.toString());
            map.put("probationexview", probationExView);
        }
        return map;
    }

    @Override
    public boolean fieldModifiedOfWorkFlow(IFormView formView) {
        // Only an audit view can carry workflow node settings, so any other view reports false.
        boolean auditView = TransferCommonUtil.isAuditView(formView);
        if (!auditView) {
            return false;
        }
        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        // Without custom parameters there is no process instance or task to look up, so the result
        // is false.
        if (customParams != null && customParams.size() >= 1) {
            Object processInstanceId = customParams.get("processInstanceId");
            Object taskDefinitionKey = customParams.get("taskDefinitionKey");

            // 关键字大小写问题兼容
            if (HRObjectUtils.isEmpty(taskDefinitionKey)) {
                // Falls back to the key spelled with a lower-case d when the camel-case key is
                // absent or empty.
                taskDefinitionKey = customParams.get("taskdefinitionKey");
            }

            WorkflowServiceHelper workflowServiceHelper = new WorkflowServiceHelper();
            // Reads the billSetting property of the node named by the process instance and task
            // key, and returns its isFieldModified flag.
            BillSetting nodeProp = (BillSetting) workflowServiceHelper
                    .getNodeProp((Long) processInstanceId, (String) taskDefinitionKey, "billSetting");
            return nodeProp.isFieldModified();
        }
        return false;
    }

    @Override
    public void setPostponeAskResult(DynamicObject[] regBills, PostponeAskResultUpdateSourceEnum updateSourceEnum) {
        // A null or empty array, or a missing source, changes nothing.
        if (regBills == null || regBills.length < 1 || updateSourceEnum == null) {
            return;
        }

        for (DynamicObject regBill : regBills) {
             // 根据激活来源设置信息反馈结果字段
                regBill.set("postponeaskresult", updateSourceEnum.getPostponeAskResult().getCode());
            // This override must follow the default assignment. An HR submission of a
            // postponement-category bill records the result tied to HR_SUBMIT_POSTPONE_BILL
            // instead of the one from HR_SUBMIT_BILL, and every other source or category keeps the
            // default.
            DynamicObject regCategory = regBill.getDynamicObject("regcategory");
            if (regCategory != null && updateSourceEnum == PostponeAskResultUpdateSourceEnum.HR_SUBMIT_BILL
                    && RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
                regBill.set("postponeaskresult", PostponeAskResultUpdateSourceEnum.HR_SUBMIT_POSTPONE_BILL
                        .getPostponeAskResult().getCode());
            }
        }
    }

    @Override
    public String covertRegBillStatusByPostponeAskResult(String billStatus, Object postponeAskResult) {
        // Only bills already submitted or under approval are remapped: a PENDING_FEEDBACK result
        // turns them into PENDING_PERSONNEL_CONFIRM. Any other status or result, including null,
        // returns billStatus unchanged.
        if (RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)
                || RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
            if (postponeAskResult == null) {
                return billStatus;
            }
            if (HRObjectUtils.equals(PostponeAskResultEnum.PENDING_FEEDBACK.getCode(), postponeAskResult)) {
                return RegBillStatusEnum.PENDING_PERSONNEL_CONFIRM.getCode();
            }
        }
        return billStatus;
    }

    @Override
    public void setProbationRemark(DynamicObject[] regBills, ProbationRemarkUpdateSourceEnum updateSourceEnum) {
        if (regBills == null || regBills.length < 1 || updateSourceEnum == null) {
            return;
        }
        for (DynamicObject regBill : regBills) {
            String probationRemark = regBill.getString("probationremark");
            // 查看”转正备注“字段是否等于”人员转正异常“
            if (ProbationRemarkEnum.PROBATION_ABNORMAL.getCode().equals(probationRemark)) {
                // Only abnormal remarks take the source's remark code; remarks with any other
                // value, including empty, stay as they are.
                regBill.set("probationremark", updateSourceEnum.getProbationRemarkEnum().getCode());
            }
        }
    }

    @Override
    public Map<Long, Boolean> getOverDue(DynamicObject[] regBills) {
        if (regBills == null || regBills.length < 1) {
            return new HashMap<>();
        }
        // Only overdue bills get an entry, keyed by the bb_em_tid id. Bills that are not overdue
        // are absent rather than mapped to false, and bills of the same employee share one key.
        Map<Long, Boolean> overDueMap = Maps.newHashMapWithExpectedSize(regBills.length);
        try {
            for (DynamicObject regBill : regBills) {
                //预计转正日期
                Date oldPreActualDate = regBill.getDate("preactualdate");
                // 预计转正日期
                String preActualDateStr = HRDateTimeUtils.format(oldPreActualDate, "yyyy-MM-dd");
                // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the check
                // against today compares calendar days.
                Date preActualDate = HRDateTimeUtils.parseDate(preActualDateStr, "yyyy-MM-dd");
                Date currentDate = HRDateTimeUtils.localDate2Date(LocalDate.now());
                boolean isBefore = HRDateTimeUtils.dayBefore(preActualDate, currentDate);
                if (isBefore) {
                    long employeeId = regBill.getLong("bb_em_tid.id");
                    overDueMap.put(employeeId, Boolean.TRUE);
                }
            }
        } catch (ParseException e) {
            LOGGER.error("preactualdate parse error", e);
            // A parse failure is logged and rethrown as a system-error KDException, and any
            // entries already collected are discarded.
            throw new KDException(e, BosErrorCode.systemError);
        }
        return overDueMap;
    }
}
