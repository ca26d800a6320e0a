/*
 * Gathers employee data and runs the person checks used when raising probation-regularisation
 * bills. It covers card fields per assignment, trial-period records, employment-relation status,
 * and cross-business validation through the hpfs person-change service. Card lookups resolve
 * employees to primary assignments and fetch card maps in batches; a single assignment is also
 * enriched with direct superiors and organisation heads. Validation methods append localised
 * messages to a caller-supplied map keyed by the warning and error codes of RegBillServiceEnum,
 * and return true when the bill must be blocked. Trial-period queries go from employee to
 * assignment to the current primary position relation's employment stage; when no record is
 * found they throw, unless the employee lookup is called with isThrowError false.
 */
package kd.hr.hdm.business.domain.reg.service.impl.bill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.domain.reg.repository.RegProcessRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIAssignmentRepository;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;
import kd.hrmp.hrpi.business.application.service.IEmpSupRelApplicationService;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpSupRelDomainService;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

import org.apache.commons.collections4.CollectionUtils;

public class PersonAboutServiceImpl implements IPersonAboutService {

    private static final Log LOGGER = LogFactory.getLog(PersonAboutServiceImpl.class);

    private static final HRBaseServiceHelper assignmentHelper = new HRBaseServiceHelper("hrpi_assignment");

    /**
     * Action ids that executeDataMap routes to dealQuitCrossValidate; isExistQuiting matches
     * both QUIT_BUSINESS and QUIT_BUSINESS_NEW.
     */
    private static final String QUIT_BUSINESS = "1020";
    private static final String QUIT_BUSINESS_NEW = "201020";

    /**
     * Keys read from each hpfs cross-validation result entry: the other business's bill number and
     * its action name, both inserted into the messages.
     */
    private static final String BILLNO = "billNo";
    private static final String ACTIONNAME = "actionName";

    /**
     * Key of the result code in an hpfs entry. In createCommonMsg, SUGGEST paired with WARNING
     * adds a warning, and FORBID paired with ERROR adds an error and blocks.
     */
    private static final String CROSSVALIDRES = "crossValidRes";
    private static final String SUGGEST = "0";
    private static final String FORBID = "1";

    /**
     * Key of the notification level in an hpfs entry. Only the pairs SUGGEST+WARNING and
     * FORBID+ERROR produce a message; SUGGEST+ERROR and FORBID+WARNING are only logged.
     */
    private static final String CROSSVALIDNOTI = "crossValidNoti";
    private static final String WARNING = "2";
    private static final String ERROR = "3";

    /**
     * Resolves the bill employee's primary assignments and returns the card of the first one. It
     * returns an empty map when the employee has no primary assignment or no card came back. When
     * exactly one assignment is found, the card also carries superiorinfo and chargeinfo from the
     * single-id path of getCardFieldsByAssignment.
     */
    @Override
    public Map<String, Object> getCardFields(DynamicObject bbEmTid) {
        List<Long> bbEmTids = Collections.singletonList(bbEmTid.getLong("id"));
        DynamicObject[] assignments = HRPIAssignmentRepository.queryPriAssignmentByEmpId("id", bbEmTids);
        if (ObjectUtils.isEmpty(assignments) || assignments.length == 0) {
            return Collections.emptyMap();
        }
        Map<Long, Map<String, Object>> cardFieldsByAssignment = this.getCardFields(assignments);
        if (ObjectUtils.isEmpty(cardFieldsByAssignment)) {
            return Collections.emptyMap();
        }
        // Only the first assignment's card is returned, even if the lookup found several.
        return cardFieldsByAssignment.get(assignments[0].getLong("id"));
    }

