/*
 * Builds cross-business validation requests for part-time bills and turns the results into ban or
 * confirmation messages. batchCrossValidate builds one request per bill and sends them together
 * through ChgCrossValidateService, returning the service's data map keyed by Long.
 * dealCrossValidate then takes one result list and writes a VALIDATE_ERROR or VALIDATE_CONFIRM
 * result to the DataValidate's validator context. getSingleCrossValidateResult is the one-request
 * form of the same service call. The query methods return an empty collection when the service
 * reports failure, which downstream handling treats as no conflict.
 */
package kd.hr.hdm.business.domain.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hpfs.business.domain.perchg.crossvalidate.ChgCrossValidateService;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;

public class PerChgBizUtils {
    private static final Log LOGGER = LogFactory.getLog(PerChgBizUtils.class);
    private static final String HDM_PART_PERCHG_QUEUE = "hdm_part_perchg_queue";

    /**
     * 返回错误或警告的业务字段
     */
    private static final String KEY_CROSSVALIDATERANGE = "crossValidNoti";
    private static final String KEY_BILLNO = "billNo";
    private static final String KEY_ACTIONNAME = "actionName";
    /**
     * Values of the crossValidNoti field: "2" marks a result that only needs confirmation, "3" one
     * that blocks the bill; any other value is collected as neither.
     */
    private static final String CROSSVALIDATERANGE_WARN = "2";
    private static final String CROSSVALIDATERANGE_BAN = "3";

    /**
     * 批量跨业务单据校验
     *
     * @param parttimeBills 兼职发起单/兼离职发起单
     * @return 校验返回信息
     */
    public static Map<Long, List<Map<String, Object>>> batchCrossValidate(List<DynamicObject> parttimeBills) {
        // Null or empty input skips the remote call and yields an empty map, so callers find no
        // results for any bill.
        if (ObjectUtils.isEmpty(parttimeBills)) {
            return new HashMap<>();
        }

        // 组装校验入参： 单据号、变动操作id、生效日期、员工id、主任职id或null
        List<Map<String, Object>> params = parttimeBills.stream()
                .map(PerChgBizUtils::buildCrossValidateParam)
                .collect(Collectors.toList());

        // 批量接口调用
        return getBatchCrossValidateResult(params);
    }

    /**
     * 跨业务校验 处理
     *
     * @param crossList    跨业务校验的结果集合
     * @param dataValidate 验证集合
     * @return 校验是否通过
     */
    public static boolean dealCrossValidate(List<Map<String, Object>> crossList,
                                            DataValidate<DynamicObject> dataValidate) {
        // A null or empty list, which is also what the query methods return when the service call
        // fails, means the bill passes; a non-empty list ends in false after a ban or confirmation
        // result is set, and passes when it holds neither.
        if (HRCollUtil.isEmpty(crossList)) {
            // 无待办则直接返回无拦截
            return true;
        }

        // Sorting happens in place on the caller's list; the resulting order decides the sequence
        // of names in the message and which warnings are gathered before a ban appears.
        crossList.sort(new ParttimeValidateHelper.CrossRangeComparator());
        StringBuilder errorMsg = new StringBuilder();
        StringBuilder warnMsg = new StringBuilder();
        for (Map<String, Object> crossMap : crossList) {
            String crossValidateRange = (String) crossMap.get(KEY_CROSSVALIDATERANGE);
            String actionName = (String) crossMap.get(KEY_ACTIONNAME);
            String crossBillNo = (String) crossMap.get(KEY_BILLNO);
            // Each hit becomes "actionName（billNo）、", e.g. action A on bill B1 gives "A（B1）、"; the
            // trailing separator is cut off before the text is used.
            StringBuilder sb = new StringBuilder().append(actionName).append("（").append(crossBillNo).append("）").append("、");
            if (HRStringUtils.equals(CROSSVALIDATERANGE_BAN, crossValidateRange)) {
                errorMsg.append(sb);
            }

            // Warnings are collected only while no ban has been appended, so once a ban entry is
            // seen, later warnings are dropped and the ban message wins.
            if (errorMsg.length() < 1 && HRStringUtils.equals(CROSSVALIDATERANGE_WARN, crossValidateRange)) {
                warnMsg.append(sb);
            }
        }

        // With bans A（B1） and C（B2）, errorMsg is "A（B1）、C（B2）、" and the substring drops the final
        // "、".
        if (errorMsg.length() > 0) {
            // 有拦截的跨业务数据
            buildCrossBanMessage(dataValidate, errorMsg.substring(0, errorMsg.length() - 1));
        } else if (warnMsg.length() > 0) {
            buildCrossWarnMessage(dataValidate, warnMsg.substring(0, warnMsg.length() - 1));
        } else {
            // 无拦截或警告的跨业务数据
            return true;
        }

        return false;
    }

    /**
     * Sets a blocking result for all rows; the text is built only for the part-time apply bill,
     * its entry, or a type whose parent is the batch part-time bill, and otherwise the message
     * passed is null.
     */
    private static void buildCrossBanMessage(DataValidate<DynamicObject> dataValidate, String crossMsg) {
        DynamicObject dy = dataValidate.getData();
        String name = dy.getDynamicObjectType().getName();
        String parentName = dy.getDynamicObjectType().getParent() == null ? null : dy.getDynamicObjectType().getParent().getName();

        String errorMsg = null;
        if ("hdm_parttimeapplybill".equals(name) || "hdm_parttimebillentry".equals(name) || "hdm_batchparttime".equals(parentName)) {
            errorMsg = buildParttimeBanCrossMessage(dy, crossMsg);
        }

        dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
    }

