/*
 * Enriches and persists transfer bills of the hdm_transferlayoutbill entity, and keeps plain reads
 * and writes in TransferBillRepository. setOrgLongNumberAndVid drives the main flow. It runs
 * setOrgVid, setOrgStructVid, setPositionVid and setJobVid in turn on the same in-memory list,
 * then saves that list through ITransferBillService.getInstance().update. Each vid setter groups
 * bills by b_effectivedate and uses an ORM query to map each stored id to its boid. It then asks
 * an external service for the version valid on that date and writes the version id back into the
 * same field. Other methods find org chargers, derive approval status and main orgs, and copy
 * B-side job data onto the A side of a form or an entity.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;
import kd.hr.hdm.business.infrastructure.client.hrpi.PersonExternalService;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;
import kd.sdk.hr.hpfs.business.internal.Repository.EmpposorgrelRepository;

import org.apache.commons.lang3.StringUtils;

/**
 * 异动单相关业务逻辑
 */
public class TransferBillServiceImpl implements ITransferBillService {

    private static final Log LOGGER = LogFactory.getLog(TransferBillServiceImpl.class);

    /**
     * One static helper is shared by every instance; generate() builds its empty bills from it.
     */
    private static final HRBaseServiceHelper BASE_SERVICE_HELPER = new HRBaseServiceHelper("hdm_transferlayoutbill");

    /**
     * Static accessor so other code can reuse the same entity helper instead of creating its own.
     */
    public static HRBaseServiceHelper getBaseServiceHelper() {
        return BASE_SERVICE_HELPER;
    }

    /**
     * Org fields whose stored id setOrgVid replaces with the version id valid on the bill's
     * effective date; listAllInvokeAdminOrgId scans the same fields.
     */
    private static final List<String> VIDFIELDLIST = new ArrayList<>();

    /**
     * 任职岗位需要取vid
     */
    private static final List<String> POSITIONLIST = new ArrayList<>();

    /**
     * Fields setJobVid resolves to job versions; each one is read with getId and, when a version
     * is found, overwritten in place.
     */
    @SuppressWarnings("all")
    private static final List<String> JOBFIELDLIST = new ArrayList<>();

    static {
        // Filled once at class load, so adding a field name here extends the matching vid setter
        // without any other change.
        VIDFIELDLIST.add("acompany");
        VIDFIELDLIST.add("aorg");
        VIDFIELDLIST.add("arealitycompany");
        POSITIONLIST.add("aposition");
        JOBFIELDLIST.add("ajob");
        JOBFIELDLIST.add("ba_po_job");
        JOBFIELDLIST.add("bb_po_job");
        JOBFIELDLIST.add("aevaluationjob");
    }

    @Override
    public DynamicObject generate() {
        // Returns a new, unsaved bill built from the entity metadata; nothing is written to the
        // database.
        return getBaseServiceHelper().generateEmptyDynamicObject();
    }

    @Override
    public void update(List<DynamicObject> dynamicObjects) {
        // Saves all given bills in one batch; setOrgLongNumberAndVid ends with this call after the
        // vid fields are rewritten.
        TransferBillRepository.getInstance().batchUpdate(dynamicObjects);
    }

