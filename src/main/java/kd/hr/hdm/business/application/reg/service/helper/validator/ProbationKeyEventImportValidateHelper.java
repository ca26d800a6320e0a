/*
 * Checks imported probation key-event rows against trial-period records that were loaded in
 * advance and passed in as a map keyed by employee number. Rows that already have a logged error,
 * or that carry no employee, are skipped. For each remaining row, the trial start date and
 * assignment number in its hdm_regevent data are compared with the matched records. A row error is
 * logged when no record matches, when the single record disagrees on a value the row supplies, or
 * when several records match. A row with exactly one matching record also has its occurrence date
 * checked against that record's trial start date.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class ProbationKeyEventImportValidateHelper extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(ProbationKeyEventImportValidateHelper.class);

    /**
     * Values are lists of trial-period records for each employee number. A missing key or an empty
     * list produces a "no trial period" message, and more than one entry produces the ambiguity
     * message. This class only reads the map and never changes it.
     */
    private Map<String, List<DynamicObject>> trialByEmpNumberMap;

    public ProbationKeyEventImportValidateHelper(Map<String, List<DynamicObject>> trialByEmpNumberMap){
        this.trialByEmpNumberMap = trialByEmpNumberMap;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Places this handler at the AFTER position in the import framework's validator order.
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // Collects the start index of every row that already has an error in any sheet or entry.
        // The set is built once, before the loop. Because every branch below that logs an error
        // then continues, each row gets at most one message from this method.
        Set<Integer> errorIndexSet = importLog.getRowErrors().values().stream().flatMap(sheetRowErrors -> sheetRowErrors.values().stream()).map(impLog -> impLog.getStartIndex()).collect(Collectors.toSet());
        for (ImportBillData importBillData : billDataList) {
            if (errorIndexSet.contains(importBillData.getStartIndex())) {
                continue;
            }
            Object employee = importBillData.getBaseDataJson("employee");
            if (HRObjectUtils.isEmpty(employee)) {
                continue;
            }
            // The employee number read here is the only key used for the lookup; the date and
            // assignment only narrow or reject the match later.
            String empNumber = ((JSONObject)employee).getString("empnumber");
            List<DynamicObject> trialPeriods = trialByEmpNumberMap.get(empNumber);

            JSONObject data = (JSONObject) importBillData.getData().get("hdm_regevent");
            Date trialStartDate = data.getDate("trialstartdate");
            // The assignment number stays null when the row has no assignment object, and a null
            // value means the assignment is not compared below.
            String assignmentNumber = data.get("assignment") == null ? null : ((JSONObject)data.get("assignment")).getString("number");

            // 数据校验 ：为空：当前记录【员工工号】【试用期开始日期】【组织分配号】没有找到试用期数据！
            if (CollectionUtils.isEmpty(trialPeriods)) {
                String errorMsg;
                // The message reflects which identifying values the row supplied. With neither a
                // date nor an assignment, the employee is reported as having no trial period at
                // all. With only one of them, the message names employee number plus that value.
                // With both, it names all three.
                if (trialStartDate == null && HRStringUtils.isEmpty(assignmentNumber)) {
                    errorMsg = ResManager.loadKDString("该员工不存在试用期，无需维护关键事件。", "ProbationKeyEventImportValidateHelper_0", "hr-hdm-business");
                } else if (HRStringUtils.isEmpty(assignmentNumber)) {
                    errorMsg = ResManager.loadKDString("“员工工号”+“试用期开始日期”未匹配到试用期，请检查数据。", "ProbationKeyEventImportValidateHelper_1", "hr-hdm-business");
                } else if (trialStartDate == null) {
                    errorMsg = ResManager.loadKDString("“员工工号”+“组织分配号”未匹配到试用期，请检查数据。", "ProbationKeyEventImportValidateHelper_3", "hr-hdm-business");
                } else {
                    errorMsg = ResManager.loadKDString("“员工工号”+“试用期开始日期”+“组织分配号”未匹配到试用期，请检查数据。", "ProbationKeyEventImportValidateHelper_4", "hr-hdm-business");
                }
                importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
                continue;
            } else if (trialPeriods.size() == 1) {
                DynamicObject trialPeriodDy = trialPeriods.get(0);
                // 如果excel试用期开始日期没有值或者和来源单据的日期相等，就不报错
                boolean dateNotEquals = trialStartDate != null && !HRDateTimeUtils.dayEquals(trialStartDate, trialPeriodDy.getDate("trialstartdate"));
                // Only a null assignment number skips this comparison. An empty but non-null
                // number is still compared with the record's assignment.number and will usually
                // not match.
                boolean assignmentNumberNotEquals = assignmentNumber != null && !assignmentNumber.equals(trialPeriodDy.getString("assignment.number"));
                String errorMsg = "";

                // When both values differ, the combined message takes priority over the
                // single-field messages. When neither differs, errorMsg stays empty and the row
                // goes on to the event-date check.
                if (dateNotEquals && assignmentNumberNotEquals) {
                    errorMsg = ResManager.loadKDString("“员工工号”+“试用期开始日期”+“组织分配号”未匹配到试用期，请检查数据。", "ProbationKeyEventImportValidateHelper_4", "hr-hdm-business");
                } else if (assignmentNumberNotEquals) {
                    errorMsg = ResManager.loadKDString("“员工工号”+“组织分配号”未匹配到试用期，请检查数据。", "ProbationKeyEventImportValidateHelper_3", "hr-hdm-business");
                } else if (dateNotEquals) {
                    errorMsg = ResManager.loadKDString("“员工工号”+“试用期开始日期”未匹配到试用期，请检查数据。", "ProbationKeyEventImportValidateHelper_1", "hr-hdm-business");
                }
                if (HRStringUtils.isNotEmpty(errorMsg)) {
                    importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
                    continue;
                }

            } else if (trialPeriods.size() > 1) {
                // 第C列员工“{0}”通过员工工号/员工工号+试用期开始日期找到多个员工记录，可通过组织分配号或者其他字段作为唯一识别值查找员工。
                String errorMsg = ResManager.loadKDString("第C列员工“{0}”通过员工工号/员工工号+试用期开始日期找到多个员工记录，可通过组织分配号或者其他字段作为唯一识别值查找员工。", "ProbationKeyEventImportValidateHelper_5", "hr-hdm-business", empNumber);
                // Several records for one employee number are always rejected, whatever date or
                // assignment the row supplies.
                importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
                continue;
            }

            Date occurDate = data.getDate("occurdate");
            if (occurDate == null) {
                // A row without an occurrence date passes without the date-order check.
                continue;
            }
            // This point is only reached when exactly one record matched, so index 0 is that
            // record. Its trial start date serves as the entry date named in the message.
            Date entryDate = trialPeriods.get(0).getDate("trialstartdate");
            // The event date must fall on or after the trial start date. The message states that
            // the same day is accepted.
            if (HRDateTimeUtils.dayBefore(occurDate,entryDate)) {
                String errorMsg = ResManager.loadKDString("事件日期应晚于或等于入职日期，请重新选择。", "ProbationKeyEventImportValidateHelper_2", "hr-hdm-business");
                importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
            }
        }
    }

}
