/*
 * Resolves the aposition numbers of imported transfer rows to position boids. It also gathers what
 * later checks need about each position: its department, whether it is a standard position, its
 * job, and, for positions without a job, the grade and level ranges and their upper-limit
 * benchmark code settings. cacheNumbers collects numbers and clears ajob; the function from
 * listAllIdByNumber runs batched queries and fills the concurrent maps; number2Id then checks each
 * row against those maps and writes ids and job data back. Because number2Id compares against the
 * aorg id, the department must already be resolved when it runs.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.transfer.dto.TransferEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;

/**
 * Results accumulate in instance fields that are only ever added to, never cleared, so a reused
 * instance keeps earlier lookups.
 */
public class PositionImportHandler extends AbstractImportHandler {
    private final static Log LOGGER = LogFactory.getLog(OrgImportHandler.class);
    /**
     * Numbers collected by cacheNumbers, and the only input to the first query.
     */
    private final Set<String> positionNumbers = ConcurrentHashMap.newKeySet();
    /**
     * Maps position number to boid, filled from the first query. A number absent here fails in
     * number2Id.
     */
    private final Map<String, Long> positionNumberAndIdMap = new ConcurrentHashMap<>(16);
    /**
     * Keyed by position boid. A missing entry is treated as non-standard in number2Id.
     */
    private final Map<Long, Boolean> positionIdAndIsStandardPos = new ConcurrentHashMap<>(16);
    /**
     * Maps position boid to the value read from job.boid. number2Id treats both a missing entry
     * and 0 as "no job".
     */
    private final Map<Long, Long> positionAndJobIdMap = new ConcurrentHashMap<>(0);
    /**
     * Maps job boid to job number. It is filled only when job evaluation is controlled and the job
     * id is non-zero.
     */
    private final Map<Long, String> positionJobIdAndNumberMap = new ConcurrentHashMap<>(0);
    /**
     * Maps position boid to department boid, used to check that a non-standard position belongs to
     * the row's department.
     */
    private final Map<Long, Long> positionAndOrgIdMap = new ConcurrentHashMap<>(16);

    /**
     * 无职务岗位与职等上限基准编码设置关系，key：岗位ID,value:职等上限基准编码设置ID
     */
    private final Map<Long, Long> noRelJobPositionIdAndJobLevelScmIdMap = new ConcurrentHashMap<>(0);

    /**
     * 无职务岗位与职级上限基准编码设置关系，key：岗位ID,value:职级上限基准编码设置ID
     */
    private final Map<Long, Long> noRelJobPositionIdAndJobGradeScmIdMap = new ConcurrentHashMap<>(0);
    /**
     * 职等上限基准编码设置编码
     */
    private final Set<String> noRelJobLevelScmNumberSet = ConcurrentHashMap.newKeySet();
    /**
     * 职级上限基准编码设置编码
     */
    private final Set<String> noRelJobGradeScmNumberSet = ConcurrentHashMap.newKeySet();
    /**
     * 无职务岗位的职等范围，key：岗位ID,value:职等ID集合
     */
    private final Map<Long, List<Long>> noRelJobLevelRangMap = new ConcurrentHashMap<>(0);
    /**
     * 无职务岗位的职级范围，key：岗位ID,value:职级ID集合
     */
    private final Map<Long, List<Long>> noRelJobGradeRangMap = new ConcurrentHashMap<>(0);

    /**
     * Scene key for number-to-id failures. The department-membership check uses its own key,
     * validatePositionBelongsToOrg.
     */
    private static final String ERROR_SCENE = "positionNumber2Id";

