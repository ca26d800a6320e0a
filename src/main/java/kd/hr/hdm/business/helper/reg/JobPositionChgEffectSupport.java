/*
 * Detects, per registration bill, whether the employee position, org assignment and job relation
 * data would change, and then pushes the changed bills to the hpfs microservice.
 * detectEntityChanges runs before the operation. It batch-loads job relations, assignments and
 * change actions, writes change-type codes onto each bill and returns the ids of bills whose job
 * relation is unchanged. syncPositionJobInfo runs when the transaction begins. It drops those
 * unchanged bills, sends the rest with the change records held by IRegBillService, and stores the
 * records the service returns through ChgRecordOpHelper. Detection must run first, because it both
 * assigns missing bill ids and produces the set the sync filters on.
 */
package kd.hr.hdm.business.helper.reg;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.common.reg.model.RegEntityChangeResult;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmpJobRelRepository;
import kd.sdk.hr.hdm.business.args.reg.RegEntityChangeEventArgs;
import kd.sdk.hr.hdm.business.extpoint.reg.IRegEntityChangeExtPlugin;
import kd.sdk.hr.hpfs.business.internal.Repository.AssignmentRepository;
import kd.sdk.hr.hpfs.utils.ChgRecordOpHelper;

/**
 * 生效操作，岗位岗位类信息同步
 */
public class JobPositionChgEffectSupport {

    private static final Log LOGGER = LogFactory.getLog(JobPositionChgEffectSupport.class);

    /**
     * Extension point path handed to the plugin proxy factory; it is the fully qualified name of
     * IRegEntityChangeExtPlugin.
     */
    private static final String EXT_PLUGIN_PATH = "kd.sdk.hr.hdm.business.extpoint.reg.IRegEntityChangeExtPlugin";