    @Override
    public DynamicObject queryOne(String fields, long id) {
        return TransferBillRepository.getInstance().queryOne(fields, id);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] qFilters) {
        return TransferBillRepository.getInstance().query(fields, qFilters);
    }

    @Override
    public void setOrgLongNumberAndVid(List<DynamicObject> dynamicObjects) {
        // Null or empty input returns before any external call or database write. The save comes
        // last so that it stores the version ids the four setters have written into the in-memory
        // bills.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        // 设置组织版本id
        setOrgVid(dynamicObjects);
        // 设置组织结构版本id
        setOrgStructVid(dynamicObjects);
        //设置任职岗位的vid
        setPositionVid(dynamicObjects);
        //设置职位的vid
        setJobVid(dynamicObjects);
        // 持久化数据库
        ITransferBillService.getInstance().update(dynamicObjects);
    }

    /**
     * 根据组织id查询主负责人
     *
     * @param orgIds 组织id
     * @return 主负责人任职记录id
     */
    @Override
    public List<Long> getOrgChargers(List<Long> orgIds) {
        // Calls the person service once for all orgs. Rows without an empposrel are dropped, so
        // the result can be shorter than orgIds, and repeated ids are kept as they come.
        LOGGER.info("start TransferBillServiceImpl invokeGetMainChargeInfoByOrg param: {}", orgIds);
        List<Map<String, Object>> maps = PersonExternalService.getInstance().invokeGetMainChargeInfoByOrg(orgIds);
        if (null != maps && maps.size() != 0) {
            LOGGER.info("end TransferBillServiceImpl invokeGetMainChargeInfoByOrg result : {}", maps);
            // The cast expects the service to return empposrel as a Long; any other type throws
            // ClassCastException.
            return maps.stream().filter(temp -> null != temp.get("empposrel")).map(temp -> (Long) temp.get("empposrel")).collect(Collectors.toList());
        } else {
            LOGGER.error("TransferBillServiceImpl invokeGetMainChargeInfoByOrg result is null");
            // A null or empty reply yields Collections.emptyList(), which is immutable, so callers
            // must not add to it.
            return Collections.emptyList();
        }
    }

    /**
     * 根据组织id查询主负责人
     *
     * @param orgIds 组织id
     * @return key：组织id，value：人员任职记录实体List<DynamicObject>
     */
    @Override
    public Map<Long, List<DynamicObject>> getOrgChargersWithOrgId(List<Long> orgIds) {
        // Result keyed by the adminorg of each charger row; it is always returned, and it is empty
        // when nothing matches.
        Map<Long, List<DynamicObject>> orgChargersMap = Maps.newHashMapWithExpectedSize(16);
        LOGGER.info("start TransferBillServiceImpl invokeGetMainChargeInfoByOrg param: {}", orgIds);
        List<Map<String, Object>> maps = PersonExternalService.getInstance().invokeGetMainChargeInfoByOrg(orgIds);
        if (null != maps && maps.size() != 0) {
            LOGGER.info("end TransferBillServiceImpl invokeGetMainChargeInfoByOrg result : {}", maps);
            // Only rows that carry an empposrel feed the batch query; if none do, the empty map is
            // returned without querying.
            List<Long> empPosRelIds = maps.stream().filter(temp -> null != temp.get("empposrel")).map(temp -> (Long) temp.get("empposrel")).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(empPosRelIds)) {
                LOGGER.error("TransferBillServiceImpl invokeGetMainChargeInfoByOrg empPosRelIds is null");
                return orgChargersMap;
            }
            // key：主键id
            DynamicObject[] empposDys = EmpposorgrelRepository.queryByIds(Sets.newHashSet(empPosRelIds));
            // Indexes the loaded records by primary key so each service row can find its record;
            // Sets.newHashSet has already collapsed repeated ids before the query.
            Map<Long, DynamicObject> empPosRelMap = Arrays.stream(empposDys).collect(Collectors.toMap(item -> item.getLong("id"), item -> item));
            for (Map<String, Object> tempMap : maps) {
                if (null == tempMap.get("empposrel")) {
                    continue;
                }
                Long empPosRelId = (Long) tempMap.get("empposrel");
                Long adminOrg = (Long) tempMap.get("adminorg");
                DynamicObject empPosRelDy = empPosRelMap.get(empPosRelId);
                // A row whose record the query did not return is skipped, so no null is ever put
                // into a list.
                if (HRObjectUtils.isEmpty(empPosRelDy)) {
                    continue;
                }
                // One org can have several chargers, so each key holds a list.
                // Example: rows (org 1, rel 10), (org 1, rel 11) and (org 2, rel 12) give {1:[rel 10, rel 11], 2:[rel 12]}.
                orgChargersMap.computeIfAbsent(adminOrg, k -> Lists.newArrayListWithExpectedSize(10)).add(empPosRelDy);
            }
            return orgChargersMap;
        } else {
            LOGGER.error("TransferBillServiceImpl invokeGetMainChargeInfoByOrg result is null");
            return orgChargersMap;
        }
    }

    @Override
    public void setPositionVid(List<DynamicObject> transferBills) {
        // groupingBy rejects null keys, so every bill needs a non-null b_effectivedate or this
        // throws NullPointerException. Bills with the same date share one history call.
        Map<Date, List<DynamicObject>> groupByEffectiveDate = transferBills.stream().collect(Collectors.groupingBy(temp -> temp.getDate("b_effectivedate")));
        groupByEffectiveDate.forEach((effectiveDate, transferBillList) -> {
            try {
                Set<Long> positionIds = buildInvokePositionParam(transferBillList);
                if (CollectionUtils.isEmpty(positionIds)) {
                    LOGGER.warn("positionIds is empty");
                    return;
                }
                // Reads id and boid from hbpm_positionhrf7 because the history query takes boids,
                // while the bills store position ids.
                DynamicObjectCollection dys = ORM.create().query("hbpm_positionhrf7", "id , boid", new QFilter("id", "in", positionIds).toArray());
                Map<Long, DynamicObject> hisMap = dys.stream().collect(Collectors.toMap(dynamicObject -> Long.valueOf(dynamicObject.getLong("id")), Function.identity()));
                List<Long> positionBoids = dys.stream().map(dy -> Long.valueOf(dy.getLong("boid"))).collect(Collectors.toList());

                // Asks for the position versions valid on this group's effective date, limited to
                // the job, number and adminorg fields.
                HrApiResponse<Map<String, Object>> apiResponse = PositionExternalService.getInstance().queryPositionHis(positionBoids, effectiveDate, String.join(",", Lists.newArrayList("job", "number", "adminorg")));
                LOGGER.warn("PlistAllIdByNumber#queryPositionHis#apiResponse：{}", apiResponse);
                // A failed or empty reply leaves this group's bills unchanged. The return only
                // ends this date group's lambda, so the other groups still run.
                if (!apiResponse.isSuccess() || CollectionUtils.isEmpty(apiResponse.getData())) {
                    return;
                }
                // The hisdata entry is cast to a list of version objects; when it is missing, this
                // group is skipped.
                List<DynamicObject> hisData = (List<DynamicObject>) apiResponse.getData().get("hisdata");
                if (hisData == null) {
                    return;
                }
                // There is no merge function, so two versions with one boid throw
                // IllegalStateException, which the catch below rethrows as KDException.
                Map<Long, DynamicObject> groupByBOID = hisData.stream().collect(Collectors.toMap(temp -> temp.getLong("boid"), temp -> temp));
                for (DynamicObject transferBill : transferBillList) {
                    for (String positionField : POSITIONLIST) {
                        // -1 is getId's marker for an empty or unrecognised field value.
                        Long positionId = getId(transferBill, positionField);
                        if (-1L == positionId) {
                            continue;
                        }
                        LOGGER.info("ITransferBillService#setPositionVid#boid : {}", positionId);

                        DynamicObject hisPosition = hisMap.get(positionId);
                        if (HRObjectUtils.isEmpty(hisPosition)) {
                            continue;
                        }
                        // Example: aposition id 500 maps in hisMap to boid 42, and groupByBOID[42]
                        // has id 777, so aposition becomes 777.
                        long boid = hisPosition.getLong("boid");

                        DynamicObject result = groupByBOID.get(boid);
                        if (result == null) {
                            LOGGER.info("ITransferBillService#setPositionVid#error#positionField:{},positionId:{}", positionField, String.valueOf(boid));
                            // Leaves the remaining position fields of this bill as they are and
                            // moves on to the next bill.
                            break;
                        }
                        Object id = result.get("id");
                        LOGGER.info("ITransferBillService#setPositionVid#fid : {}", id);
                        // 设置vid
                        transferBill.set(positionField, id);
                    }

                }
            } catch (Exception exception) {
                LOGGER.error("setPositionVid#exception", exception);
                // Any failure is wrapped as a system-error KDException, which stops the date
                // groups not yet processed. Bills already updated keep their new values in memory.
                throw new KDException(exception, BosErrorCode.systemError);
            }
        });
        LOGGER.info("end#ITransferBillService#setPositionVid");
    }

    @Override
    public void setOrgStructVid(List<DynamicObject> transferBills) {
    }

    @Override
    public void setOrgVid(List<DynamicObject> transferBills) {
        // 先按生效日期分组
        Map<Date, List<DynamicObject>> groupByEffectiveDate = transferBills.stream().collect(Collectors.groupingBy(temp -> temp.getDate("b_effectivedate")));
        // The same rule as setPositionVid applies: a bill without b_effectivedate makes groupingBy
        // throw.
        groupByEffectiveDate.forEach((effectiveDate, transferBillList) -> {
            // Collects the distinct non-empty org ids from every VIDFIELDLIST field of the group.
            List<Long> orgIds = buildInvokeAdminOrgQueryInfoParam(transferBillList);
            // This lookup runs outside the try, so a failure here reaches the caller unwrapped,
            // not as KDException.
            DynamicObjectCollection dys = ORM.create().query("haos_adminorghrf7", "id , boid", new QFilter("id", "in", orgIds).toArray());
            Map<Long, DynamicObject> hisMap = dys.stream().collect(Collectors.toMap(org -> org.getLong("id"), Function.identity()));
            List<Long> orgBoids = dys.stream().map(dy -> Long.valueOf(dy.getLong("boid"))).collect(Collectors.toList());
            try {

                // Returns the org versions valid on effectiveDate, keyed by boid; the third
                // argument is passed as null.
                Map<Long, DynamicObject> orgInfoMap = AdminOrgExternalService.getInstance().queryAdminOrgDetailInfoByBoidToMap(orgBoids, effectiveDate,null);
                LOGGER.info("TransferBillServiceImpl#setOrgVid#orgIds:{},orgInfoMap:{}", orgIds, orgInfoMap);
                for (DynamicObject dynamicObject : transferBillList) {
                    for (String vidField : VIDFIELDLIST) {
                        long orgId = getId(dynamicObject, vidField);
                        if (-1L == orgId) {
                            continue;
                        }
                        DynamicObject hisDy = hisMap.get(orgId);
                        if (HRObjectUtils.isEmpty(hisDy)) {
                            continue;
                        }
                        long boid = hisDy.getLong("boid");
                        // An org with no version on that date keeps its stored id.
                        if (orgInfoMap.get(boid) == null) {
                            continue;
                        }
                        setVid(boid, orgInfoMap, dynamicObject, vidField);
                    }
                }
            } catch (Exception exception) {
                LOGGER.error("TransferBillServiceImpl#setOrgVid", exception);
                throw new KDException(exception, BosErrorCode.systemError);
            }
        });
        LOGGER.info("End#TransferBillServiceImpl#setOrgVid");
    }

    /**
     * The orgBoid parameter receives a boid here. setOrgVid has already checked that an entry
     * exists, so the null branch only logs when the method is called without that check.
     */
    private void setVid(Long orgBoid, Map<Long, DynamicObject> orgInfoMap, DynamicObject dynamicObject, String vidField) {
        DynamicObject orgVersion = orgInfoMap.get(orgBoid);
        if (orgVersion == null) {
            LOGGER.error("invoke adminOrgInfoQuery error : vid is null , orgid : {} ", orgBoid);
            return;
        }
        dynamicObject.set(vidField, orgVersion.get("id"));
    }

    /**
     * Copies adminorgstructvid from the entry keyed by orgid into the named field; a missing entry
     * only logs and leaves the field untouched.
     */
    private void setStructVid(String orgid, Map<String, Map<String, Object>> orgLongNumberVid, DynamicObject dynamicObject, String strucVid) {
        Map<String, Object> stringObjectMap = orgLongNumberVid.get(orgid);
        if (stringObjectMap == null) {
            LOGGER.error("invoke adminOrgStructQuery error : strucVid is null , orgid : {}", orgid);
            return;
        }
        dynamicObject.set(strucVid, stringObjectMap.get("adminorgstructvid"));
    }

    /**
     * Copying from a set means an org used in several fields or bills is sent once.
     */
    private List<Long> buildInvokeAdminOrgQueryInfoParam(List<DynamicObject> dynamicObjects) {
        return Lists.newArrayList(listAllInvokeAdminOrgId(dynamicObjects));
    }

    /**
     * Adds every value getId returns, the -1 marker for empty fields included.
     */
    private Set<Long> buildInvokePositionParam(List<DynamicObject> dynamicObjects) {
        Set<Long> positionIds = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            for (String positionField : POSITIONLIST) {
                positionIds.add(getId(dynamicObject, positionField));
            }
        }
        return positionIds;
    }

    /**
     * Example: two bills that both hold aorg 9 add 9 once, and empty fields add nothing.
     */
    private Set<Long> listAllInvokeAdminOrgId(List<DynamicObject> dynamicObjects) {
        Set<Long> orgIds = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            for (String vidField : VIDFIELDLIST) {
                long orgId = getId(dynamicObject, vidField);
                if (-1L != orgId) {
                    orgIds.add(orgId);
                }
            }
        }
        return orgIds;
    }


    /**
     * Accepts either a loaded object or a raw Long id. Null or any other type returns -1, which
     * callers treat as no value. Example: a basedata object with id 12 gives 12, while an Integer
     * value gives -1.
     */
    private long getId(DynamicObject dynamicObject, String field) {
        Object result = dynamicObject.get(field);
        if (null == result) {
            return -1;
        }
        if (result instanceof DynamicObject) {
            return ((DynamicObject) result).getLong("id");
        } else if (result instanceof Long) {
            return (Long) result;
        }
        return -1;
    }

    @Override
    public void setTransferInAndOutApproveStatus(DynamicObject transferBill) {
        // workflowflag is read here only to be logged; the decision below uses originator and
        // transferstage.
        String workflowFlag = transferBill.getString("workflowflag");
        String originator = transferBill.getString("originator");
        String transferStage = transferBill.getString("transferstage");
        LOGGER.info("TransferBillServiceImpl setApproveStatus workflowFlag：{},transferStage:{},originator:{}", workflowFlag, transferStage, originator);
        // Sets the submit status of the side that acts at the current stage. For an OUT
        // originator, INIT or ONE sets transferoutstatus and TWO sets transferinstatus; for IN the
        // two sides swap.
        if (HRStringUtils.equals(originator, TransferOriginatorEnum.OUT.getOriginator())) {
            if (HRStringUtils.equals(transferStage, TransferStageEnum.INIT.getName()) ||
                    HRStringUtils.equals(transferStage, TransferStageEnum.ONE.getName())) {
                transferBill.set("transferoutstatus", TransferOutStatusEnum.transferOutSubmit.getApproveStatus());
            } else if (HRStringUtils.equals(transferStage, TransferStageEnum.TWO.getName())) {
                transferBill.set("transferinstatus", TransferInStatusEnum.transferInSubmit.getApproveStatus());
            }
        } else if (HRStringUtils.equals(originator, TransferOriginatorEnum.IN.getOriginator())) {
            if (HRStringUtils.equals(transferStage, TransferStageEnum.INIT.getName()) ||
                    HRStringUtils.equals(transferStage, TransferStageEnum.ONE.getName())) {
                transferBill.set("transferinstatus", TransferInStatusEnum.transferInSubmit.getApproveStatus());
            } else if (HRStringUtils.equals(transferStage, TransferStageEnum.TWO.getName())) {
                transferBill.set("transferoutstatus", TransferOutStatusEnum.transferOutSubmit.getApproveStatus());
            }

        }
    }

    @SuppressWarnings("all")
    @Override
    public void setJobVid(List<DynamicObject> transferBills) {
        // The null-date rule of setOrgVid applies here too.
        Map<Date, List<DynamicObject>> groupByEffectiveDate = transferBills.stream().collect(Collectors.groupingBy(temp -> temp.getDate("b_effectivedate")));
        groupByEffectiveDate.forEach((effectiveDate, transferBillList) -> {
            List<Long> jobIds = new ArrayList<>();
            // 收集职位id
            transferBillList.forEach(transferBill -> JOBFIELDLIST.forEach(jobField -> {
                long jobId = getId(transferBill, jobField);
                // Both 0 and the -1 marker are left out. Example: ajob 0, an empty ba_po_job and
                // bb_po_job 88 leave only 88. The list can hold repeats, which the in filter
                // tolerates.
                if (jobId != 0 && jobId != -1) {
                    jobIds.add(jobId);
                }
            }));
            // 获取职位的boid
            DynamicObjectCollection jobDys = ORM.create().query("hbjm_jobhr", "id , boid", new QFilter("id", "in", jobIds).toArray());
            // Maps each stored job id to its row, so that the second pass can find the boid for
            // each field.
            Map<Long, DynamicObject> hisMap = jobDys.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), Function.identity()));
            List<Long> jobBoids = jobDys.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());

            // Fetches the job versions valid on effectiveDate; an empty reply leaves this date
            // group's bills unchanged.
            List<Map<String, Object>> data = JobExternalService.getInstance().queryJobHisInfoByBoIdToMap(jobBoids, effectiveDate);
            if (CollectionUtils.isEmpty(data)) {
                return;
            }
            // 获取职位boid和对应版本历史id
            Map<Object, Object> jobBoidAndVid = data.stream().collect(Collectors.toMap(temp -> temp.get("boid"), temp -> temp.get("id"), (o1, o2) -> o1));
            // 设置职位vid
            transferBillList.forEach(transferBill -> JOBFIELDLIST.forEach(jobField -> {
                // Each field is read again with getId; a field whose id is missing from hisMap is
                // left as it is.
                long jobId = getId(transferBill, jobField);
                DynamicObject hisJobDy = hisMap.get(jobId);
                if (HRObjectUtils.isEmpty(hisJobDy)) {
                    return;
                }
                long boid = hisJobDy.getLong("boid");
                Object jobVid = jobBoidAndVid.get(boid);
                // The long boid is boxed to Long for the lookup, so it matches only if the service
                // returned boid as a Long.
                if (jobVid != null) {
                    transferBill.set(jobField, jobVid);
                }
            }));
        });
    }

    @Override
    public void setAMainOrg(List<DynamicObject> transferBillDys) {
        // The same one-element set is the value for every key in the request map.
        Set<Long> set = new HashSet<>();
        set.add(103010L);
        // Only OUT-originated bills go into the request. Each is keyed by ba_po_adminorg.id,
        // falling back to arealitycompany.id, and bills sharing a key keep the first entry.
        List<DynamicObject> outBills = transferBillDys.stream()
                .filter(temp -> TransferOriginatorEnum.OUT.getOriginator().equals(temp.getString("originator")))
                .collect(Collectors.toList());
        Map<Long, Set<Long>> invokeParam = outBills.stream().collect(
                Collectors.toMap(TransferBillServiceImpl::getAOrgId, temp -> set, (k1, k2) -> k1));

        // One call covers all keys; a null or empty reply returns with no bill changed.
        List<Map<String, Long>> hrbuList = PersonExternalService.getInstance().invokeGetHrBuByBusinessType(invokeParam, 1010L);
        if (ObjectUtils.isEmpty(hrbuList)) {
            return;
        }
        // When an adminOrgId repeats, the first hrBuId wins.
        Map<Long, Long> adminOrgIdMap = hrbuList.stream().collect(Collectors.toMap(temp -> temp.get("adminOrgId"), temp ->
                temp.get("hrBuId"), (k1, k2) -> k1));
        // Only OUT bills are written here, so an OUT bill whose org has no entry gets org set to
        // null.
        outBills.forEach(transferBillDy -> transferBillDy.set("org", adminOrgIdMap.get(getAOrgId(transferBillDy))));
    }

    private static long getAOrgId(DynamicObject transferBillDy) {
        long adminOrgId = transferBillDy.getLong("ba_po_adminorg.id");
        return adminOrgId != 0L ? adminOrgId : transferBillDy.getLong("arealitycompany.id");
    }

    @Override
    public void setBMainOrg(DynamicObject transferBillDy) {
        // Only IN-originated bills get bmainorg, copied from the org id reached through bb_a_tid;
        // all other bills keep their current value.
        String originator = transferBillDy.getString("originator");
        if (TransferOriginatorEnum.IN.getOriginator().equals(originator)) {
            transferBillDy.set("bmainorg", transferBillDy.get("bb_a_tid.org.id"));
        }
    }

    @Override
    public DynamicObject[] getMyTransferBills(long employeeId) {
        // Returns the bills of one employee that the employee started, with originator MY, loading
        // every single-entity field.
        QFilter employeeFilter = new QFilter("bb_em_tid", "=", employeeId);
        QFilter originatorQFilter = new QFilter("originator", "=", TransferOriginatorEnum.MY.getOriginator());
        return TransferBillRepository.getInstance().query(TransferPageHelperUtil.getInstance().getSingleAllFieldsStr(), new QFilter[]{employeeFilter, originatorQFilter});
    }

    @Override
    public void setAJobInfoEnable(IFormView formView) {
    }

    /**
     * 默认带出a侧的岗位信息方法
     *
     * @param dataModel 单据数据模型
     */
    @Override
    public void setDefaultAEvaluationJobInfo(IDataModel dataModel) {
        // Copies B-side job data to the A side only when the A evaluation job, grade and level are
        // all empty, so values already chosen are never overwritten. Writes go through
        // dataModel.setValue, not onto the entity directly.
        DynamicObject dataEntity = dataModel.getDataEntity();
        DynamicObject aEvaluationJob = dataEntity.getDynamicObject("aevaluationjob");
        DynamicObject aJobGrade = dataEntity.getDynamicObject("ajobgrade");
        DynamicObject aJobLevel = dataEntity.getDynamicObject("ajoblevel");
        if (aEvaluationJob == null && aJobGrade == null && aJobLevel == null) {
            dataModel.setValue("ajoborg", dataEntity.get("bjoborg"));
            DynamicObject bEvaluationJob = dataEntity.getDynamicObject("bevaluationjob");
            dataModel.setValue("aevaluationjob", bEvaluationJob);
            Object bJobGradeScm = dataEntity.get("bjobgradescm");
            dataModel.setValue("ajobgradescm", bJobGradeScm);
            Object bJobGrade = dataEntity.get("bjobgrade");
            dataModel.setValue("ajobgrade", bJobGrade);
            Object bJobLevelScm = dataEntity.get("bjoblevelscm");
            dataModel.setValue("ajoblevelscm", bJobLevelScm);
            Object bJobLevel = dataEntity.get("bjoblevel");
            dataModel.setValue("ajoblevel", bJobLevel);
            Object bJobClassText = dataEntity.get("bjobclasstext");
            dataModel.setValue("ajobclasstext", bJobClassText);
            // Job scheme, family, class and sequence come from the B evaluation job itself and are
            // skipped when there is none.
            if (null != bEvaluationJob) {
                Object jobScm = bEvaluationJob.get("jobscm");
                // Only the first entry of the multi-basedata jobscm collection is used, by its
                // fbasedataid; an empty collection leaves ajobscm unchanged.
                if (jobScm instanceof MulBasedataDynamicObjectCollection && ((MulBasedataDynamicObjectCollection) jobScm).size() > 0) {
                    dataModel.setValue("ajobscm", ((MulBasedataDynamicObjectCollection) jobScm).get(0).get("fbasedataid"));
                }
                Object jobFamily = bEvaluationJob.get("jobfamily");
                dataModel.setValue("ajobfamily", jobFamily);
                Object jobClass = bEvaluationJob.get("jobclass");
                dataModel.setValue("ajobclass", jobClass);
                Object jobSeq = bEvaluationJob.get("jobseq");
                dataModel.setValue("ajobseq", jobSeq);
            }
        }
    }

    @Override
    public void setDefaultAEvaluationJobInfo(DynamicObject dataEntity) {
        DynamicObject aEvaluationJob = dataEntity.getDynamicObject("aevaluationjob");
        DynamicObject aJobGrade = dataEntity.getDynamicObject("ajobgrade");
        DynamicObject aJobLevel = dataEntity.getDynamicObject("ajoblevel");
        if (aEvaluationJob == null && aJobGrade == null && aJobLevel == null) {
            dataEntity.set("ajoborg", dataEntity.get("bjoborg"));
            DynamicObject bEvaluationJob = dataEntity.getDynamicObject("bevaluationjob");
            dataEntity.set("aevaluationjob", bEvaluationJob);
            Object bJobGradeScm = dataEntity.get("bjobgradescm");
            dataEntity.set("ajobgradescm", bJobGradeScm);
            Object bJobGrade = dataEntity.get("bjobgrade");
            dataEntity.set("ajobgrade", bJobGrade);
            Object bJobLevelScm = dataEntity.get("bjoblevelscm");
            dataEntity.set("ajoblevelscm", bJobLevelScm);
            Object bJobLevel = dataEntity.get("bjoblevel");
            dataEntity.set("ajoblevel", bJobLevel);
            Object bJobClassText = dataEntity.get("bjobclasstext");
            dataEntity.set("ajobclasstext", bJobClassText);
            if (null != bEvaluationJob) {
                Object jobScm = bEvaluationJob.get("jobscm");
                if (jobScm instanceof MulBasedataDynamicObjectCollection && ((MulBasedataDynamicObjectCollection) jobScm).size() > 0) {
                    dataEntity.set("ajobscm", ((MulBasedataDynamicObjectCollection) jobScm).get(0).get("fbasedataid"));
                }
                Object jobFamily = bEvaluationJob.get("jobfamily");
                dataEntity.set("ajobfamily", jobFamily);
                Object jobClass = bEvaluationJob.get("jobclass");
                dataEntity.set("ajobclass", jobClass);
                Object jobSeq = bEvaluationJob.get("jobseq");
                dataEntity.set("ajobseq", jobSeq);
            }
        }
    }

    @Override
    public void setTransferInLabel(IFormView formView, Map<String, String> labelMap) {
        // A null or empty map does nothing, and formView is not touched.
        if (labelMap == null || labelMap.size() < 1) {
            return;
        }
        IDataModel model = formView.getModel();
        // Keys are label control names and values are model field keys. A label shows the name
        // when the value is an object with a non-empty name, the text when it is a String, and "-"
        // when the value is empty.
        labelMap.forEach((labelName, labelValue) -> {
            Label lblSource = formView.getControl(labelName);
            Object value = model.getValue(labelValue);
            if (value instanceof DynamicObject) {
                DynamicObject dy = (DynamicObject) value;
                if (StringUtils.isNotEmpty(dy.getString("name"))) {
                    lblSource.setText(dy.getString("name"));
                }
            }
            if (value instanceof String) {
                lblSource.setText(String.valueOf(value));
            }
            // This check runs last, so an empty value replaces any text set above. An object with
            // an empty name leaves the label's earlier text, unless HRObjectUtils.isEmpty judges
            // the value empty.
            if (HRObjectUtils.isEmpty(value)) {
                lblSource.setText("-");
            }
        });
    }
}
