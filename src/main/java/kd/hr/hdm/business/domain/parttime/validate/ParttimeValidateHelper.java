/*
 * Batch validators for part-time bills, built as consumers of DataValidate lists that read each
 * wrapped bill, run one batched lookup for the whole list and record failures on each item's
 * validator context as VALIDATE_ERROR with scope "all". The duplicate check chains
 * queryPartTimeBill, validatePartTimeRepeatByProcessStatus, compareAPositionByPosType and
 * getBillNo to find an existing bill for the same person, organisation and position or job. Cross
 * validation hands the bills to PerChgBizUtils and routes each result back to its item by person
 * id and bill number. The remaining static methods read operation keys and options to decide
 * whether a check runs, and they share only constants.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.business.domain.utils.PerChgBizUtils;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.enums.PartTimeCrossActionEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.sdk.hr.hdm.common.enums.parttime.PartTimeStatusEnum;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 兼职发起工具类
 *
 */
public class ParttimeValidateHelper {

    private static final Log LOGGER = LogFactory.getLog(ParttimeValidateHelper.class);

    /**
     * Bills whose billstatus is one of these codes are excluded from the duplicate lookup in
     * queryPartTimeBill.
     */
    private static final List<String> DISCARD_BILL_STATUS = Arrays.asList("E", "F");

    /**
     * Columns loaded for existing bills; they include the person, the bill number, the part-time
     * status, the effective date and mid, which getBillNo uses to find a batch bill.
     */
    private static final String CHECK_REPEAT_SELECTFIELDS = "bb_em_tid,bb_em_tid.empnumber,"
                    + "bb_em_tid.name,billno,ba_po_adminorg,ba_po_position,ba_po_job,parttimestatus,ba_po_position.id,"
                    + "ba_po_job.id,b_effectivedate,mid";


    /**
     * Key of the numeric string in a cross-validation result map that CrossRangeComparator orders
     * by.
     */
    private static final String KEY_CROSSVALIDATERANGE = "crossValidNoti";
    /**
     * Key of the bill number in a cross-validation result map; listCrossValidate groups results by
     * it to find the matching item.
     */
    private static final String KEY_BILLNOSOURCE = "billNoSource";


    /**
     * Newest effective date first, so for one person listPartPersonCheckRepeat ends up keeping the
     * matching bill that comes last in this order.
     */
    private static final String QUERY_PART_SORT = "b_effectivedate desc";

    /**
     * True only for status codes "A" or "G"; any other value, null included, gives false.
     */
    public static Predicate<String> validateBillStatus = billStatus -> HRStringUtils.equals(billStatus, "A")
            || HRStringUtils.equals(billStatus, "G");


    /**
     * 校验单据状态 提交生效只能在待提交时生效
     *
     * @param operateKey
     * @param partTimeBill
     * @return
     */
    public static boolean illegalSubmitEffect(String operateKey, DynamicObject partTimeBill) {
        // Returns true only when the operation is submiteffect and the status is not "A", e.g.
        // ("submiteffect", "G") is true, while ("save", anything) is false.
        String billStatus = partTimeBill.getString("billstatus");
        return HRStringUtils.equals(operateKey, "submiteffect")
                && !HRStringUtils.equals(billStatus, "A");
    }

    /**
     * 获取当前兼职人员存在数据库中的兼职单据
     *
     * @param partBillList 当前单据
     * @return
     */
    private static DynamicObject[] queryPartTimeBill(List<DynamicObject> partBillList) {
        // 组装过滤条件
        List<Long> fidList = new ArrayList<>(partBillList.size());
        // Collects the person of every bill; duplicate ids are allowed, since they only feed an
        // "in" filter.
        List<Long> employeeIdList = new ArrayList<>(partBillList.size());
        partBillList.forEach(partBill -> {
            Object pkValue = partBill.getPkValue();
            // Bills not yet saved have no primary key and are left out of the id exclusion.
            if (pkValue != null) {
                fidList.add((Long) pkValue);
            }
            long employeeId = partBill.getLong("bb_em_tid.id");
            employeeIdList.add(employeeId);
        });
        // Excludes the bills being validated, so a bill never counts as its own duplicate.
        QFilter idFilter = new QFilter("id", "not in", fidList);
        QFilter personFilter = new QFilter("bb_em_tid", "in", employeeIdList);
        QFilter billStatusFilter = new QFilter("billstatus", "not in", DISCARD_BILL_STATUS);
        // Any existing bill of the same persons that is not in a discarded status, sorted by
        // QUERY_PART_SORT.
        return ParttimeApplyRepository.getInstance().query(CHECK_REPEAT_SELECTFIELDS, new QFilter[]{billStatusFilter,
                personFilter, idFilter}, QUERY_PART_SORT);
    }