    /**
     * Converts assignment objects to ids and delegates. Any number is accepted, but superior and
     * charge enrichment happens only when exactly one id is passed.
     */
    @Override
    public Map<Long, Map<String, Object>> getCardFields(DynamicObject[] assignments) {
        if (ObjectUtils.isEmpty(assignments)) {
            return Collections.emptyMap();
        }
        return getCardFieldsByAssignment(Arrays.stream(assignments).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
    }

    /***
     * 获取卡片信息，单个任职时附带直接上级信息以及组织负责人信息。
     * @param assignmentIds
     * @return
     */
    @Override
    public Map<Long, Map<String, Object>> getCardFieldsByAssignment(Collection<Long> assignmentIds) {
        // 每批最多查询500条，分批查询。
        Map<Long, Map<String, Object>> cardFields = new HashMap<>(assignmentIds.size());
        // A list copy is needed so subList can slice the incoming collection by index.
        List<Long> assignmentIdList = new ArrayList<>(assignmentIds);

        // Batches of 500 ids per remote call. Example: 1201 ids give slices 0–499, 500–999 and
        // 1000–1200; Math.min keeps the last slice within bounds.
        for (int i = 0; i < assignmentIdList.size(); i += 500) {
            // The slice is copied into a new ArrayList so the remote call receives an independent
            // list rather than a view backed by assignmentIdList.
            List<Long> subList = new ArrayList<>(assignmentIdList.subList(i, Math.min(i + 500, assignmentIdList.size())));
            Map<Long, Map<String, Object>> subCardFields = IAssignmentApplicationService.getInstance().queryCardFields(subList);
            // Batches are merged into one map keyed by assignment id; an id repeated in the input
            // is queried twice and the later card replaces the earlier.
            cardFields.putAll(subCardFields);
        }

        // The test uses the size of the input, not of the result, so a single id that yields no
        // card still runs the enrichment over an empty map.
        if (assignmentIds.size() == 1) {
            // 如果只查询一个任职，则补充其直接上级及组织负责人信息。
            processSuperAndChargeInfo(cardFields);
        }

        return cardFields;
    }


    /**
     * Adds "superiorinfo" and "chargeinfo" lists to each card in place, using each card's
     * "empposorgrel_id" and "adminorg_id". Both remote queries use the current time as the
     * reference date. When a query returns nothing, the corresponding key is left unset rather
     * than set to an empty list.
     */
    private static void processSuperAndChargeInfo(Map<Long, Map<String, Object>> cardFields) {
        List<Long> orgIdList = cardFields.values().stream().map(card -> (Long) card.get("adminorg_id")).collect(Collectors.toList());
        List<Long> empPosRelList = cardFields.values().stream().map(card -> (Long) card.get("empposorgrel_id")).collect(Collectors.toList());

        Map<Long, List<Map<String, Object>>> superiorInfosMap = IEmpSupRelDomainService.getInstance().queryDirectSuperiorByEmpPosOrgRelId(empPosRelList, new Date());
        List<Map<String, Object>> chargeList = IEmpSupRelApplicationService.getInstance().queryMainChargeInfoByOrg(orgIdList, new Date());

        if (!ObjectUtils.isEmpty(superiorInfosMap)) {
            // Each raw superior row is renamed into the keys the card expects: employee id, name,
            // number and head picture, plus the superior's own position-relation id as
            // "empposrel".
            cardFields.forEach((key, card) -> {
                Long empPosRelId = (Long) card.get("empposorgrel_id");
                // A card whose relation id has no superiors gets an empty list rather than no key.
                List<Map<String, Object>> superiorList = superiorInfosMap.getOrDefault(empPosRelId, new ArrayList<>());
                List<Map<String, Object>> convertSuperiorList = new ArrayList<>(superiorList.size());
                for (Map<String, Object> superData : superiorList) {
                    Map<String, Object> superInfo = new HashMap<>(16);
                    superInfo.put("id", superData.get("employee.id"));
                    superInfo.put("empposrel", superData.get("empposorgrel.id"));
                    superInfo.put("name", superData.get("employee.name"));
                    superInfo.put("number", superData.get("employee.number"));
                    superInfo.put("headsculpture", superData.get("employee.headsculpture"));
                    if (empPosRelId != null) {
                        convertSuperiorList.add(superInfo);
                    }
                }

                card.put("superiorinfo", convertSuperiorList);
            });
        }
        if (!ObjectUtils.isEmpty(chargeList)) {
            // Organisation heads are grouped by "adminorg" so each card picks only the heads of
            // its own organisation; entries without an "empposrel" value are dropped.
            Map<Long, List<Map<String, Object>>> chargeMap = chargeList.stream().collect(Collectors.groupingBy(temp -> (Long) temp.get("adminorg")));
            cardFields.forEach((key, card) -> {
                Long orgId = (Long) card.get("adminorg_id");
                List<Map<String, Object>> chargeInfoList = chargeMap.getOrDefault(orgId, new ArrayList<>())
                        .stream()
                        .filter(temp -> ObjectUtils.isNotEmpty(temp.get("empposrel")))
                        .collect(Collectors.toList());
                card.put("chargeinfo", chargeInfoList);
            });
        }
    }


    /**
     * Builds one flat map per trial-period record of the given employees and adds the current
     * regularisation status from the process repository. The output order follows the trial-period
     * query. No trial period gives an empty list (the lookup is called with isThrowError false).
     */
    @Override
    public List<Map<String, Object>> batchBuildRegInfo(List<Long> employeeIds) {
        if (HRCollUtil.isEmpty(employeeIds)) {
            return Collections.emptyList();
        }

        DynamicObject[] dys = this.queryTrialPeriodByEmployeeId(employeeIds, false);
        if (dys == null || dys.length == 0) {
            return Collections.emptyList();
        }
        Map<Long, DynamicObject> regProcessMap = RegProcessRepository.getInstance().queryByEmployeeIds(employeeIds, null);
        List<Map<String, Object>> results = new ArrayList<>(10);
        for (DynamicObject dy : dys) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("id", dy.get("id"));
            map.put("trialstartdate", dy.get("trialstartdate"));
            map.put("probation", dy.get("probation"));
            map.put("probationunit", dy.get("probationunit"));
            // The trial period's "preenddate" is exposed under the "preactualdate" key.
            map.put("preactualdate", dy.get("preenddate"));

            // The employee id is put under both "employee" and "employee.id", so consumers reading
            // either key find it.
            map.put("employee", dy.get("employee.id"));
            map.put("employee.id", dy.get("employee.id"));

            DynamicObject dynamicObject = regProcessMap.get(dy.getLong("employee.id"));
            // Employees with no process record, or with an empty status, fall back to status
            // WAIT_REG.
            Object regStatus = (dynamicObject == null) ? "" : dynamicObject.get("regstatus");
            map.put("regstatus", HRObjectUtils.isEmpty(regStatus) ? RegBusinessStatusEnum.WAIT_REG.getCode() : String.valueOf(regStatus));
            results.add(map);
        }
        return results;
    }