    /**
     * 调用hpfs微服务，同步人员岗位信息
     *
     * @param e               事务开启前事件参数
     * @param entityChangeResult 变更检测结果（含任职经历无变动的登记单ID集合）
     */
    public static void syncPositionJobInfo(BeginOperationTransactionArgs e, RegEntityChangeResult entityChangeResult) {
        LOGGER.info("JobPositionChgEffectSupport.syncPositionJobInfo: {}", entityChangeResult);

        DynamicObject[] billDys = e.getDataEntities();
        // With no bills there is nothing to send, so the change record lookup and both service
        // calls are skipped.
        if (billDys == null || billDys.length == 0) {
            return;
        }

        // 变更记录数据非空时，才有必要继续同步岗位岗位类信息
        Map<Long, DynamicObject> affRecordMap = IRegBillService.getInstance().getAffrecordDy();
        // Without change records the microservice has nothing to update, so the call is skipped
        // even when some bills did change.
        if (affRecordMap == null || affRecordMap.isEmpty()) {
            LOGGER.warn("RegEmpJobPostChangeOp#beginTransaction affRecordMap is empty");
            return;
        }

        // 过滤掉任职经历无变动的登记单
        Set<Long> unchangedIds = entityChangeResult.getEmpJobRelUnchangedBillIds();
        // Bills are matched by id against the set built in detectEntityChanges; e.g. bills 11, 12,
        // 13 with unchanged {12} leave 11 and 13 to be sent.
        DynamicObject[] changedBillDys = Arrays.stream(billDys)
                .filter(dy -> !unchangedIds.contains(dy.getLong("id")))
                .toArray(DynamicObject[]::new);
        // When every bill kept its job relation, neither service call is made and the held change
        // records stay as they are.
        if (changedBillDys.length == 0) {
            LOGGER.info("JobPositionChgEffectSupport.syncPositionJobInfo: no changed bills, skip microservice call");
            return;
        }

        // This map is the single argument to handleEmpJobRel, holding the changed bills, the
        // change records keyed by id and, when available, the field mapping.
        Map<String, Object> params = new HashMap<>(16);
        params.put("billData", changedBillDys);
        params.put("affRecordData", affRecordMap);

        // 【字段映射】获取异动字段映射
        Map<String, String> fieldMapping = (Map<String, String>) HRMServiceHelper.invokeBizService("hr", "hpfs",
                "IHPFSJobPostChgService", "buildFieldMapping", new Object[]{});
        // A null mapping only leaves the fieldMapping key out; the main call still goes ahead.
        if (fieldMapping == null) {
            LOGGER.warn("JobPositionChgEffectSupport.syncPositionJobInfo: fieldMapping is null, skip params.put");
        } else {
            params.put("fieldMapping", fieldMapping);
        }

        // The service is reached through a generic dispatcher, so its result is untyped and is
        // checked with instanceof below.
        Object resultObj = HRMServiceHelper.invokeBizService("hr", "hpfs",
                "IHPFSJobPostChgService", "handleEmpJobRel",
                new Object[]{params});

        // Any other result shape, including null or a map without a DynamicObject array under
        // affRecordData, leaves the current change records untouched.
        if (resultObj instanceof Map) {
            Map<String, Object> resultMap = (Map<String, Object>) resultObj;
            Object newAffRecordObj = resultMap.get("affRecordData");
            if (newAffRecordObj instanceof DynamicObject[]) {
                DynamicObject[] affRecordArray = (DynamicObject[]) newAffRecordObj;
                // Null entries are dropped and a duplicate id keeps its first record, so the new
                // map holds one record per id.
                Map<Long, DynamicObject> newAffRecordMap = Arrays.stream(affRecordArray)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toMap(it -> it.getLong("id"), it -> it, (k1, k2) -> k1));
                // The records returned by the service replace the held change records for the rest
                // of the operation.
                ChgRecordOpHelper.setChgRecords(newAffRecordMap);
                LOGGER.info("RegEmpJobPostChangeOp refresh affRecordMap from microservice, size={}", newAffRecordMap.size());
            }
        }
    }

    // ========================================================================================
    // region 变更阶段相关逻辑
    // ========================================================================================

    /**
     * 检测实体变动，将变动结果赋值给登记单变更阶段相关字段
     * 1. 判断是否发生组织职位体系变动
     * 2. 判断是否发生组织维度体系变化
     * 3. 判断是否发生岗位岗位类体系变化
     *
     * @param e 操作事件参数
     * @return 变更检测结果，包含无变动的登记单ID集合
     */
    public static RegEntityChangeResult detectEntityChanges(BeforeOperationArgs e) {
        DynamicObject[] billDys = e.getDataEntities();
        // The result returned for no bills has no ids collected; the sync step also returns early
        // on no bills, so it never reads that set.
        if (billDys == null || billDys.length == 0) {
            return new RegEntityChangeResult();
        }

        // 1. 批量查询人员岗位任职经历表
        Map<Long, DynamicObject> empJobRelMap = batchQueryEmpJobRel(billDys);
        // 2. 批量查询人员组织任职表
        Map<Long, DynamicObject> assignmentMap = batchQueryAssignment(billDys);

        // 3. 批量查询异动操作
        Map<Long, DynamicObject> actionMap = batchQueryAction(billDys);

        // 4. 为没有id的登记单预先生成id
        generateBillIdsIfAbsent(billDys);

        // 5. 遍历登记单，检测岗位岗位类是否变动并赋值，收集无变动的登记单ID
        Set<Long> empJobRelUnchangedBillIds = new HashSet<>(billDys.length);
        // Ids were generated just before this loop because billId is collected below, and a bill
        // still at id 0 could not be matched individually in the sync filter.
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            // An unset reference reads as 0, which finds no entry in the lookup maps, so the old
            // records below come out null.
            long employeeId = billDy.getLong("bb_em_tid.id");
            long beforeAssignmentId = billDy.getLong("bb_a_tid.id");

            // 获取人员岗位岗位类信息和人员组织信息
            DynamicObject oldEmpJobRelDy = empJobRelMap.get(employeeId);
            DynamicObject oldAssignmentDy = assignmentMap.get(beforeAssignmentId);

            // 拒绝登记单，三张表都不变化，变更类型全部置为无变动
            boolean refusedReg = isRefusedReg(billDy);
            // For a refused bill, ba_e_chgtype is set to 0 here. The three flags below then
            // short-circuit to false, so applyChgType writes 0 to the position and assignment
            // types too, unless the plugin turns a flag back on.
            if(refusedReg) {
                billDy.set("ba_e_chgtype", "0");
            }
            // 检测相关数据变动情况
            boolean empPosChanged = !refusedReg && detectEmpPosOrgRelChanged(billDy);
            boolean assignmentChanged = !refusedReg && detectOrgAssignmentChanged(billDy, oldAssignmentDy);
            boolean empJobChanged = !refusedReg && detectEmpJobRelChanged(billDy, oldEmpJobRelDy);

            // 扩展插件事件：SI 可覆写变更标记
            RegEntityChangeEventArgs args = new RegEntityChangeEventArgs(billDy);
            // The plugin sees the computed flags and may overwrite them; the values it leaves in
            // args are the ones applied and collected.
            args.setEmpPosOrgRelChanged(empPosChanged);
            args.setOrgAssignmentChanged(assignmentChanged);
            args.setEmpJobRelChanged(empJobChanged);
            invokeExtPlugin(args);
            empPosChanged = args.isEmpPosOrgRelChanged();
            assignmentChanged = args.isOrgAssignmentChanged();
            empJobChanged = args.isEmpJobRelChanged();

            LOGGER.info("JobPositionChgEffectSupport.detectEntityChanges: billId={}, refusedReg={}, empPosChanged={}, assignmentChanged={}, empJobChanged={}",
                    billId, refusedReg, empPosChanged, assignmentChanged, empJobChanged);

            // 根据标志位设置岗位/任职变更类型字段
            applyChgType(billDy, empPosChanged, assignmentChanged, actionMap);

            // 将无变动的登记单ID收集到集合中
            if (!empJobChanged) {
                // Only the job relation flag feeds the result; the other two flags only decide the
                // change-type fields.
                empJobRelUnchangedBillIds.add(billId);
            }
        }

        RegEntityChangeResult result = new RegEntityChangeResult();
        result.setEmpJobRelUnchangedBillIds(empJobRelUnchangedBillIds);
        LOGGER.info("JobPositionChgEffectSupport.detectEntityChanges_result: {}", result);
        return result;
    }

    /**
     * 检测人员岗位任职经历表是否发生变化
     * 1. 登记单没有填写岗位等级、岗位层级，则认为没有发生变化
     * 2. 原任职经历为空，则认为有变动
     * 3. 岗位、职位、岗位等级、岗位层级有任意一个不同，则认为人员岗位岗位类有变动
     *
     * @param billDy        登记单
     * @param oldEmpJobRelDy 原人员岗位岗位类信息
     * @return 是否有变动
     */
    private static boolean detectEmpJobRelChanged(DynamicObject billDy, DynamicObject oldEmpJobRelDy) {
        // 获取申请人岗位岗位类信息
        long aJobGradeId = billDy.getLong("ajobgrade.id");
        // Both grade and level must be unset (0) to skip the check; e.g. grade 5 with level 0
        // still goes on to the comparison.
        long aJobLevelId = billDy.getLong("ajoblevel.id");

        // 申请人没有填写岗位等级、岗位层级，则认为没有发生变化
        if (aJobGradeId == 0 && aJobLevelId == 0) {
            return false;
        }

        // If the employee has no stored job relation, any grade or level on the bill counts as a
        // change.
        if (HRObjectUtils.isEmpty(oldEmpJobRelDy)) {
            return true;
        }

        // 获取当前人员岗位岗位类信息
        long bJobGradeId = oldEmpJobRelDy.getLong("jobgrade.id");
        // Any difference in position, job, grade or level counts; e.g. same position and job but
        // grade 5 against a stored 6 returns true.
        long bJobLevelId = oldEmpJobRelDy.getLong("joblevel.id");

        // 比对人员岗位岗位类信息
        return isPositionChanged(billDy) || isJobChanged(billDy) || aJobGradeId != bJobGradeId || aJobLevelId != bJobLevelId;
    }

    /**
     * 检测人员组织任职表是否发生变化
     *
     * @param billDy         登记单
     * @param oldAssignmentDy 原人员组织任职信息
     * @return 是否有变动
     */
    private static boolean detectOrgAssignmentChanged(DynamicObject billDy, DynamicObject oldAssignmentDy) {
        // 获取申请人任职信息管理组织，如果没有则认为没有申请管理组织不做处理
        long bbManageAdminOrgId = billDy.getLong("bb_a_manageadminorgbo.id");
        // An unset managing admin org means the bill does not touch the assignment, so it is not
        // reported as changed.
        if (bbManageAdminOrgId == 0) {
            return false;
        }

        // If bb_a_tid is 0 or matches no loaded assignment, any set managing org counts as a
        // change.
        if (oldAssignmentDy == null) {
            return true;
        }
        // 获取人员组织信息表中的组织
        long dbAdminOrgId = oldAssignmentDy.getLong("adminorg.id");

        // 比对任职表组织信息是否一致
        return dbAdminOrgId != bbManageAdminOrgId;
    }

    /**
     * 检测人员岗位组织关系表是否发生变化
     *
     * @param billDy 登记单
     * @return 是否有变动
     */
    private static boolean detectEmpPosOrgRelChanged(DynamicObject billDy) {
        // 获取申请人组织信息
        long bbAdminOrgId = billDy.getLong("bb_po_adminorgbo.id");
        long baAdminOrgId = billDy.getLong("ba_po_adminorgbo.id");

        // The early exit below treats the bill as unchanged when the target org is 0 and either
        // the target position or the target job is 0; e.g. org 0, position 7, job 0 returns false.
        long baPositionId = billDy.getLong("ba_po_positionbo.id");
        long baJobId = billDy.getLong("ba_po_job.id");

        // 目标组织为空，且目标岗位或目标职位为空时，视为没有变动
        if ((baAdminOrgId == 0 && baPositionId == 0) || (baAdminOrgId == 0 && baJobId == 0)) {
            return false;
        }

        // Otherwise any difference in position, job or admin org counts; e.g. orgs 3 and 3 with
        // positions 7 and 8 returns true.
        return isPositionChanged(billDy) || isJobChanged(billDy) || baAdminOrgId != bbAdminOrgId;
    }

    /**
     * 岗位是否替换（bb != ba）
     */
    private static boolean isPositionChanged(DynamicObject billDy) {
        long baPositionId = billDy.getLong("ba_po_positionbo.id");
        long bbPositionId = billDy.getLong("bb_po_positionbo.id");
        // Unset fields read as 0, so a position set on only one side counts as changed.
        return bbPositionId != baPositionId;
    }

    /**
     * 职位是否替换（bb != ba）
     */
    private static boolean isJobChanged(DynamicObject billDy) {
        long baJobId = billDy.getLong("ba_po_job.id");
        long bbJobId = billDy.getLong("bb_po_job.id");
        return bbJobId != baJobId;
    }

    /**
     * 根据变动标志位设置登记单变更类型字段
     */
    private static void applyChgType(DynamicObject billDy,
                                     boolean empPosChanged,
                                     boolean assignmentChanged,
                                     Map<Long, DynamicObject> actionMap) {
        long actionId = billDy.getLong("affaction.id");
        // actionMap may lack this action, so actionDy can be null. Changed position types are then
        // left as they were, and a changed assignment falls back to 3.
        DynamicObject actionDy = actionMap.get(actionId);

        // 人员岗位岗位类变更类型
        if (!empPosChanged) {
            // 岗位没有变动，强制置为无变动
            billDy.set("bb_po_chgtype", "0");
            billDy.set("ba_po_chgtype", "0");
        } else if (actionDy != null) {
            // 从异动中取值（异动的第一第二条组织分录数据分别对应登记单内的组织和目标组织）
            DynamicObjectCollection entry = actionDy.getDynamicObjectCollection("entryentity");
            // Only an entry with exactly two rows is used: row 0 sets bb_po_chgtype and row 1 sets
            // ba_po_chgtype. Any other size, or an empty chgtype, keeps the existing value.
            if (entry != null && entry.size() == 2) {
                String orgChgType = entry.get(0).getString("chgtype");
                if (HRStringUtils.isNotEmpty(orgChgType)) {
                    billDy.set("bb_po_chgtype", orgChgType);
                }
                String targetChgType = entry.get(1).getString("chgtype");
                if (HRStringUtils.isNotEmpty(targetChgType)) {
                    billDy.set("ba_po_chgtype", targetChgType);
                }
            }
        }

        // 任职信息管理变更类型
        if (!assignmentChanged) {
            // 0 marks no change, the same code used for the position types above.
            billDy.set("bb_a_chgtype", "0");
        } else {
            // 如果有变动，则根据异动中的是否生成新任职记录标识设置
            // true-新增  -> 设置为新增 2
            // false-替换 -> 设置为修改 3
            boolean isCreateNewAssign = false;
            // Without an action the flag stays false, so a detected change is written as 3.
            if (actionDy != null) {
                isCreateNewAssign = actionDy.getBoolean("createnewassign");
            }
            // 否则，默认所有变动均为修改
            if (isCreateNewAssign) {
                billDy.set("bb_a_chgtype", "2");
            } else {
                billDy.set("bb_a_chgtype", "3");
            }
        }
    }

    /**
     * 调用扩展插件事件，允许 SI 插件覆写各项变更判断结果
     */
    private static void invokeExtPlugin(RegEntityChangeEventArgs args) {
        // A new proxy is created on every call, which in detectEntityChanges means once per bill.
        HRPluginProxy<IRegEntityChangeExtPlugin> pluginProxy = HRPlugInProxyFactory.create(
                null,
                IRegEntityChangeExtPlugin.class,
                EXT_PLUGIN_PATH,
                null);
        // The lambda's return value is not used; plugins report back only by changing the shared
        // args.
        pluginProxy.callReplace(plugin -> {
            plugin.onEvaluateEntityChange(args);
            return null;
        });
    }

    /**
     * 批量查询异动操作
     */
    private static Map<Long, DynamicObject> batchQueryAction(DynamicObject[] billDys) {
        // 1.先收集ids
        Set<Long> actionIds = Arrays.stream(billDys)
                .filter(Objects::nonNull)
                .map(dy -> dy.getLong("affaction.id"))
                .collect(Collectors.toSet());
        // 批量查询异动操作
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hpfs_chgaction");
        // Bills without an action add 0 to the id set, and the set collapses repeated actions so
        // each is loaded once.
        DynamicObject[] actionDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", actionIds)
        });
        // 2.根据ids组织成map
        if (actionDys == null || actionDys.length == 0) {
            return Collections.emptyMap();
        }

        // Keyed by action id; if the same id appears twice, the first record is kept.
        return Arrays.stream(actionDys)
                .collect(Collectors.toMap(
                        dy -> dy.getLong("id"),
                        dy -> dy,
                        (v1, v2) -> v1));
    }

    /**
     * 批量查询人员岗位任职经历表
     */
    private static Map<Long, DynamicObject> batchQueryEmpJobRel(DynamicObject[] billDys) {
        List<Long> employeeIds = Arrays.stream(billDys)
                .filter(Objects::nonNull)
                .map(billDy -> billDy.getLong("bb_em_tid.id"))
                .collect(Collectors.toList());
        // If the repository returns several relations for one employee, only the first in returned
        // order is kept, so that order decides which record is compared.
        DynamicObject[] empJobRelDys = EmpJobRelRepository.getInstance().getEmpJobRelByEmpIds(employeeIds, null, null);
        if (empJobRelDys == null || empJobRelDys.length == 0) {
            return Collections.emptyMap();
        }
        return Arrays.stream(empJobRelDys)
                .collect(Collectors.toMap(
                        dy -> dy.getLong("employee.id"),
                        dy -> dy,
                        (v1, v2) -> v1));
    }

    /**
     * 批量查询人员组织任职表
     */
    private static Map<Long, DynamicObject> batchQueryAssignment(DynamicObject[] billDys) {
        Set<Long> originAssignmentIds = Arrays.stream(billDys)
                .filter(Objects::nonNull)
                .map(dy -> dy.getLong("bb_a_tid.id"))
                .collect(Collectors.toSet());
        // Repeated assignment ids collapse in the set, so each assignment is loaded once; the map
        // is keyed by the same id the bill references.
        DynamicObject[] assignmentDys = AssignmentRepository.queryByIds(originAssignmentIds);
        if (assignmentDys == null || assignmentDys.length == 0) {
            return Collections.emptyMap();
        }

        return Arrays.stream(assignmentDys)
                .collect(Collectors.toMap(
                        dy -> dy.getLong("id"),
                        dy -> dy,
                        (v1, v2) -> v1));
    }

    /**
     * 检测登记单是否为拒绝意向的登记单
     */
    public static boolean isRefusedReg(DynamicObject billDy) {
        DynamicObject commentDy = billDy.getDynamicObject("regcomment");
        // A bill without a comment is never treated as refused.
        if(commentDy == null) {
            return false;
        }

        long commentId = commentDy.getLong("id");
        // Only a comment whose id is 1020 counts as refused; any other id returns false.
        return 1020 == commentId;
    }

    /**
     * 为登记单预先生成主键 ID（仅在 id=0 时生效）
     */
    private static void generateBillIdsIfAbsent(DynamicObject[] billDys) {
        List<DynamicObject> noPkBills = Arrays.stream(billDys)
                .filter(Objects::nonNull)
                .filter(dy -> dy.getLong("id") == 0)
                .collect(Collectors.toList());
        // When every bill already has an id, no ids are generated.
        if (CollectionUtils.isEmpty(noPkBills)) {
            return;
        }
        // Ids are generated in one batch under the first such bill's entity type name, so all
        // bills in the array share that type. The i-th generated id goes to the i-th bill lacking
        // one.
        long[] ids = ORM.create().genLongIds(noPkBills.get(0).getDataEntityType().getName(), noPkBills.size());
        for (int i = 0; i < noPkBills.size(); i++) {
            noPkBills.get(i).set("id", ids[i]);
        }
    }
    // end region 变更阶段相关逻辑
    // ========================================================================================

}
