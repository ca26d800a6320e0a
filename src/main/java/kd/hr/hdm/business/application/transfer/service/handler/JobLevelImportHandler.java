/*
 * Resolves the "ajoblevel" column of transfer import rows from a job level name to a job level id,
 * scoped by the row's job level scheme. cacheNumbers runs per row first and collects one (scheme
 * id, name) query pair per row. The function from listAllIdByNumber then sends all pairs in one
 * remote query and fills jobLevelScmInfoMap. number2Id runs per row last: it replaces the name
 * with the found id, then checks the id against the level range that EvaluationJobImportHandler or
 * PositionImportHandler has already loaded.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.transfer.dto.TransferEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;

/**
 * 职级导入处理
 */
public class JobLevelImportHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(JobLevelImportHandler.class);
    /**
     * Query pairs gathered by cacheNumbers, each holding "scmId" and "joblevelName"; sent as one
     * batch by listAllIdByNumber.
     */
    private final List<Map<String, Object>> queryJobLevelInfoParam = new ArrayList<>();
    /**
     * Maps scheme id concatenated with level name to level id, e.g. scheme 12 and name "A" give
     * key "12A"; a value of 0 means the query returned no level for that pair.
     */
    private final Map<String,Long> jobLevelScmInfoMap = new ConcurrentHashMap<>();

    /**
     * Key under which this handler records validation failures on a row.
     */
    private static final String ERROR_SCENE = "joblevelnumber2Id";

    public JobLevelImportHandler(TransferEntryImportNumberToIdBO transferEntryImportNumberToIdBO) {
        super(transferEntryImportNumberToIdBO);
    }

    /**
     * Rows without a job level are skipped; a level without a scheme is failed here, since a name
     * can only be resolved within a scheme.
     */
    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        JSONObject jobLevel = jsonObject.getJSONObject("ajoblevel");
        if(jobLevel == null){
            return;
        }
        // The scheme id is read from the row as already stored; 0 means no scheme was given.
        long jobLevelScmId = getJsonBaseDataDyId(jsonObject, "ajoblevelscm");
        if (jobLevelScmId == 0L) {
            entryImportWrapper.setCompleteValidResult(ERROR_SCENE, ResManager.loadKDString("“职级”和“职级方案”需同时填写。", "JobLevelImportHandler_0", "hr-hdm-business"));
            return;
        }
        String jobLevelName = jobLevel.getString("name");
        Map<String, Object> jobLevelQueryParam = new HashMap<>(8);
        jobLevelQueryParam.put("scmId",jobLevelScmId);
        jobLevelQueryParam.put("joblevelName",jobLevelName);
        queryJobLevelInfoParam.add(jobLevelQueryParam);
    }

    /**
     * Returns a pass-through function whose only effect is filling jobLevelScmInfoMap; the rows
     * come back unchanged and are not validated here.
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            // No rows asked for a level, so the remote call is skipped.
            if(queryJobLevelInfoParam.isEmpty()){
                return importSource;
            }
            HrApiResponse result = JobExternalService.getInstance().invokeQueryJobLevelRangeByScmId(queryJobLevelInfoParam);
            List<Map<String, Object>> data = (List<Map<String, Object>>)result.getData();
            // Builds the key in the same scheme-id-plus-name form that number2Id looks up; when
            // several results give the same key the first one is kept.
            Map<String, Long> jobLevelInfoMap = data.stream().collect(Collectors.toMap(jobLevelInfo -> {
                try {
                    // The scheme id forms the first part of the key; a missing scheme id becomes 0.
                    Long scmId = null == jobLevelInfo.get("scmId")?0L:(Long) jobLevelInfo.get("scmId");
                    DynamicObject jobLevel = (DynamicObject) jobLevelInfo.get("joblevel");
                    // When a level was found, its localized name forms the key; otherwise the name
                    // echoed back from the query is used, so an unmatched pair still gets a key
                    // with value 0.
                    if (!HRObjectUtils.isEmpty(jobLevel)) {
                        OrmLocaleValue name = (OrmLocaleValue) jobLevel.get("name");
                        return  scmId + name.getLocaleValue();
                    } else {
                        String joblevelName = null==jobLevelInfo.get("joblevelName")?"":(String)jobLevelInfo.get("joblevelName");
                        return scmId + joblevelName;
                    }
                } catch (Exception e) {
                    // Any cast or lookup failure is logged with the offending map and rethrown as
                    // a system error, which aborts the whole batch.
                    if(jobLevelInfo != null){
                        LOGGER.error("JobLevelImportHandler listAllIdByNumber foreach error map info :{}", jobLevelInfo.toString());
                    }else{
                        LOGGER.error("JobLevelImportHandler listAllIdByNumber foreach error map is empty");
                    }
                    throw new KDException(e, BosErrorCode.systemError);
                }
            }, temp -> {
                // The value is the level's id, or 0 when the query found no level for the pair.
                DynamicObject jobLevel = (DynamicObject)temp.get("joblevel");
                return HRObjectUtils.isEmpty(jobLevel)?0L:jobLevel.getLong("id");
            },(k1, k2) -> k1));
            jobLevelScmInfoMap.putAll(jobLevelInfoMap);
            return importSource;
        };
    }


    /**
     * Must run after listAllIdByNumber has filled jobLevelScmInfoMap, and after the evaluation job
     * and position handlers have built their range maps.
     */
    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        LOGGER.info("start genJobLevelName2Id");
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        JSONObject aJobLevel = jsonObject.getJSONObject("ajoblevel");
        long aJobLevelScmId = getJsonBaseDataDyId(jsonObject, "ajoblevelscm");
        if (aJobLevel == null || aJobLevelScmId == 0L) {
            return;
        }
        String aJobLevelName = aJobLevel.getString("name");
        // The key is built the same way as in listAllIdByNumber, so scheme 12 with name "A" looks
        // up "12A".
        Long jobLevelId = jobLevelScmInfoMap.get(aJobLevelScmId+aJobLevelName);
        // A missing entry or a 0 value both mean the name does not exist in the scheme; the row
        // fails and no range check is done.
        if (null != jobLevelId && jobLevelId != 0L ) {
            jsonObject.put("ajoblevel", JsonObjectUtil.genJSONObject.apply(jobLevelId));
        } else {
            entryImportWrapper.setCompleteValidResult(ERROR_SCENE, ResManager.loadKDString("职级与职级范围不匹配。",
                    "JobLevelImportHandler_1", "hr-hdm-business"));
            return;
        }
        boolean evaluationJobIsCtr = entryImportWrapper.isEvaluationJobIsCtr();
        long aEvaluationJobId = getJsonBaseDataDyId(jsonObject, "aevaluationjob");
        // An evaluation job's level range takes precedence; an empty or missing range means no
        // constraint.
        if (aEvaluationJobId != 0L) {
            EvaluationJobImportHandler evaluationJobImportHandler =(EvaluationJobImportHandler)this.entryImportNumberToIdBO.getExecuteHandler().get("EvaluationJobImportHandler");
            Map<Long, List<Long>> jobIdAndJobLevelRangeMap = evaluationJobImportHandler.getJobIdAndJobLevelRangeMap();
            List<Long> aEvaluationJobLevelRange =  jobIdAndJobLevelRangeMap.get(aEvaluationJobId);
            if(CollectionUtils.isNotEmpty(aEvaluationJobLevelRange) && !aEvaluationJobLevelRange.contains(jobLevelId)){
                entryImportWrapper.setCompleteValidResult(ERROR_SCENE, ResManager.loadKDString("职级与职级范围不匹配。",
                        "JobLevelImportHandler_1", "hr-hdm-business"));
            }
        } else if (evaluationJobIsCtr){
            long aPositionId = getJsonBaseDataDyId(jsonObject, "aposition");
            if (aPositionId != 0L) {
                PositionImportHandler positionImportHandler = (PositionImportHandler)this.entryImportNumberToIdBO.getExecuteHandler().get("PositionImportHandler");
                Map<Long, List<Long>> noRelJobLevelRangMap = positionImportHandler.getNoRelJobLevelRangMap();
                List<Long> aPositionJobLevelRange = noRelJobLevelRangMap.get(aPositionId);
                if(CollectionUtils.isNotEmpty(aPositionJobLevelRange) && !aPositionJobLevelRange.contains(jobLevelId)){
                    entryImportWrapper.setCompleteValidResult(ERROR_SCENE, ResManager.loadKDString("职级与职级范围不匹配。",
                            "JobLevelImportHandler_1", "hr-hdm-business"));
                }
            }
        }
        LOGGER.info("end genJobLevelName2Id");
    }

    /**
     * Returns the live list, so callers see and can change the pairs this handler collected.
     */
    public List<Map<String, Object>> getQueryJobLevelInfoParam() {
        return this.queryJobLevelInfoParam;
    }
}