    /**
     * 批量校验人员许可
     *
     */
    public static Consumer<List<DataValidate<DynamicObject>>> listLicenseCheck = dataValidates -> {
        // Timing is only logged; it does not affect the result.
        StopWatch stopWatch = new StopWatch("listLicenseCheck");
        stopWatch.start();
        // 获取人员id
        List<Long> personIdList = dataValidates.stream()
                .map(dataValidate -> {
                    DynamicObject data = dataValidate.getData();
                    return data.getLong("bb_em_tid.id");
                })
                .distinct()
                .collect(Collectors.toList());
        // Any exception inside this block, including the one thrown for a null result, is logged
        // and rethrown as a KDBizException with a fixed message, so callers always see that one
        // message.
        try {
            // 批量校验人员许可
            Map<Long, Map<String, Object>> personLicenseMap = HRCertValidateServiceHelper.checkPersonLicenses(Sets.newHashSet(personIdList));
            if (personLicenseMap == null) {
                throw new KDBizException(ResManager.loadKDString("未检查到许可人员。", "ParttimeValidateHelper_5", "hr-hdm-business", new Object[0]));
            }
            // 后续处理
            dataValidates.forEach(dataValidate -> {
                DynamicObject data = dataValidate.getData();
                long personId = data.getLong("bb_em_tid.id");
                Map<String, Object> personMap = personLicenseMap.get(personId);
                // Only a person with a non-empty result whose status is false is flagged; a person
                // missing from the map passes.
                if (personMap != null && personMap.size() > 0 && !(Boolean) personMap.get("status")) {
                    String name = (String) personMap.get("name");
                    String number = (String) personMap.get("number");
                    String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("%1$s（%2$s）许可校验异常，无法发起兼职，请联系系统管理员确认许可信息。",
                            "ParttimeValidateHelper_6", "hr-hdm-business", new Object[0]), name, number);
                    // Fills the localized message with the name and number taken from the license
                    // result, not from the bill.
                    dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
                }
            });
        } catch (Exception e) {
            LOGGER.error("HRCertValidateServiceHelper checkPersonLicenses exception", e);
            throw new KDBizException("checkPersonLicenses exception,please contact the administrator");
        }
        stopWatch.stop();
        LOGGER.info("listPartPersonCheckRepeat finish ,cost time :{}", stopWatch.getNanoTime());
    };

    /**
     * 获取单据编号
     * 如果是变更单，是从批量变更单中拿到单据编号
     * 否则是兼职单中的编号
     *
     * @param queryPartBills
     * @return
     */
    public static Map<Long, String> getBillNo(DynamicObject[] queryPartBills) {
        // Maps each queried bill id to the number shown in the duplicate message.
        Map<Long, String> billNoMap = Maps.newHashMapWithExpectedSize(queryPartBills.length);

        // 批量变更的兼职
        List<Long> midList = Arrays.stream(queryPartBills).filter(bill -> bill.getLong("mid") != 0L).map(bill -> bill.getLong("mid")).distinct().collect(Collectors.toList());
        // Stays empty when no bill has a mid, so every bill then falls back to its own billno.
        Map<Long, String> batchBillNoMap = Maps.newHashMapWithExpectedSize(queryPartBills.length);
        if (midList.size() > 0) {
            DynamicObject[] dys = ParttimeBatchRepository.getInstance().query("billno", midList);
            // Batch bill id to its billno; if an id appears twice, the later row wins.
            batchBillNoMap = Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("billno"), (o1, n) -> n));
        }

        for (DynamicObject bill : queryPartBills) {
            long mid = bill.getLong("mid");
            long billId = bill.getLong("id");
            // Example: a bill with id 10 and mid 5, where batch bill 5 has number B1, maps 10 to
            // B1; a bill with mid 0 finds nothing and keeps its own billno.
            String billNo = batchBillNoMap.get(mid);
            if (HRStringUtils.isNotEmpty(billNo)) {
                billNoMap.put(billId, billNo);
            } else {
                billNoMap.put(billId, bill.getString("billno"));
            }
        }
        return billNoMap;
    }


    /**
     * 校验是否存在重复的兼职单据信息
     *
     * @return Consumer
     */
    public static Consumer<List<DataValidate<DynamicObject>>> listPartPersonCheckRepeat = dataValidates -> {
        // Checks that no person in the list already has an active part-time bill for the same
        // organisation and the same position or job.
        StopWatch stopWatch = new StopWatch("listPartPersonCheckRepeat");
        stopWatch.start();

        // 获取兼职单
        List<DynamicObject> newPartBillList = dataValidates.stream()
                .map(DataValidate::getData)
                .collect(Collectors.toList());
        // An empty list returns before any query runs.
        if (newPartBillList.size() == 0) {
            return;
        }
        // 查询兼职单
        DynamicObject[] queryPartBills = queryPartTimeBill(newPartBillList);
        // No other bills for these persons means nothing can repeat.
        if (queryPartBills == null || queryPartBills.length == 0) {
            return;
        }
        // 判断流程是否生效，并返回校验相关信息
        Map<String, Boolean> partTimeStatusRepeatMap = validatePartTimeRepeatByProcessStatus(newPartBillList,
                queryPartBills);
        // 组装人员id 相关兼职记录
        Map<Long, DynamicObject> processPartBillMap = new HashMap<>(queryPartBills.length);
        // Reduces the repeating bills to one per person, since the error message names only one
        // bill.
        for (DynamicObject queryPartBill : queryPartBills) {
            String billNo = queryPartBill.getString("billno");
            // The null test is needed because bills that do not repeat have no entry at all, so
            // unboxing them would fail.
            if (null != partTimeStatusRepeatMap.get(billNo)
                    && partTimeStatusRepeatMap.get(billNo)) {
                long personId = queryPartBill.getLong("bb_em_tid.id");
                // A later matching bill for the same person replaces an earlier one; with the
                // newest-first sort, the kept bill is the one with the earliest effective date.
                processPartBillMap.put(personId, queryPartBill);
            }
        }
        // 获取查询到的兼职单编号
        Map<Long, String> billNoMap = getBillNo(queryPartBills);


        // 已存在相同岗位信息，人员无法重复兼职
        dataValidates.forEach(dataValidate -> {
            DynamicObject partDynamicObject = dataValidate.getData();
            long personId = partDynamicObject.getLong("bb_em_tid.id");
            // Every item of a person with a repeating bill gets the error, even when that person
            // has several items in the list.
            DynamicObject processPartBill = processPartBillMap.get(personId);
            if (processPartBill != null) {
                // The first placeholder is the person's name from the existing bill, the second is
                // its number from getBillNo, which may be a batch bill number.
                String errorMsg = ResManager.loadKDString("检测到{0}当前有相同的兼职事务，{1}，不可为同一人员重复发起相同兼职。", "ParttimeValidateHelper_0", "hr-hdm-business",
                        new Object[]{processPartBill.get("bb_em_tid.name"),
                                billNoMap.get(processPartBill.getLong("id"))});
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
            }
        });
        stopWatch.stop();
        LOGGER.info("listPartPersonCheckRepeat finish ,cost time :{}", stopWatch.getNanoTime());
    };

    /**
     * 判断原兼职单和当前兼职单，原兼职单未终止/未兼结，且为同一人、同一组织且岗位或职位相同，则为有效的重复兼职
     *
     * @param newPartBillList 当前兼职单
     * @param queryPartBills  从数据库中查询的兼职单
     * @return Map<String, Boolean>
     * key：单据编号
     * value：是否重复
     */
    public static Map<String, Boolean> validatePartTimeRepeatByProcessStatus(List<DynamicObject> newPartBillList,
                                                                             DynamicObject[] queryPartBills) {
        // Keyed by person id; when one person has several new bills, the merge keeps the first, so
        // only that bill is compared.
        Map<Long, DynamicObject> newPartBillMap = newPartBillList
                .stream().collect(Collectors.toMap(partBill -> partBill.getLong("bb_em_tid.id"), partBill -> partBill, (n, o) -> n));
        // 返回结果
        Map<String, Boolean> map = new HashMap<>(queryPartBills.length);
        // Only bills that repeat are put in the result; the others are simply absent, never mapped
        // to false.
        for (DynamicObject queryPartBill : queryPartBills) {
            String partTimeStatus = queryPartBill.getString("parttimestatus");
            // 兼职终止/已兼结，不需要校验
            if (PartTimeStatusEnum.TERMINATE.getCode().equals(partTimeStatus)
                    || PartTimeStatusEnum.ALREADY.getCode().equals(partTimeStatus)) {
                // A terminated or already-ended part-time is no longer active and cannot clash.
                continue;
            }
            // 当前单据人员id
            long personId = queryPartBill.getLong("bb_em_tid.id");
            // Bills of persons not in the new list are ignored.
            DynamicObject newDynamicObject = newPartBillMap.get(personId);
            if (newDynamicObject != null) {
                // 所属组织相同
                long adminOrgId = queryPartBill.getLong("ba_po_adminorg.id");
                // Organisation ids are compared as longs, so a missing organisation on both bills
                // reads as 0 on each and counts as equal.
                if (adminOrgId == newDynamicObject.getLong("ba_po_adminorg.id")) {
                    boolean flag = compareAPositionByPosType(queryPartBill, newDynamicObject);
                    if (flag) {
                        // Keyed by billno, so two existing bills that share a number collapse into
                        // one entry.
                        String billNo = queryPartBill.getString("billno");
                        map.put(billNo, Boolean.TRUE);
                    }
                }
            }
        }
        return map;
    }


    /**
     * 兼职:根据岗位/职位类别，判断之前的兼职单与当前单据中的使用岗位/职位是否相等
     *
     * @param queryPartBill      之前的兼职单
     * @param newPartDynamicObject 当前兼职单
     * @return
     */
    public static boolean compareAPositionByPosType(DynamicObject queryPartBill,
                                                    DynamicObject newPartDynamicObject) {
        // Positions are compared first and jobs only when the positions do not match; both are
        // compared by boid, so different versions of the same position still count as equal.
        boolean flag = false;
        long positionBoId = queryPartBill.getLong("ba_po_position.boid");
        long newPositionBoId = newPartDynamicObject.getLong("ba_po_position.boid");
        long jobBoId = queryPartBill.getLong("ba_po_job.boid");
        long newJobBoId = newPartDynamicObject.getLong("ba_po_job.boid");
        // A zero boid means no position, so two bills without a position never match on it, e.g. 0
        // and 0 gives false, while 7 and 7 gives true.
        if (positionBoId != 0 && positionBoId == newPositionBoId) {
            flag = true;
        } else if (jobBoId != 0 && jobBoId == newJobBoId) {
            flag = true;
        }
        return flag;
    }

    /**
     * 批量交叉校验
     *
     */
    public static Consumer<List<DataValidate<DynamicObject>>> listCrossValidate = dataValidates -> {
        // Null or empty input returns without calling the cross validation.
        if (ObjectUtils.isEmpty(dataValidates)) {
            return;
        }
        // 查询兼职单是否为分录数据
        boolean isEntryParttime = isEntryParttime(dataValidates.get(0).getData());
        // Entry bills keep their number in ebillno and header bills in billno; only the first item
        // decides, so the list must hold one kind.
        String billnoField = isEntryParttime ? "ebillno" : "billno";
        // 按人员id、单据编号分组
        Map<Long, Map<String, DataValidate<DynamicObject>>> depempMap = dataValidates.stream().collect(Collectors.groupingBy(
                dataValidate -> {
                    // Groups by the person's id, then by bill number; two items with the same
                    // person and number make Collectors.toMap throw IllegalStateException.
                    DynamicObject bbEmployeeDy = dataValidate.getData().getDynamicObject("bb_em_tid");
                    return bbEmployeeDy.getLong("id");
                }, Collectors.toMap(dataValidate -> dataValidate.getData().getString(billnoField), Function.identity())
        ));
        // 获取兼职单
        List<DynamicObject> parttimeBills = dataValidates.stream()
                .map(DataValidate::getData)
                .collect(Collectors.toList());
        // 调用批量交叉校验方法
        Map<Long, List<Map<String, Object>>> resultMap = PerChgBizUtils.batchCrossValidate(parttimeBills);
        // The result map is keyed by the person id, and each value is a list of cross hits, each
        // naming its source bill under KEY_BILLNOSOURCE.
        for (Map.Entry<Long, List<Map<String, Object>>> result : resultMap.entrySet()) {
            if (ObjectUtils.isEmpty(result.getValue())) {
                continue;
            }
            List<Map<String, Object>> crossList = result.getValue();
            // 根据单据编号分组
            Map<String, List<Map<String, Object>>> crossMap = crossList.stream().collect(Collectors.groupingBy(cross -> String.valueOf(cross.get(KEY_BILLNOSOURCE))));
            // Hits are grouped per source bill so each DataValidate gets only its own hits.
            Long depempId = result.getKey();
            Map<String, DataValidate<DynamicObject>> validateMap = depempMap.get(depempId);
            for (Map.Entry<String, List<Map<String, Object>>> cross : crossMap.entrySet()) {
                List<Map<String, Object>> crossValidateList = cross.getValue();
                // A hit whose bill number has no matching item, or an empty group, is skipped.
                DataValidate<DynamicObject> dataValidate = validateMap.get(cross.getKey().toString());
                if (ObjectUtils.isEmpty(crossValidateList) || ObjectUtils.isEmpty(dataValidate)) {
                    continue;
                }
                // 调用公共方法
                PerChgBizUtils.dealCrossValidate(crossValidateList, dataValidate);
            }
        }
    };

    /**
     * Orders cross results by the integer in crossValidNoti, highest first, e.g. "3" before "1",
     * since compare("1", "3") returns 3 - 1 = 2.
     */
    public static class CrossRangeComparator implements Comparator<Map<String, Object>> {
        @Override
        public int compare(Map<String, Object> cross1, Map<String, Object> cross2) {
            // The value must be a numeric string; a missing or non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            Integer range1 = Integer.valueOf((String) cross1.get(KEY_CROSSVALIDATERANGE));
            Integer range2 = Integer.valueOf((String) cross2.get(KEY_CROSSVALIDATERANGE));
            return range2 - range1;
        }
    }

    /**
     * 兼职岗位、职位至少填写一个
     *
     */
    public static Consumer<List<DataValidate<DynamicObject>>> listMustInpPosOrJobValidate = dataValidates -> {
        // Flags a bill only when both the position and the job are empty; either one alone is
        // enough.
        StopWatch stopWatch = new StopWatch("listMustInpPosOrJobValidate");
        stopWatch.start();
        // 校验岗位和职位非空
        dataValidates.stream().forEach(dataValidate -> {
            DynamicObject partBill = dataValidate.getData();
            DynamicObject position = partBill.getDynamicObject("ba_po_position");
            DynamicObject job = partBill.getDynamicObject("ba_po_job");
            if (HRObjectUtils.isEmpty(position) && HRObjectUtils.isEmpty(job)) {
                String errorMsg = ResManager.loadKDString("“兼职岗位”和“兼职职位”不能同时为空，请至少填写一个。",
                        "ParttimeValidateHelper_9",
                        "hr-hdm-business", new Object[0]);
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
            }
        });
        stopWatch.stop();
        LOGGER.info("listMustInpPosOrJobValidate finish ,cost time :{}", stopWatch.getNanoTime());
    };

    /**
     * 离职校验，如果是离职状态则不可发起新的兼职
     *
     */
    public static Consumer<List<DataValidate<DynamicObject>>> listQuitValidate = dataValidates -> {
        // Flags a bill whose employee relation record is missing or not marked as hired.
        StopWatch stopWatch = new StopWatch("listQuitValidate");
        stopWatch.start();
        List<Long> employeeIds = dataValidates.stream().map(dataValidate -> {
            DynamicObject bbEmployeeDy = dataValidate.getData().getDynamicObject("bb_em_tid");
            return bbEmployeeDy.getLong("id");
        }).collect(Collectors.toList());
        // One batched lookup for all employees; ids may repeat.
        List<DynamicObject> empEntrelDyList = HRPIEmployeeRepository.listBatchEmpEntrelAttachs("id,employee,employee.id ,ishired ", employeeIds);
        // 获取人员ID对应的员工信息
        Map<Long, DynamicObject> empEntrelMap = empEntrelDyList.stream().collect(
                Collectors.toMap(empEntrel -> empEntrel.getLong("employee.id"), v -> v, (key1, key2) -> key1)
        );
        dataValidates.stream().forEach(dataValidate -> {
            DynamicObject partBill = dataValidate.getData();
            Long employeeId = partBill.getDynamicObject("bb_em_tid").getLong("id");
            // An employee with several relation records is judged by the first one returned.
            DynamicObject empEntrelDy = empEntrelMap.get(employeeId);
            // A missing record fails the check just as ishired false does.
            if (HRObjectUtils.isEmpty(empEntrelDy) || !empEntrelDy.getBoolean("ishired")) {
                String errorMsg = ResManager.loadKDString("该员工已离职，无法继续发起兼职申请。",
                        "ParttimeValidateHelper_3",
                        "hr-hdm-business", new Object[0]);
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
            }
        });
        stopWatch.stop();
        LOGGER.info("listQuitValidate finish ,cost time :{}", stopWatch.getNanoTime());
    };


    /**
     * 区分流程覆盖操作的必须校验的op
     * 此处的必校验为：不是callback校验，且操作为save、submit、submiteffect
     *
     * @param option
     * @param operateKey
     * @return
     */
    public static boolean mustValidOp(final OperateOption option, final String operateKey) {
        //增加必校验
        return !getCallbackCheckFlag(option, operateKey) && (HRStringUtils.equals(operateKey, "save") ||
                HRStringUtils.equals(operateKey, "submit") || HRStringUtils.equals(operateKey, "submiteffect"));
    }

    /**
     * 获取流程是否进行过提示弹窗
     *
     * @param option
     * @param operateKey
     * @return
     */
    public static boolean getCallbackCheckFlag(final OperateOption option, final String operateKey) {
        // The option holds one variable per operation key; its value is "true" once the prompt for
        // that operation has been answered.
        RefObject<String> callbackResult = new RefObject<>();
        option.tryGetVariableValue(operateKey, callbackResult);
        // Only the exact string "true" counts; an unset variable gives false.
        return HRStringUtils.equals(callbackResult.getValue(), "true");
    }

    /**
     * 是否分录兼职
     */
    public static boolean isEntryParttime(DynamicObject parttimeBill) {
        // Tells entry rows from header bills by the data entity type's string form, which
        // listCrossValidate uses to choose the bill number field.
        return "entryentity".equals(parttimeBill.getDataEntityType().toString());
    }

    @Deprecated
    public static String buildCrossWarnMessage(PartTimeCrossActionEnum actionEnum) {
        // Fills the operation's name into the localized question, using Locale.ROOT.
        return String.format(Locale.ROOT, ResManager.loadKDString("已有进行中的%s事务，是否继续？",
                "ParttimeValidateHelper_1",
                "hr-hdm-business", new Object[0]), actionEnum.getName());
    }

    @Deprecated
    public static String buildCrossBanMessage(PartTimeCrossActionEnum actionEnum, String personName, String crossBillNo) {
        // Placeholders are, in order, the person's name, the operation's name and the crossing
        // bill's number.
        return String.format(ResManager.loadKDString("检测到“%1$s”已发生“%2$s”事务“%3$s”，不可发起兼职。",
                "ParttimeValidateHelper_8",
                "hr-hdm-business", new Object[0]), personName, actionEnum.getName(), crossBillNo);
    }

}