    public PositionImportHandler(TransferEntryImportNumberToIdBO transferEntryImportNumberToIdBO) {
        super(transferEntryImportNumberToIdBO);
    }

    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        String number = getJsonBaseDataDyNumber(jsonObject, "aposition");
        if (HRStringUtils.isNotEmpty(number)) {
            // 填写了岗位时先清空职务
            jsonObject.put("ajob", null);
            positionNumbers.add(number);
        }
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            try {
                Set<String> positionNumbers = this.getPositionNumbers();
                LOGGER.info("start#PositionImportHandler#listAllIdByNumber,positionNumbers:{}", positionNumbers);
                // An early return still runs the finally block, so the maps are logged even when
                // nothing is queried.
                if (positionNumbers.isEmpty()) {
                    return importSource;
                }

                PositionExternalService positionExternalService = PositionExternalService.getInstance();
                // First query: one call for all numbers at the current time, asking for enable,
                // isstandardpos, boid and number.
                HrApiResponse<List<DynamicObject>> hrApiResponse = positionExternalService.queryPositionHisByNumber(new ArrayList<>(this.positionNumbers),
                        new Date(),
                        String.join(",", Lists.newArrayList("enable", "isstandardpos", "boid", "number")));
                LOGGER.warn("PlistAllIdByNumber#queryPositionHisByNumber#hrApiResponse：{}", hrApiResponse);

                // A failed or empty response leaves the rows unmarked here. positionNumberAndIdMap
                // then lacks their numbers, so number2Id reports each one as not matched.
                if (!hrApiResponse.isSuccess() || HRCollUtil.isEmpty(hrApiResponse.getData())) {
                    return importSource;
                }

                List<DynamicObject> positionHisSimpleData = hrApiResponse.getData();
                // The inherited helper turns the returned records into a number-to-boid map, and
                // those boids drive the second query.
                Map<String, Long> positionMap = hisBaseDataMapToNumberBoIdGroupMap(positionHisSimpleData);
                positionNumberAndIdMap.putAll(positionMap);
                List<Long> positionIds = new ArrayList<>(positionMap.values());
                if (CollectionUtils.isEmpty(positionIds)) {
                    LOGGER.warn("positionIds is empty");
                    return importSource;
                }

                // Second query, by boid, for the job, number, adminorg and standard flag of each
                // position version.
                HrApiResponse<Map<String, Object>> apiResponse = positionExternalService.queryPositionHis(positionIds,
                        new Date(),
                        String.join(",", Lists.newArrayList("job", "number", "adminorg", "isstandardpos")));
                LOGGER.warn("PlistAllIdByNumber#queryPositionHis#apiResponse：{}", apiResponse);
                if (!apiResponse.isSuccess() || kd.bos.orm.util.CollectionUtils.isEmpty(apiResponse.getData())) {
                    return importSource;
                }

                // Without hisdata no department or standard flag is recorded. number2Id then finds
                // positionOrgId null and the flag missing, so it rejects every position with the
                // belongs-to error.
                List<DynamicObject> hisData = (List<DynamicObject>) apiResponse.getData().get("hisdata");
                if (hisData == null) {
                    return importSource;
                }
                // The control flag of the first row decides, for the whole batch, whether job
                // numbers and no-job ranges are collected.
                boolean evaluationJobIsCtr = importSource.get(0).isEvaluationJobIsCtr();
                Set<Long> noJobPositionIds = new HashSet<>(16);
                hisData.forEach(positionDy -> {
                    Long positionId = positionDy.getLong("boid");
                    Long jobId = positionDy.getLong("job.boid");
                    String jobNumber = positionDy.getString("job.number");
                    // 组织字段兼容两种类型
                    Object adminOrg = positionDy.get("adminorg");
                    // adminorg may come as a loaded object, whose boid is taken directly, or as a
                    // bare id, for which the original haos_adminorghrf7 record is read to get its
                    // boid. That read runs once per position of the second kind, and any other
                    // type leaves no department entry.
                    if (adminOrg instanceof DynamicObject) {
                        positionAndOrgIdMap.put(positionId, ((DynamicObject) adminOrg).getLong("boid"));
                    } else if (adminOrg instanceof Long) {
                        // 按组织ID查询原始数据取boid
                        long adminOrgBoId = new HRBaseServiceHelper("haos_adminorghrf7").
                                queryOriginalOne("boid", adminOrg).getLong("boid");
                        positionAndOrgIdMap.put(positionId, adminOrgBoId);
                    }
                    // 岗位与 是否标准岗位的 映射
                    positionIdAndIsStandardPos.put(positionId, positionDy.getBoolean("isstandardpos"));
                    // The standard flag and job id are recorded for every returned position,
                    // whatever the control flag; only the steps below depend on it.
                    positionAndJobIdMap.put(positionId, jobId);
                    if (evaluationJobIsCtr) {
                        // A job id of 0 marks a position without a job, so the position is
                        // gathered for the range query instead of getting a job number.
                        if (jobId != 0L) {
                            positionJobIdAndNumberMap.put(jobId, jobNumber);
                        } else {
                            //查询岗位是否存在职等、职级范围
                            noJobPositionIds.add(positionId);
                        }
                    }
                });

                // This set is filled only when control is on. With control off, no range or
                // benchmark data is loaded, and number2Id sees 0 for both benchmark ids.
                if (noJobPositionIds.size() > 0) {
                    // 查询无职务岗位的职等职级范围及上限基准编码设置
                    Map<Long, Object> noJobPositionData = PositionExternalService.getInstance().queryJobLevelGradeRangeAndScmOfPositionVersion(
                            Lists.newArrayList(noJobPositionIds), new Date()
                    );
                    if (!kd.bos.orm.util.CollectionUtils.isEmpty(noJobPositionData)) {
                        noJobPositionData.forEach((positionId, positionInfo) -> {
                            // Each value is a map holding jobGradeData, jobgradescm,
                            // jobgradescmnumber, jobLevelData, joblevelscm and joblevelscmnumber.
                            Map<String, Object> jobLevelGradeRangeAndScmData = (Map<String, Object>) positionInfo;
                            List<DynamicObject> jobGradeData = (List<DynamicObject>) jobLevelGradeRangeAndScmData.get("jobGradeData");
                            Long jobGradeScmId = (Long) jobLevelGradeRangeAndScmData.get("jobgradescm");
                            // 记录岗位与职级上限基准编码设置
                            if (jobGradeScmId != null) {
                                // The id is stored even when it is 0; number2Id treats 0 the same
                                // as absent.
                                noRelJobPositionIdAndJobGradeScmIdMap.put(positionId, jobGradeScmId);
                            }

                            String jobGradeScmNumber = (String) jobLevelGradeRangeAndScmData.get("jobgradescmnumber");
                            if (HRStringUtils.isNotEmpty(jobGradeScmNumber)) {
                                // 记录职级上限基准编码
                                noRelJobGradeScmNumberSet.add(jobGradeScmNumber);
                            }
                            // The grade range is kept only when there is data and a non-zero
                            // benchmark id. Example: jobGradeData with ids 11 and 12 and
                            // jobgradescm 5 stores [11, 12]; with jobgradescm 0, the id map gets 0
                            // and no range is stored.
                            if (!kd.bos.orm.util.CollectionUtils.isEmpty(jobGradeData)
                                    && jobGradeScmId != null && jobGradeScmId != 0L) {
                                // 记录岗位与职级集合
                                List<Long> jobGradeIds = jobGradeData.stream()
                                        .map(dy -> dy.getLong("id"))
                                        .collect(Collectors.toList());
                                noRelJobGradeRangMap.put(positionId, jobGradeIds);
                            }

                            List<DynamicObject> jobLevelData = (List<DynamicObject>) jobLevelGradeRangeAndScmData.get("jobLevelData");
                            // 职等上限基准编码设置ID
                            Long jobLevelScmId = (Long) jobLevelGradeRangeAndScmData.get("joblevelscm");
                            // 职等上限基准编码设置编码
                            String jobLevelScmNumber = (String) jobLevelGradeRangeAndScmData.get("joblevelscmnumber");

                            if (jobLevelScmId != null) {
                                noRelJobPositionIdAndJobLevelScmIdMap.put(positionId, jobLevelScmId);
                            }
                            if (HRStringUtils.isNotEmpty(jobLevelScmNumber)) {
                                // 记录职等上限基准编码设置编码
                                noRelJobLevelScmNumberSet.add(jobLevelScmNumber);
                            }
                            // Levels follow the same rule as grades: a range without a non-zero
                            // benchmark id is dropped.
                            if (!kd.bos.orm.util.CollectionUtils.isEmpty(jobLevelData)
                                    && jobLevelScmId != null
                                    && jobLevelScmId != 0L) {
                                List<Long> jobLevelIds = jobLevelData.stream()
                                        .map(dy -> dy.getLong("id"))
                                        .collect(Collectors.toList());
                                // 记录岗位与职等集合
                                noRelJobLevelRangMap.put(positionId, jobLevelIds);
                            }
                        });
                    }
                }
                LOGGER.info("end PositionImportHandler listAllIdByNumber");
            } catch (Exception e) {
                LOGGER.error("EntryImportSerivceImpl PositionImportHandler listAllIdByNumber error ", e);
                LOGGER.error("EntryImportSerivceImpl PositionImportHandler listAllIdByNumber invokeParam : {}", importSource.toString());
                // Every row with a position number is marked not matched before the error is
                // rethrown, even rows that would have resolved. The finally block still logs
                // whatever the maps gathered so far.
                importSource.forEach(temp -> {
                    JSONObject jsonObject = temp.getJsonObject();
                    String number = getJsonBaseDataDyNumber(jsonObject, "aposition");
                    if (HRStringUtils.isNotEmpty(number)) {
                        temp.setCompleteValidResult(ERROR_SCENE, String.format(Locale.ROOT,
                                ResManager.loadKDString("没有匹配到编码为“%1$s”对应的调入岗位ID，请检查。", "EntryImportNumberToIdBO_4",
                                        "hr-hdm-business", new Object[0]), number));
                    }
                });
                throw new KDException(e, BosErrorCode.systemError);
            } finally {
                LOGGER.info("PositionImportHandler positionAndJobIdMap:{}", this.positionAndJobIdMap);
                LOGGER.info("PositionImportHandler positionJobIdAndNumberMap:{}", this.positionJobIdAndNumberMap);
                LOGGER.info("PositionImportHandler noRelJobPositionIdAndJobLevelScmIdMap:{}", this.noRelJobPositionIdAndJobLevelScmIdMap);
                LOGGER.info("PositionImportHandler noRelJobPositionIdAndJobGradeScmIdMap:{}", this.noRelJobPositionIdAndJobGradeScmIdMap);
                LOGGER.info("PositionImportHandler noRelJobLevelScmNumberSet:{}", this.noRelJobLevelScmNumberSet);
                LOGGER.info("PositionImportHandler noRelJobGradeScmNumberSet:{}", this.noRelJobGradeScmNumberSet);
                LOGGER.info("PositionImportHandler noRelJobLevelRangMap:{}", this.noRelJobLevelRangMap);
                LOGGER.info("PositionImportHandler noRelJobGradeRangMap:{}", this.noRelJobGradeRangMap);
            }
            // Returns the same list it was given, since the results live in the fields rather than
            // in the rows.
            return importSource;
        };
    }


    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        LOGGER.info("start PositionImportHandler number2Id");
        JSONObject importSource = entryImportWrapper.getJsonObject();
        JSONObject jsonObject = importSource.getJSONObject("aposition");
        if (jsonObject == null || HRStringUtils.isEmpty(jsonObject.getString("number"))) {
            return;
        }
        String positionNumber = jsonObject.getString("number");
        // Null when the first query did not return this number, or when the batch returned early
        // or failed.
        Long positionId = positionNumberAndIdMap.get(positionNumber);
        if (positionId == null) {
            LOGGER.info("PositionImportHandler#number2Id#jsonObject: positionId is null");
            entryImportWrapper.setCompleteValidResult(ERROR_SCENE, String.format(Locale.ROOT,
                    ResManager.loadKDString("没有匹配到编码为“%1$s”对应的调入岗位ID，请检查。", "EntryImportNumberToIdBO_4",
                            "hr-hdm-business", new Object[0]), positionNumber));
            return;
        }
        // 更新岗位id
        JsonObjectUtil.updateJSONObject(jsonObject, positionId);

        // 非标准岗位需校验是否属于调入部门
        long aOrgId = getJsonBaseDataDyId(importSource, "aorg");
        // positionOrgId is compared with the aorg id that OrgImportHandler.number2Id writes, so
        // that handler must run on the row first.
        Long positionOrgId = positionAndOrgIdMap.get(positionId);
        boolean isStandardPos = null == positionIdAndIsStandardPos.get(positionId) ?
                Boolean.FALSE : positionIdAndIsStandardPos.get(positionId);
        // Long and long compare by value here. Example: position department 100 and row department
        // 200 give the belongs-to error, while a standard position skips the check whatever its
        // department.
        if (!isStandardPos && (positionOrgId == null || positionOrgId != aOrgId)) {
            //标准岗时不需要判断岗位和部门的关系
            LOGGER.info("PositionImportHandler#number2Id#positionOrgId:{},aOrgId:{}", positionOrgId, aOrgId);
            entryImportWrapper.setCompleteValidResult("validatePositionBelongsToOrg",
                    ResManager.loadKDString("调入部门下不存在所填写的调入岗位。", "EntryImportDataBuilder_6",
                            "hr-hdm-business", new Object[0]));
            return;
        }

        // 回写岗位信息
        JsonObjectUtil.genJSONObjectFromOld(importSource, jsonObject, "ba_po_position");
        // A missing job entry becomes 0, so a row whose position has no job keeps the null ajob
        // set in cacheNumbers.
        Long jobId = Optional.ofNullable(
                this.positionAndJobIdMap.get(positionId)).orElse(0L);
        // 组装职务数据
        JSONObject jobJson = JsonObjectUtil.genJSONObject.apply(jobId);
        // 如果职务不为空
        if (jobId != 0L) {
            // 补充职务字段
            importSource.put("ajob", jobJson);
            importSource.put("ba_po_job", jobJson);
        }
        // Missing benchmark entries and stored zeros both become 0.
        Long jobLevelScmId = Optional.ofNullable(
                this.noRelJobPositionIdAndJobLevelScmIdMap.get(positionId)).orElse(0L);
        Long jobGradeScmId = Optional.ofNullable(
                this.noRelJobPositionIdAndJobGradeScmIdMap.get(positionId)).orElse(0L);

        // 无职务且无职等、职级上限基准编码设置时，不做职务控制
        if (jobId == 0L && jobLevelScmId == 0L && jobGradeScmId == 0L) {
            entryImportWrapper.setEvaluationJobIsCtr(false);
        }
    }

    /**
     * getPositionNumbers
     * @return 岗位编码set集合
     */
    public Set<String> getPositionNumbers() {
        // The getters return the fields themselves, so callers see, and can change, the live
        // collections.
        return positionNumbers;
    }

    /**
     * getPositionAndJobIdMap
     * @return 岗位ID和职务ID的map集合
     */
    public Map<Long, Long> getPositionAndJobIdMap() {
        return positionAndJobIdMap;
    }

    /**
     * getPositionJobIdAndNumberMap
     * @return  职务ID和职务编码map集合
     */
    public Map<Long, String> getPositionJobIdAndNumberMap() {
        return positionJobIdAndNumberMap;
    }

    /**
     * getNoRelJobPositionIdAndJobLevelScmIdMap
     * @return 无职务岗位与职等上限基准编码设置关系
     */
    public Map<Long, Long> getNoRelJobPositionIdAndJobLevelScmIdMap() {
        return noRelJobPositionIdAndJobLevelScmIdMap;
    }

    /**
     * getNoRelJobPositionIdAndJobGradeScmIdMap
     * @return 无职务岗位与职级上限基准编码设置关系
     */
    public Map<Long, Long> getNoRelJobPositionIdAndJobGradeScmIdMap() {
        return noRelJobPositionIdAndJobGradeScmIdMap;
    }

    /**
     * getNoRelJobLevelScmNumberSet
     * @return  职等上限基准编码设置编码
     */
    public Set<String> getNoRelJobLevelScmNumberSet() {
        return noRelJobLevelScmNumberSet;
    }

    /**
     * getNoRelJobGradeScmNumberSet
     * @return 职级上限基准编码设置编码
     */
    public Set<String> getNoRelJobGradeScmNumberSet() {
        return noRelJobGradeScmNumberSet;
    }

    /**
     * getNoRelJobLevelRangMap
     * @return 无职务岗位的职等范围
     */
    public Map<Long, List<Long>> getNoRelJobLevelRangMap() {
        return noRelJobLevelRangMap;
    }

    /**
     * getNoRelJobGradeRangMap
     * @return 无职务岗位的职级范围
     */
    public Map<Long, List<Long>> getNoRelJobGradeRangMap() {
        return noRelJobGradeRangMap;
    }

}