    /**
     * Uses the same type check as the ban case, but sets VALIDATE_CONFIRM so the user is asked
     * whether to continue instead of being stopped.
     */
    private static void buildCrossWarnMessage(DataValidate<DynamicObject> dataValidate, String crossMsg) {
        DynamicObject dy = dataValidate.getData();
        String name = dy.getDynamicObjectType().getName();
        String parentName = dy.getDynamicObjectType().getParent() == null ? null : dy.getDynamicObjectType().getParent().getName();

        String warnMsg = null;
        if ("hdm_parttimeapplybill".equals(name) || "hdm_parttimebillentry".equals(name) || "hdm_batchparttime".equals(parentName)) {
            warnMsg = buildParttimeWarnCrossMessage(dy, crossMsg);
        }

        dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_CONFIRM, "all", warnMsg);
    }

    private static String buildParttimeBanCrossMessage(DynamicObject parttimeBill, String errorMsg) {
        // The person name comes from the employee reference on the bill; the localized template
        // places it first and the joined action list second.
        String personName = parttimeBill.getString("bb_em_tid.name");
        return String.format(ResManager.loadKDString("检测到“%1$s”已发生“%2$s”，不可发起兼职。",
                "ParttimeValidateHelper_2", "hr-hdm-business"), personName, errorMsg);
    }

    private static String buildParttimeWarnCrossMessage(DynamicObject parttimeBill, String warnMsg) {
        String personName = parttimeBill.getString("bb_em_tid.name");
        return String.format(ResManager.loadKDString("检测到“%1$s”已有进行中的“%2$s”，是否继续？",
                "ParttimeValidateHelper_7", "hr-hdm-business"), personName, warnMsg);
    }

    /**
     * Builds one service request per bill from its bill number, change action id, effective date
     * as epoch milliseconds, employee id and first primary assignment id; bb_em_tid and
     * b_effectivedate must be filled because both are dereferenced.
     */
    private static Map<String, Object> buildCrossValidateParam(DynamicObject parttimeBill) {
        Map<String, Object> param = new HashMap<>();

        // 获取跨业务校验必要入参
        DynamicObject bbEmployeeDy = parttimeBill.getDynamicObject("bb_em_tid");
        Date effectDate = parttimeBill.getDate("b_effectivedate");
        // This is one repository query per bill, so a batch of n bills makes n lookups before the
        // single batch call.
        DynamicObject[] assignmentsDys = AssignmentRepository.getInstance().getPrimaryAssignments(Collections.singletonList(bbEmployeeDy.getLong("id")));

        // Rows whose data entity type prints as entryentity carry their number in ebillno; header
        // bills use billno.
        String billno = "entryentity".equals(parttimeBill.getDataEntityType().toString()) ?
                parttimeBill.getString("ebillno") : parttimeBill.getString("billno");
        param.put("billNo", billno);
        param.put("actionId", parttimeBill.getString("affaction.id"));
        param.put("effectTime", effectDate.getTime());
        param.put("employeeId", bbEmployeeDy.getString("id"));
        // With no primary assignment the key is still put, with a null value.
        param.put("assignmentId", HRArrayUtils.isEmpty(assignmentsDys) ? null : assignmentsDys[0].getString("id"));

        return param;
    }

    /**
     * 单次跨业务校验
     */
    public static List<Map<String, Object>> getSingleCrossValidateResult(Map<String, Object> param) {
        // The full request and response are logged at info level for tracing.
        LOGGER.info("getSingleCrossValidateResult param : {}", param);
        Map<String, Object> perChgResult = ChgCrossValidateService.getInstance().crossValidate(param);
        LOGGER.info("getSingleCrossValidateResult result : {}", perChgResult);
        // Only a non-empty reply with success true yields its data list; anything else becomes an
        // empty list, which dealCrossValidate treats as passed.
        if (!ObjectUtils.isEmpty(perChgResult) && (Boolean) perChgResult.get("success")) {
            return (List<Map<String, Object>>) perChgResult.get("data");
        }

        return new ArrayList<>();
    }

    /**
     * 批量跨业务校验
     */
    public static Map<Long, List<Map<String, Object>>> getBatchCrossValidateResult(List<Map<String, Object>> params) {
        LOGGER.info("getBatchCrossValidateResult param : {}", params);
        Map<String, Object> perChgResult = ChgCrossValidateService.getInstance().crossValidateBatch(params);
        LOGGER.info("getBatchCrossValidateResult result : {}", perChgResult);
        // Data is cast to a map keyed by Long whose values are result lists in the shape
        // dealCrossValidate consumes; a failed or empty reply gives an empty map.
        if (!ObjectUtils.isEmpty(perChgResult) && (Boolean) perChgResult.get("success")) {
            return (Map<Long, List<Map<String, Object>>>) perChgResult.get("data");
        }

        return new HashMap<>();
    }
}