    /**
     * Asks hpfs for the change rules of the given action ids and keeps, per action id, the
     * "laborrelstatus" objects each rule lists. A failed call returns the empty map. Action ids
     * with no rule data or no labour-relation status are absent from the result. The response's
     * "data" is read as a map keyed by Long action id, so lookups use the same Long values as the
     * input list.
     */
    @Override
    public Map<Long, List<DynamicObject>> queryLaborrelstatusStatusByNewAffactions(List<Long> actionIdList) {
        LOGGER.info("getNewChgRuleByActionIds actionIdList: {}", actionIdList);

        Map<Long, List<DynamicObject>> laborrelstatusMap = new HashMap<>();
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSNewChgService", "getNewChgRuleByActionIds", new Object[]{actionIdList});
        LOGGER.info("getNewChgRuleByActionIds result: {}", result);
        if(!(Boolean) result.get("success")){
            return laborrelstatusMap;
        }

        Map<Long, Map<String, DynamicObjectCollection>> data = (Map<Long, Map<String, DynamicObjectCollection>>) result.get("data");
        actionIdList.forEach(affactionId -> {
            Map<String, DynamicObjectCollection> dataMap = data.get(affactionId);
            if (HRMapUtils.isEmpty(dataMap)) {
                return;
            }

            DynamicObjectCollection laborrelstatusDys = dataMap.get("laborrelstatus");
            if (CollectionUtils.isEmpty(laborrelstatusDys)) {
                return;
            }

            // Copies the collection into a plain list; the emptiness check was already done above,
            // so every action reaching here gets an entry.
            List<DynamicObject> laborrelstatusDyList = laborrelstatusDys.stream().collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(laborrelstatusDyList)) {
                laborrelstatusMap.put(affactionId, laborrelstatusDyList);
            }
        });
        return laborrelstatusMap;
    }

    /**
     * Builds one request from the bill (action, effect time, employee, assignment, bill number)
     * and sends it to hpfs crossValidate; the returned conflicts become messages in errorMap. A
     * failed call is logged and yields false without adding messages. getBusinessEffectTime inside
     * buildRequestParams throws when the bill has neither date.
     */
    @Override
    public boolean doPersonCrossValidate(DynamicObject billObj, Map<String, List<String>> errorMap, Boolean tipsWithBillNo) {
        Map<String, Object> argParamsIn = this.buildRequestParams(billObj);
        Map<String, Object> perChgResult = (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService", "crossValidate", new Object[]{argParamsIn});
        AtomicBoolean flag = new AtomicBoolean(false);
        if (!(Boolean) perChgResult.get("success")) {
            LOGGER.error("hpfs execute failed : " + perChgResult.get("errorMsg"));
            return flag.get();
        }
        List<Map<String, Object>> data = (List<Map<String, Object>>) perChgResult.get("data");

        return executeDataMap(errorMap, billObj, tipsWithBillNo, flag, data);
    }

    /**
     * Applies the same message handling as doPersonCrossValidate to result entries the caller
     * already holds, so no remote call is made here.
     */
    @Override
    public boolean doPersonCrossValidateForBatch(DynamicObject billObj, Map<String, List<String>> errorMap, List<Map<String, Object>> maps, Boolean tipsWithBillNo) {
        return executeDataMap(errorMap, billObj, tipsWithBillNo, new AtomicBoolean(false), maps);
    }


    /**
     * @description : 跨业务校验方法
     * @param: regBill
     * @return: boolean
     */
    @Override
    public boolean isExistQuiting(DynamicObject regBill) {
        // The request always carries the new regularisation action id from AffactionConstants, not
        // the bill's own action field.
        Map<String, Object> params = new HashMap<>();
        regBill.getString("bb_em_tid.id");
        params.put("actionId", String.valueOf(AffactionConstants.REG_AFFACTION_NEW));
        params.put("assignmentId", regBill.getString("bb_a_tid.id"));
        params.put("billNo", regBill.getString("billno"));
        params.put("employeeId", regBill.getString("bb_em_tid.id"));

        //新增转正跨业务校验，是否有正在办理的离职操作
        //有试用期信息时，传试用期预计结束日期作为生效时间；否则传当前时间
        long empId = regBill.getLong("bb_em_tid.id");
        // The trial-period lookup gives an empty map when the employee has none.
        Map<Long, DynamicObject> trialPeriodByEmpId = getTrialPeriodByEmpId(Collections.singletonList(regBill.getLong("bb_em_tid.id")));
        DynamicObject trialPeriod = trialPeriodByEmpId.get(empId);
        if (trialPeriod != null) {
            Date effectDate = (Date) trialPeriod.get("preenddate");
            // Effect time is the expected trial end, in epoch milliseconds.
            params.put("effectTime", effectDate.getTime());
        } else {
            params.put("effectTime", new Date());
        }
        Map<String, Object> perChgResult = (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService", "crossValidate", new Object[]{params});
        List<Map<String, Object>> data = (List<Map<String, Object>>) perChgResult.get("data");
        // True only when some entry has action id QUIT_BUSINESS or QUIT_BUSINESS_NEW and result
        // "1". Example: entries {1020, "0"} and {201020, "0"} give false, while {1020, "1"} gives true.
        if (CollectionUtils.isNotEmpty(data)) {
            List<Map<String, Object>> filterData = data.stream().filter(item -> {
                String actionId = (String) item.get("actionId");
                String result = (String) item.get("crossValidRes");
                return ((StringUtils.equals(actionId, PersonAboutServiceImpl.QUIT_BUSINESS) || StringUtils.equals(actionId, PersonAboutServiceImpl.QUIT_BUSINESS_NEW)) && StringUtils.equals("1", result)) ? true : false;
            }).collect(Collectors.toList());
            return CollectionUtils.isNotEmpty(filterData) ? true : false;
        }
        return false;
    }

    /**
     * Runs the quit and deletion checks first and returns true as soon as one fails; only then
     * loads the trial period and validates it. At most the first failing group's message is added.
     */
    @Override
    public boolean doValidatePersonQuitAlready(DynamicObject billObj, Map<String, List<String>> errorMap) {
        long empId = billObj.getLong("bb_em_tid.id");
        boolean validateQuit = this.validateQuit(billObj, errorMap);
        if (validateQuit) {
            return true;
        }
        Map<Long, DynamicObject> trialPeriodMap = IPersonAboutService.getInstance().getTrialPeriodByEmpId(Collections.singletonList(empId));
        return this.validateTrial(billObj, errorMap, trialPeriodMap.get(empId));
    }

    /**
     * Loads the current employment-relation rows for the employees, keyed by employee id; when an
     * employee has several current rows, the first returned wins. Empty input gives an empty map,
     * but input that finds no rows throws a KDBizException, so a real query never yields an empty
     * map.
     */
    @Override
    public Map<Long, DynamicObject> getEmpEntRelByEmpId(List<Long> empIds) {
        if (CollectionUtils.isEmpty(empIds)) {
            return Collections.emptyMap();
        }
        QFilter filter = new QFilter("employee", "in", empIds);
        QFilter isCurrFilter = new QFilter("iscurrentdata", "=", "1");
        DynamicObject[] dys = RepositoryUtils.queryDynamicObjects("hrpi_empentrel", "employee,startdate,enddate,entrydate,laborrelstatus,ishired", new QFilter[]{filter, isCurrFilter});
        Map<Long, DynamicObject> empIdsWithLabStatus = Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getDynamicObject("employee").getLong("id"), Function.identity(), (v1, v2) -> v1));
        if (ObjectUtils.isEmpty(empIdsWithLabStatus)) {
            throw new KDBizException(ResManager.loadKDString("获取人员数据失败，请联系管理员。", "PersonAboutServiceImpl_6", "hr-hdm-business", new Object[0]));
        }
        return empIdsWithLabStatus;
    }

    /**
     * Trial period per employee id, keyed through the record's "employee" reference, with the
     * first record kept on duplicates. Exceptions from the underlying query propagate to the
     * caller.
     */
    @Override
    public Map<Long, DynamicObject> getTrialPeriodByEmpId(Collection<Long> empIds) {
        DynamicObject[] dys = this.queryTrialPeriodByEmployeeId(empIds, false);
        if (HRArrayUtils.isEmpty(dys)) {
            return Maps.newHashMap();
        }
        return Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getDynamicObject("employee").getLong("id"), Function.identity(), (v1, v2) -> v1));
    }

    /**
     * Same as the DynamicObject overload but takes a raw employee id. Assignments go straight to
     * the array overload, which returns an empty map when there are none, so an employee without a
     * primary assignment gets an empty map.
     */
    @Override
    public Map<String, Object> getCardFields(Long employeeId) {
        List<Long> bbEmTids = Collections.singletonList(employeeId);
        DynamicObject[] assignments = HRPIAssignmentRepository.queryPriAssignmentByEmpId("id", bbEmTids);
        Map<Long, Map<String, Object>> cardFieldsByAssignment = this.getCardFields(assignments);
        if (cardFieldsByAssignment == null || cardFieldsByAssignment.size() == 0) {
            return Collections.emptyMap();
        }
        return cardFieldsByAssignment.get(assignments[0].getLong("id"));
    }

    /**
     * Cards for many employees' primary assignments; with more than one assignment, no superior or
     * charge data is added. The list follows the iteration order of the result map, not the input
     * order, and drops the assignment-id keys.
     */
    @Override
    public List<Map<String, Object>> getCardFields(List<Long> employeeIds) {
        if (CollectionUtils.isEmpty(employeeIds)) {
            return new ArrayList<>(0);
        }
        DynamicObject[] assignments = HRPIAssignmentRepository.queryPriAssignmentByEmpId("id", employeeIds);
        Map<Long, Map<String, Object>> cardFieldsByAssignment = this.getCardFields(assignments);
        if (cardFieldsByAssignment == null || cardFieldsByAssignment.size() == 0) {
            return new ArrayList<>(0);
        }
        List<Map<String, Object>> cardFieldList = Lists.newArrayListWithExpectedSize(10);
        for (Map<String, Object> cardFieldMap : cardFieldsByAssignment.values()) {
            cardFieldList.add(cardFieldMap);
        }
        return cardFieldList;
    }

    /**
     * 根据工号获取相关人员信息
     *
     * @param employeeNumbers
     * @return
     */
    @Override
    public List<Map<String, Object>> getCardFieldsByNumber(List<String> employeeNumbers) {
        // Only current versions of employee records whose empnumber is in the list; numbers that
        // match nothing are silently dropped.
        DynamicObject[] employees = RepositoryUtils.queryDynamicObjects("hrpi_employee", "id"
                , new QFilter[]{new QFilter("empnumber", "in", employeeNumbers).and("iscurrentversion", "=", "1")});
        List<Long> employeeIds = Arrays.stream(employees).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        return this.getCardFields(employeeIds);
    }

    /**
     * Precondition: errorMap must already hold a list under the error code, because messages are
     * appended to it directly. Returns true with a message when the current employment relation
     * shows the person is no longer hired, or when the employee record is marked deleted.
     */
    @Override
    public boolean validateQuit(DynamicObject billObj, Map<String, List<String>> errorMap) {
        List<String> errorMsgList = errorMap.get(RegBillServiceEnum.ERROR.getCode());
        long empId = billObj.getLong("bb_em_tid.id");
        Map<Long, DynamicObject> labStatusByEmpId = IPersonAboutService.getInstance().getEmpEntRelByEmpId(Collections.singletonList(empId));
        // isQuit treats a missing relation as not quit, but getEmpEntRelByEmpId throws before that
        // point when no current relation exists.
        if (this.isQuit(labStatusByEmpId.get(empId))) {
            errorMsgList.add(ResManager.loadKDString("员工已离职导致无法继续发起转正申请。", "PersonAboutServiceImpl_7", "hr-hdm-business", new Object[0]));
            errorMap.put(RegBillServiceEnum.ERROR.getCode(), errorMsgList);
            return true;
        }
        // 是否存在标记删除的人员数据
        boolean exists = new HRBaseServiceHelper("hrpi_employee").isExists(new QFilter[]{new QFilter("id", "=", empId), new QFilter("isdeleted", "=", "1")});
        // A deleted employee record blocks the bill even when the employment relation still shows
        // the person as hired.
        if (exists) {
            errorMsgList.add(ResManager.loadKDString("操作失败，人员数据已被删除，可能是入职撤回导致，请检查数据。", "ComConstants_0", "hr-hpfs-formplugin", new Object[0]));
            errorMap.put(RegBillServiceEnum.ERROR.getCode(), errorMsgList);
            return true;
        }

        return false;
    }

    /**
     * Checks a trial period the caller already loaded: a null value gives the no-trial message,
     * otherwise the current labour-relation status must be a trial one. isTrialPeriod is evaluated
     * before the null check, so its lookups, and any exception they raise, run even when the trial
     * period is missing. The errorMap precondition is the same as in validateQuit.
     */
    @Override
    public boolean validateTrial(DynamicObject billObj, Map<String, List<String>> errorMap, DynamicObject trialPeriod) {
        List<String> errorMsgList = errorMap.get(RegBillServiceEnum.ERROR.getCode());
        long empId = billObj.getLong("bb_em_tid.id");
        boolean isTrial = IPersonAboutService.getInstance().isTrialPeriod(empId);
        if (trialPeriod == null) {
            String errorMsg = ResManager.loadKDString("该员工无试用期信息，无法发起转正申请。", "PersonAboutServiceImpl_9", "hr-hdm-business", new Object[0]);
            // Bills of type RegBillTypeEnum.EMP get the wording without the leading subject; other
            // types name the employee as subject.
            if (RegBillTypeEnum.EMP.getStatus().equals(billObj.getString("regbilltype"))) {
                errorMsg = ResManager.loadKDString("无试用期信息，无法发起转正申请。", "PersonAboutServiceImpl_10", "hr-hdm-business", new Object[0]);
            }
            errorMsgList.add(errorMsg);
            errorMap.put(RegBillServiceEnum.ERROR.getCode(), errorMsgList);
            return true;
        }

        if (!isTrial) {
            String errorMsg = ResManager.loadKDString("该员工已不属于试用员工，无法发起转正申请。", "PersonAboutServiceImpl_12", "hr-hdm-business", new Object[0]);
            if (RegBillTypeEnum.EMP.getStatus().equals(billObj.getString("regbilltype"))) {
                errorMsg = ResManager.loadKDString("已不属于试用员工，无法发起转正申请。", "PersonAboutServiceImpl_16", "hr-hdm-business", new Object[0]);
            }
            errorMsgList.add(errorMsg);
            errorMap.put(RegBillServiceEnum.ERROR.getCode(), errorMsgList);
            return true;
        }
        return false;
    }

    /**
     * Same checks as the three-argument overload, but this one loads the trial periods itself,
     * through queryTrialPeriodByEmployeeId.
     */
    @Override
    public boolean validateTrial(DynamicObject billObj, Map<String, List<String>> errorMap) {
        List<String> errorMsgList = errorMap.get(RegBillServiceEnum.ERROR.getCode());
        long empId = billObj.getLong("bb_em_tid.id");
        boolean isTrial = IPersonAboutService.getInstance().isTrialPeriod(empId);
        DynamicObject[] trialPeriods = IPersonAboutService.getInstance().queryTrialPeriodByEmployeeId(Collections.singletonList(empId), false);
        if (trialPeriods == null || trialPeriods.length == 0) {
            String errorMsg = ResManager.loadKDString("该员工无试用期信息，无法发起转正申请。", "PersonAboutServiceImpl_9", "hr-hdm-business", new Object[0]);
            if (RegBillTypeEnum.EMP.getStatus().equals(billObj.getString("regbilltype"))) {
                errorMsg = ResManager.loadKDString("无试用期信息，无法发起转正申请。", "PersonAboutServiceImpl_10", "hr-hdm-business", new Object[0]);
            }
            errorMsgList.add(errorMsg);
            errorMap.put(RegBillServiceEnum.ERROR.getCode(), errorMsgList);
            return true;
        }

        if (!isTrial) {
            String errorMsg = ResManager.loadKDString("该员工已不属于试用员工，无法发起转正申请。", "PersonAboutServiceImpl_12", "hr-hdm-business", new Object[0]);
            if (RegBillTypeEnum.EMP.getStatus().equals(billObj.getString("regbilltype"))) {
                errorMsg = ResManager.loadKDString("已不属于试用员工，无法发起转正申请。", "PersonAboutServiceImpl_16", "hr-hdm-business", new Object[0]);
            }
            errorMsgList.add(errorMsg);
            errorMap.put(RegBillServiceEnum.ERROR.getCode(), errorMsgList);
            return true;
        }
        return false;
    }

    /**
     * A null relation counts as not quit; otherwise quit means "ishired" is false.
     */
    @Override
    public boolean isQuit(DynamicObject empentrel) {
        if (empentrel == null) {
            return false;
        }
        return !empentrel.getBoolean("ishired");
    }

    /**
     * Delegates to the batch version. An employee with no entry, or whose status id had no row in
     * hbss_laborrelstatus and so maps to null, reads as false.
     */
    @Override
    public boolean isTrialPeriod(Long employeeId) {
        Map<Long, Boolean> isTrialByEmpId = this.isTrialPeriod(Collections.singletonList(employeeId));
        Boolean isTrial = isTrialByEmpId.get(employeeId);
        if (isTrial == null) {
            return false;
        }
        return isTrialByEmpId.get(employeeId);
    }

    /**
     * Maps each employee's current labour-relation status to that status's istrial flag, querying
     * all distinct status ids at once. Example: employees 1 and 2 with statuses 10 and 20, where
     * only 10 is a trial status, give {1: true, 2: false}. Employees without a current relation
     * are absent from the map.
     */
    @Override
    public Map<Long, Boolean> isTrialPeriod(List<Long> employeeIds) {
        Map<Long, Boolean> isTrialByEmpId = new HashMap<>(employeeIds.size());
        Map<Long, DynamicObject> empEntRelByEmpId = IPersonAboutService.getInstance().getEmpEntRelByEmpId(employeeIds);
        Set<Long> laborRelStatusIds = empEntRelByEmpId.values().stream().map(empEntRel -> empEntRel.getLong("laborrelstatus.id")).collect(Collectors.toSet());
        DynamicObject[] laborRelStatusDys = RepositoryUtils.queryByIds("hbss_laborrelstatus", "id,istrial", laborRelStatusIds);
        Map<Long, Boolean> isTrialByLaborRelStatusId = Arrays.stream(laborRelStatusDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getBoolean("istrial")));
        for (Long employeeId : employeeIds) {
            DynamicObject empEntRel = empEntRelByEmpId.get(employeeId);
            if (empEntRel == null) {
                // 无雇佣关系数据时跳过，不报错
                continue;
            }
            // The value is null when the status id was not returned by the status query.
            isTrialByEmpId.put(employeeId, isTrialByLaborRelStatusId.get(empEntRel.getLong("laborrelstatus.id")));
        }
        return isTrialByEmpId;
    }

    /**
     * Ids of every labour-relation status flagged istrial, with no other filter.
     */
    @Override
    public List<Long> getTrialLaborRelStatusIds() {
        QFilter isTrialFilter = new QFilter("istrial", "=", "1");
        DynamicObject[] dys = RepositoryUtils.queryDynamicObjects("hbss_laborrelstatus", "id,istrial", new QFilter[]{isTrialFilter});
        return Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /***
     * 跨业务校验批量接口
     * @param dynamicObjects
     * @return
     */
    @Override
    public Map<String, Object> doPersonCrossValidateBatch(List<DynamicObject> dynamicObjects) {
        LOGGER.info("==doPersonCrossValidateBatch start===");
        long startTime = System.currentTimeMillis();
        List<Map<String, Object>> params = this.buildRequestParams(dynamicObjects);
        LOGGER.info("PersonAboutServiceImpl.doPersonCrossValidateBatch build params,cost {}", System.currentTimeMillis() - startTime);
        LOGGER.info("==doPersonCrossValidateBatch start===");
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService", "crossValidateBatch", new Object[]{params});
    }


    /**
     * Routes each result entry by actionId to the quit or the general message builder. Messages
     * from all entries accumulate in errorMap, and flag stays true once any entry blocks, so the
     * returned value is true if any entry blocked. Null data yields false.
     */
    private boolean executeDataMap(Map<String, List<String>> errorMap, DynamicObject billObj, Boolean tipsWithBillNo, AtomicBoolean flag, List<Map<String, Object>> data) {
        CollectionUtils.emptyIfNull(data).forEach(validateResult -> {
            String actionId = (String) validateResult.get("actionId");
            switch (actionId) {
                case QUIT_BUSINESS:
                case QUIT_BUSINESS_NEW:
                    flag.set(dealQuitCrossValidate(errorMap, validateResult, billObj, tipsWithBillNo) || flag.get());
                    break;
                default:
                    flag.set(dealWithOtherCrossValidate(errorMap, validateResult, billObj, tipsWithBillNo) || flag.get());
                    break;
            }
        });
        return flag.get();
    }

    /**
     * @param returnMap
     * @param validateResult
     * @param billObj
     * @param tipsWithBillNo
     * @return : 是否为错误
     * @description : 组装各种返回Msg, 并返回一个标识，这个标识区分错误与警告
     */

    private boolean dealWithOtherCrossValidate(Map<String, List<String>> returnMap, Map<String, Object> validateResult, DynamicObject billObj, Boolean tipsWithBillNo) {

        // The other business's bill number and action name come from the hpfs entry.
        String billNo = (String) validateResult.get(BILLNO);
        String actionName = (String) validateResult.get(ACTIONNAME);

        String forbidMsg;
        String suggestMsg;
        // With tipsWithBillNo, both messages are prefixed with this bill's number from getBillno.
        // forbidMsg is the blocking message, used for FORBID+ERROR, and suggestMsg is the prompt, used
        // for SUGGEST+WARNING; createCommonMsg takes them in that prompt-then-block order.
        if (tipsWithBillNo) {
            //本单据编号
            //姓名
            //变动名称
            //对方单据编号
            forbidMsg = String.format(ResManager.loadKDString("%1$s：检测到“%2$s”已有进行中的“%3$s”，单据编号为“%4$s”，不可发起转正。", "PersonAboutServiceImpl_0", "hr-hdm-business", new Object[0]), this.getBillno(billObj), billObj.getString("bb_em_tid.name"), actionName, billNo);
            suggestMsg = String.format(ResManager.loadKDString("%1$s：检测到“%2$s”已有进行中的“%3$s”，单据编号为“%4$s”，是否继续发起转正？", "PersonAboutServiceImpl_13", "hr-hdm-business", new Object[0]), this.getBillno(billObj), billObj.getString("bb_em_tid.name"), actionName, billNo);
        } else {
            //姓名
            //变动名称
            //对方单据编号
            forbidMsg = String.format(ResManager.loadKDString("检测到“%1$s”已有进行中的“%2$s”，单据编号为“%3$s”，不可发起转正。", "PersonAboutServiceImpl_1", "hr-hdm-business", new Object[0]), billObj.getString("bb_em_tid.name"), actionName, billNo);
            suggestMsg = String.format(ResManager.loadKDString("检测到“%1$s”已有进行中的“%2$s”，单据编号为“%3$s”，是否继续发起转正？", "PersonAboutServiceImpl_14", "hr-hdm-business", new Object[0]), billObj.getString("bb_em_tid.name"), actionName, billNo);
        }
        return createCommonMsg(returnMap, validateResult, suggestMsg, forbidMsg);
    }


    /**
     * 错误信息组装
     *
     * @param returnMap      : 返回的解析之后的 Map
     * @param validateResult : hpfs 解析前的map
     * @param billObj        ：当前传入的单据对象
     * @param tipsWithBillNo
     * @return
     */
    private boolean dealQuitCrossValidate(Map<String, List<String>> returnMap, Map<String, Object> validateResult, DynamicObject billObj, Boolean tipsWithBillNo) {
        // Same pairing as in dealWithOtherCrossValidate. Here the blocking text speaks of a quit
        // inside the trial period and the prompt of one outside it.
        String billNoOfQuit = (String) validateResult.get(BILLNO);
        String forbidMsg;
        String suggestMsg;
        if (tipsWithBillNo) {
            //本单据编号
            //人员
            //离职单单号
            forbidMsg = String.format(ResManager.loadKDString("%1$s：检测到“%2$s”在试用期内已发生离职事务，单据编号为“%3$s”，不可发起转正。", "PersonAboutServiceImpl_2", "hr-hdm-business", new Object[0]), this.getBillno(billObj), billObj.getString("bb_em_tid.name"), billNoOfQuit);
            suggestMsg = String.format(ResManager.loadKDString("%1$s：检测到“%2$s”在试用期间外已发生离职事务，单据编号为“%3$s”，是否继续发起转正？", "PersonAboutServiceImpl_3", "hr-hdm-business", new Object[0]), this.getBillno(billObj), billObj.getString("bb_em_tid.name"), billNoOfQuit);
        } else {
            //人员
            //离职单单号
            forbidMsg = String.format(ResManager.loadKDString("检测到“%1$s”在试用期内已发生离职事务，单据编号为“%2$s”，不可发起转正。", "PersonAboutServiceImpl_4", "hr-hdm-business", new Object[0]), billObj.getString("bb_em_tid.name"), billNoOfQuit);
            suggestMsg = String.format(ResManager.loadKDString("检测到“%1$s”在试用期间外已发生离职事务，单据编号为“%2$s”，是否继续发起转正？", "PersonAboutServiceImpl_5", "hr-hdm-business", new Object[0]), billObj.getString("bb_em_tid.name"), billNoOfQuit);
        }
        return createCommonMsg(returnMap, validateResult, suggestMsg, forbidMsg);
    }


    /**
     * Turns one hpfs entry into at most one message. Example: result "1" with level "3" adds forbidMsg
     * to errors and returns true; "0" with "2" adds suggestMsg to warnings and returns false; "0" with
     * "3" is only logged. If either code is missing, the problem is logged, nothing is added and
     * false is returned. The warning and error lists must already exist in returnMap.
     */
    private boolean createCommonMsg(Map<String, List<String>> returnMap, Map<String, Object> validateResult, String suggestMsg, String forbidMsg) {
        boolean flag = false;
        String crossValidateRes = (String) validateResult.get(CROSSVALIDRES);
        String crossValidNot = (String) validateResult.get(CROSSVALIDNOTI);
        if (StringUtils.isEmpty(crossValidateRes) || StringUtils.isEmpty(crossValidNot)) {
            LOGGER.error("kd.hr.hdm.business.domain.reg.service.impl.bill.PersonAboutServiceImpl.createCommonMsg hpfs return the wrong msg : crossValidateRes || crossValidNot is empty ");
            return flag;
        }
        List<String> warningMsgList = returnMap.get(RegBillServiceEnum.WARNING.getCode());
        List<String> errorMsgList = returnMap.get(RegBillServiceEnum.ERROR.getCode());
        if (SUGGEST.equals(crossValidateRes)) {
            if (WARNING.equals(crossValidNot)) {
                warningMsgList.add(suggestMsg);
            } else if (ERROR.equals(crossValidNot)) {
                LOGGER.error("invalidate code of hpfs , kd.hr.hdm.business.domain.reg.service.impl.bill.PersonAboutServiceImpl.executeReturnMap");
            }
        } else if (FORBID.equals(crossValidateRes)) {
            if (WARNING.equals(crossValidNot)) {
                LOGGER.error("invalidate code of hpfs , kd.hr.hdm.business.domain.reg.service.impl.bill.PersonAboutServiceImpl.executeReturnMap");
            } else if (ERROR.equals(crossValidNot)) {
                errorMsgList.add(forbidMsg);
                flag = true;
            }
        }
        returnMap.put(RegBillServiceEnum.WARNING.getCode(), warningMsgList);
        returnMap.put(RegBillServiceEnum.ERROR.getCode(), errorMsgList);
        return flag;
    }

    /**
     * The bill can be a header or an entry row. billno is sent when its type has that property,
     * otherwise ebillno; if neither exists, the request has no billNo key.
     */
    private Map<String, Object> buildRequestParams(DynamicObject billObj) {
        Map<String, Object> params = new HashMap<>();
        params.put("actionId", billObj.getString("affaction.id"));
        params.put("effectTime", this.getBusinessEffectTime(billObj));
        params.put("employeeId", billObj.getString("bb_em_tid.id"));
        params.put("assignmentId", billObj.getString("bb_a_tid.id"));
        if (billObj.getDataEntityType().getProperties().containsKey("billno")) {
            params.put("billNo", billObj.getString("billno"));
        } else if (billObj.getDataEntityType().getProperties().containsKey("ebillno")) {
            params.put("billNo", billObj.getString("ebillno"));
        }
        return params;
    }

    /**
     * 组装参数
     */
    private List<Map<String, Object>> buildRequestParams(List<DynamicObject> dynamicObjects) {
        // One request per object, in order; a bill missing both dates throws and aborts the whole
        // batch before any remote call.
        return dynamicObjects.stream().map(this::buildRequestParams).collect(Collectors.toList());
    }

    /**
     * The effective date takes precedence over the expected date. Example: b_effectivedate null
     * and preactualdate set returns preactualdate in milliseconds; both null throws a
     * KDBizException. A null bill returns 0.
     */
    private long getBusinessEffectTime(DynamicObject billObj) {
        if (ObjectUtils.isEmpty(billObj)) {
            return 0;
        } else {
            if (billObj.getDate("b_effectivedate") == null) {
                if (billObj.getDate("preactualdate") == null) {
                    throw new KDBizException(ResManager.loadKDString("该员工试用期信息为空，请前往“人员信息>人员列表”维护试用期信息。", "PersonAboutServiceImpl_15", "hr-hdm-business", new Object[0]));
                }
                return billObj.getDate("preactualdate").getTime();
            } else {
                return billObj.getDate("b_effectivedate").getTime();
            }
        }
    }

    /**
     * Objects whose type name is "entryentity" carry the number in ebillno; all others use billno.
     */
    private String getBillno(DynamicObject regbill) {
        String thisBillNo;
        if ("entryentity".equals(regbill.getDynamicObjectType().toString())) {
            thisBillNo = regbill.getString("ebillno");
        } else {
            thisBillNo = regbill.getString("billno");
        }
        return thisBillNo;
    }


    /**
     * 给定员工id查询到试用期数据
     *
     * @param employeeIds
     * @return
     */
    @Override
    public DynamicObject[] queryTrialPeriodByEmployeeId(Collection<Long> employeeIds, boolean isThrowError) {
        HRBaseServiceHelper employeeServiceHelper = new HRBaseServiceHelper("hrpi_employee");
        employeeServiceHelper.isExists(new QFilter[]{new QFilter("id", "in", employeeIds), new QFilter("isdeleted", "=", "1")});
        // Reads each employee's "assignment" field and resolves trial periods through those
        // assignment ids; when nothing matches it throws if isThrowError is set, else returns empty.
        DynamicObject[] dys = new HRBaseServiceHelper("hrpi_employee").queryOriginalArray("assignment", new QFilter[]{new QFilter("id", "in", employeeIds)});
        Set<Long> assignmentIds = Arrays.stream(dys).map(dy -> dy.getLong("assignment")).collect(Collectors.toSet());
        return queryTrialPeriodByAssignmentId(assignmentIds, isThrowError);
    }

    /**
     * 给定任职经历id查询主任职下到试用期数据
     *
     * @param assignmentIds
     * @return
     */
    @Override
    public DynamicObject[] queryTrialPeriodByAssignmentId(Collection<Long> assignmentIds) {
        return queryTrialPeriodByAssignmentId(assignmentIds, true);
    }

    private DynamicObject[] queryTrialPeriodByAssignmentId(Collection<Long> assignmentIds, boolean isThrowError) {
        // 查询任职经历部分，查询主任职部分
        HRBaseServiceHelper empposorgrelServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        // Only current, primary, non-deleted position relations count. Their employment stages
        // restrict the trial periods to the stage of the primary position.
        DynamicObject[] empposorgrels = empposorgrelServiceHelper.load("empstage", new QFilter("iscurrentdata", "=", "1").and("isprimary", "=", "1").and("assignment", "in", assignmentIds).and(new QFilter("isdeleted", "=", "0")).toArray());


        // 查询工作与关系经历
        List<Long> empstage = Arrays.stream(empposorgrels).map(e -> e.getDynamicObject("empstage").getLong("id")).collect(Collectors.toList());
        // A trial-period row must match both an assignment and one of those stages.
        QFilter assignmentIdFilter = new QFilter("assignment", "in", assignmentIds).and("empstage", "in", empstage);
        LOGGER.info("PersonAboutServiceImpl.queryTrialPeriodByEmployeeId：employeeIds{}", assignmentIds);
        DynamicObject[] dynamicObjects = RepositoryUtils.queryDynamicObjects("hrpi_trialperiod", null, new QFilter[]{assignmentIdFilter});
        // With isThrowError (always so for the public assignment lookup) an empty result throws a
        // KDBizException; otherwise the empty array is returned.
        if (isThrowError && (dynamicObjects == null || dynamicObjects.length == 0)) {
            throw new KDBizException(ResManager.loadKDString("该员工试用期信息为空，请前往“人员信息>人员列表”维护试用期信息。", "PersonAboutServiceImpl_15", "hr-hdm-business", new Object[0]));
        }
        return dynamicObjects;
    }

    @Override
    public void reviseVersionBatch(List<DynamicObject> dynamicObjects) {
        // Each object is wrapped in its own one-element collection under "hisDyns", so each
        // becomes a separate data entry in the request.
        List<Map<String, Object>> datas = new ArrayList<>();
        dynamicObjects.forEach(dy -> {
            Map<String, Object> personGenericDataEntityMap = new HashMap<>(16);
            DynamicObjectCollection hisDyns = new DynamicObjectCollection();
            hisDyns.add(dy);
            personGenericDataEntityMap.put("hisDyns", hisDyns);
            datas.add(personGenericDataEntityMap);
        });
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("data", datas);
        paramMap.put("caller", "hdm");
        //要求全部数据保存成功
        paramMap.put("mustAllSuccess", true);

        LOGGER.info("IHRPIPersonGenericService reviseVersionBatch param:{}", paramMap);

        // A failed save throws, so callers never go on as if the new versions were stored.
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonGenericService", "reviseVersionBatch",
                        new Object[]{paramMap});

        LOGGER.info("IHRPIPersonGenericService reviseVersionBatch result:{}", result);
        if (result == null || !Boolean.TRUE.equals(result.get("success"))) {
            throw new KDBizException("IHRPIPersonGenericService reviseVersionBatch failed: " + (result == null ? null : result.get("errorMsg")));
        }
    }

    /**
     * Like getCardFields(Long), but finds assignments with queryPriAssignmentIncludeDepartByEmpId;
     * it returns the first assignment's card, or an empty map when no card came back.
     */
    @Override
    public Map<String, Object> getCardFieldsIncludeDepart(Long employeeId) {
        List<Long> bbEmTids = Collections.singletonList(employeeId);
        DynamicObject[] assignments = HRPIAssignmentRepository.queryPriAssignmentIncludeDepartByEmpId("id", bbEmTids);
        Map<Long, Map<String, Object>> cardFieldsByAssignment = this.getCardFields(assignments);
        if (cardFieldsByAssignment == null || cardFieldsByAssignment.size() == 0) {
            return Collections.emptyMap();
        }
        return cardFieldsByAssignment.get(assignments[0].getLong("id"));
    }
}
