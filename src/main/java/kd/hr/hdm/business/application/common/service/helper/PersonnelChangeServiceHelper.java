/*
 * Static helpers for personnel changes. They check whether an employee has left through the hired
 * flag on the employment relation, resolve change actions through remote hpfs services, and map
 * actions to labor relation statuses and types. They also close batch part-time bills whose
 * entries have all ended. A remote call that reports success=false yields empty maps. Failures in
 * the labor relation lookups are logged and rethrown as KDException with systemError.
 */
package kd.hr.hdm.business.application.common.service.helper;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.sdk.hr.hdm.common.enums.parttime.PartTimeStatusEnum;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 人事异动ServiceHelper
 */
public class PersonnelChangeServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(PersonnelChangeServiceHelper.class);

    /**
     * 是否离职
     *
     * @param employeeId 员工ID
     * @return 是否离职
     */
    public static boolean isQuit(long employeeId) {
        // Only the id and ishired fields are loaded for the employee's relation record.
        DynamicObject empEntrelDy = HRPIEmployeeRepository.getEmpEntrelByEmpId("id ,ishired ", employeeId);
        // A missing relation record counts as not hired, so isQuit returns true; e.g. null →
        // ishired false → result true.
        boolean ishired = null == empEntrelDy ? Boolean.FALSE : empEntrelDy.getBoolean("ishired");
        return !ishired;
    }

    /**
     * 根据名称或编号获取异动动作
     *
     * @param sign   查询方式（名称或编号）
     * @param values 值
     * @return 异动动作，调用失败时为空Map
     */
    @SuppressWarnings("unchecked")
    public static Map<String, DynamicObject> getNewAffactionMap(String sign, Set<String> values) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("sign", sign);
        requestMap.put("values", values);

        // The returned map is read for a "success" flag and a "data" payload.
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hpfs",
                "IHPFSPersonChgService", "getChgActionByNumberOrName", new Object[]{requestMap});
        LOGGER.info("getNewAffactionmap result:{}", result);

        // On success the service's data map is handed back as is; otherwise a new empty, mutable
        // map is returned.
        if ((Boolean) result.get("success")) {
            return (Map<String, DynamicObject>) result.get("data");
        }

        return new HashMap<>();
    }

    /**
     * 获取异动动作id集
     * @param formId  异动动作的的业务来源表单标识
     */
    public static List<Long> getActionResByBillSource(String formId) {

        //获取支持人事异动动作id集
        List<Long>  actionIds = ChgActionUtils.getActionEnableByEntityId(formId);
        LOGGER.info("getActionEnableByEntityId.result:{}",actionIds);
        return actionIds;
    }

    /**
     * 根据异动动作获取雇佣关系状态id
     * @param affaction 异动动作
     * @return List<Long>
     */
    public static List<Long> getLaborrelstatusByAffaction(DynamicObject affaction) {
        // Delegates to the single-action lookup and keeps only each status record's id, in the
        // same order.
        List<DynamicObject> laborrelstatusDys = getLaborrelstatusDyByAffaction(affaction);
        return laborrelstatusDys.stream().map(dy->dy.getLong("id")).collect(Collectors.toList());
    }
    /**
     * 根据异动动作获取雇佣关系状态
     * @param affaction 异动动作
     * @return List<DynamicObject>
     */
    public static List<DynamicObject> getLaborrelstatusDyByAffaction(DynamicObject affaction) {
        // This initial empty map is replaced by the service result; it only supplies the type
        // before the try block.
        Map<Long, List<DynamicObject>> laborrelstatusMap = new HashMap<>(8);
        //获取该异动匹配的雇佣关系
        long affactionId = affaction.getLong("id");
        // 根据异动动作获取雇佣关系状态
        try {
            List<Long> affactionIds = new ArrayList<>();
            affactionIds.add(affactionId);
            // The batch query is reused with a one-element list, and the single key is read back
            // below.
            laborrelstatusMap = IPersonAboutService.getInstance().queryLaborrelstatusStatusByNewAffactions(affactionIds);
        } catch (Exception e) {
            LOGGER.error("getLaborrelstatusStatusByAffaction error:", e);
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
        // An action missing from the result gives an empty list, never null.
        return laborrelstatusMap.containsKey(affactionId) ? laborrelstatusMap.get(affactionId) : new ArrayList<>(0);

    }

    /**
     * 获取异动动作的雇佣关系状态
     * @param affactionIds 异动动作id
     * @return Map<Long, List<DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>>  getLaborrelstatusByAffactions(List<Long> affactionIds) {
        try {
           // Any exception, checked or not, is logged and wrapped in KDException with systemError,
           // so callers see one exception type.
           return  IPersonAboutService.getInstance().queryLaborrelstatusStatusByNewAffactions(affactionIds);
        } catch (Exception e) {
            LOGGER.error("getLaborrelstatusByAffactions error:", e);
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
    }
    /**
     * 获取异动动作的雇佣关系状态、雇佣关系类型
     *
     * @param affActionIds 异动动作id
     * @return 雇佣关系状态、雇佣关系类型
     */
    @SuppressWarnings("unchecked")
    public static Tuple<Map<Long, List<DynamicObject>>,Map<Long, List<DynamicObject>>> getLabTypeAndStatusByAffActionIds(List<Long> affActionIds) {
        try {
            LOGGER.info("getLabTypeAndStatusByAffActionIds#affActionIds: {}", affActionIds);
            //获取该异动匹配的雇佣关系状态和类型
            Map<Long, List<DynamicObject>> labStatusMap = new HashMap<>();
            Map<Long, List<DynamicObject>> labTypeMap = new HashMap<>();
            // Unlike getNewAffactionMap, this goes through invokeHRService, and the data is keyed
            // by action id with "laborrelstatus" and "laborreltype" collections.
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs",
                    "IHPFSNewChgService", "getNewChgRuleByActionIds", new Object[]{affActionIds});
            LOGGER.info("getLabTypeAndStatusByAffActionIds#result: {}", result);

            // A failed call returns a tuple of two empty maps rather than throwing.
            if (!(boolean) result.get("success")) {
                return new Tuple<>(Maps.newHashMap(), Maps.newHashMap());
            }
            Map<Long, Map<String, DynamicObjectCollection>> data = (Map<Long, Map<String, DynamicObjectCollection>>) result
                    .get("data");

            // Iterating the requested ids means data for ids not asked for is ignored; an id with
            // no data or an empty collection gets no key at all.
            affActionIds.forEach(affActionId -> {
                Map<String, DynamicObjectCollection> dataMap = data.get(affActionId);
                if (HRMapUtils.isEmpty(dataMap))
                    return;

                DynamicObjectCollection labStatusDys = dataMap.get("laborrelstatus");
                if (CollectionUtils.isNotEmpty(labStatusDys)) {
                    // Copying into an ArrayList makes the values List<DynamicObject>, the type the
                    // tuple declares.
                    labStatusMap.put(affActionId, new ArrayList<>(labStatusDys));
                }

                DynamicObjectCollection labTypeDys = dataMap.get("laborreltype");
                if (CollectionUtils.isNotEmpty(labTypeDys)) {
                    labTypeMap.put(affActionId, new ArrayList<>(labTypeDys));
                }
            });

            return new Tuple<>(labStatusMap, labTypeMap);
        } catch (Exception exception) {
            LOGGER.error("getLabTypeAndStatusByAffActionIds#error:", exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

    /**
     * 批量任兼职中明细全部终止时，将批量单据状态置为F
     * @param bills 任兼职单据
     * @param batchEntityName 批量单据标识
     */
    public static void abandonBatchBillStatus(DynamicObject[] bills, String batchEntityName) {
        // Only "hdm_batchparttime" is handled; any other entity name leaves this null, and the
        // method returns at the empty check.
        DynamicObject[] batchArr = null;
        if ("hdm_batchparttime".equals(batchEntityName)){
            //模板任兼职录入-批量任兼职
            List<Long> midList = Arrays.stream(bills).map(v -> v.getLong("mid")).collect(Collectors.toList());
            // Each bill's "mid" is used as the id of the batch bill to load.
            QFilter qFilter = new QFilter("id", "in", midList);
            batchArr = ParttimeBatchRepository.getInstance().loadDynamicObjectArray(new QFilter[]{qFilter});
        }
        // 查询批量任兼职，修改状态
        if (HRArrayUtils.isEmpty(batchArr)){
            return;
        }
        List<DynamicObject> batchPartTimeList = new ArrayList<>();
        for (DynamicObject batchPartTime : batchArr) {
            DynamicObjectCollection entryDys = batchPartTime.getDynamicObjectCollection("entryentity");
            // 任兼职明细中是否全部终止
            boolean allTerminated = entryDys.stream().allMatch(dy -> PartTimeStatusEnum.TERMINATE.getCode().equals(dy.getString("parttimestatus")));
            // allMatch on an empty entry collection is true, so a batch with no entries is also
            // set to F; statuses (-1, -1) set F, while (-1, 1) leave the batch unchanged.
            if (allTerminated){
                // The status is changed only in memory; nothing is saved until batchUpdate below.
                batchPartTime.set("billstatus", "F");
                batchPartTimeList.add(batchPartTime);
            }
        }
        // Without a fully terminated batch there is nothing to save.
        if(CollectionUtils.isEmpty(batchPartTimeList)){
            return;
        }
        // The entity name is checked again so the save goes to the same repository that loaded the
        // batches.
        if ("hdm_batchparttime".equals(batchEntityName)){
            ParttimeBatchRepository.getInstance().batchUpdate(batchPartTimeList);
        }
    }
}
