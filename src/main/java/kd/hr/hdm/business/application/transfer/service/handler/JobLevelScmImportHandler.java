/*
 * Resolves the job level scheme number on transfer import rows to a scheme id and cross-checks it
 * against the scheme implied by the evaluation job or position. cacheNumbers collects scheme
 * numbers per row; the function from listAllIdByNumber merges them with the position handler's
 * scheme numbers, queries them remotely in one call, and fills the number-to-id and
 * id-to-create-org maps. number2Id then runs per row: it picks the scheme to store, records
 * mismatches, and fills the job organization when the row lacks one. It relies on
 * EvaluationJobImportHandler and PositionImportHandler maps being populated before number2Id runs.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.transfer.dto.TransferEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;

/**
 * description:职级方案导入处理
 */

public class JobLevelScmImportHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(JobLevelScmImportHandler.class);
    /**
     * Scheme numbers collected from rows by cacheNumbers.
     */
    private final Set<String> jobLevelScmNumberSet;
    /**
     * Scheme number to scheme id ("boid"), filled from the remote query.
     */
    private final Map<String, Long> jobLevelNumberAndIdMap;
    /**
     * Scheme id to its create org id, used by number2Id to fill "ajoborg".
     */
    private final Map<Long, Long> jobLevelScmIdAndCreateOrgId;

    /**
     * Key under which this handler records validation failures on a row.
     */
    private static final String ERROR_SCENE = "jobLevelScm2Id";

    public JobLevelScmImportHandler(TransferEntryImportNumberToIdBO transferEntryImportNumberToIdBO) {
        super(transferEntryImportNumberToIdBO);
        jobLevelScmNumberSet = ConcurrentHashMap.newKeySet();
        jobLevelNumberAndIdMap = new ConcurrentHashMap<>(16);
        jobLevelScmIdAndCreateOrgId = new ConcurrentHashMap<>(0);
    }


    /**
     * Rows without a scheme number add nothing; duplicates collapse because the field is a set.
     */
    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        String number = getJsonBaseDataDyNumber(jsonObject,"ajoblevelscm");
        if(HRStringUtils.isEmpty(number)){
            return;
        }
        jobLevelScmNumberSet.add(number);
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return entryImportWrappers -> {
            try {
                // Position schemes are included so the one remote call also resolves numbers the
                // position handler needs.
                PositionImportHandler positionImportHandler = (PositionImportHandler)this.entryImportNumberToIdBO.getExecuteHandler().get("PositionImportHandler");
                Set<String> positionNoRelJobLevelScmNumberSet = positionImportHandler.getNoRelJobLevelScmNumberSet();
                Set<String> queryJobLevelScmNumberSet = new HashSet<>(16);
                queryJobLevelScmNumberSet.addAll(positionNoRelJobLevelScmNumberSet);
                queryJobLevelScmNumberSet.addAll(jobLevelScmNumberSet);
                if(!queryJobLevelScmNumberSet.isEmpty()){
                    HrApiResponse jobLevelScmInfo = JobExternalService.getInstance().invokeQueryJobLevelScmIdByNumberMap(queryJobLevelScmNumberSet);
                    // A null response or any code other than "200" fails every row that has a
                    // scheme, because none of its numbers could be resolved.
                    if(jobLevelScmInfo != null && jobLevelScmInfo.getCode().equals("200")){
                        List<Map<String, Object>> jobLevelData = (List<Map<String, Object>>) jobLevelScmInfo.getData();
                        // If the response repeats a number, the later entry overwrites the earlier
                        // one in both maps.
                        for (Map<String, Object> temp : jobLevelData) {
                            String jobLevelNumber = (String)temp.get("number");
                            Long jobLevelScmId = (Long)temp.get("boid");
                            Long createOrg =(Long)temp.get("createorg");
                            jobLevelScmIdAndCreateOrgId.put(jobLevelScmId,createOrg);
                            jobLevelNumberAndIdMap.put(jobLevelNumber,jobLevelScmId);

                        }
                    } else {
                        entryImportWrappers.forEach(temp->{
                            if(temp.getJsonObject().getJSONObject("ajoblevelscm")!= null){
                                temp.setCompleteValidResult(ERROR_SCENE,ResManager.loadKDString("职级方案编码无匹配的基础资料。", "JobLevelScmImportHandler_0", "hr-hdm-business"));
                            }
                        });
                    }
                }
            return entryImportWrappers;
            }finally {
                // Maps are logged only when they have between 1 and 99 entries, keeping large
                // imports out of the log.
                if(!CollectionUtils.isEmpty(jobLevelNumberAndIdMap) && jobLevelNumberAndIdMap.size() < 100){
                    LOGGER.info("JobLevelScmImportHandler jobLevelScmIdAndCrateOrgId:{}",jobLevelScmIdAndCreateOrgId);
                    LOGGER.info("JobLevelScmImportHandler jobLevelNumberAndIdMap:{}",jobLevelNumberAndIdMap);
                }
            }
        };
    }


    /**
     * Outcomes when a scheme number is given: unknown number fails; a known number that differs
     * from the non-zero scheme implied by an evaluation job fails and is replaced by the implied
     * one; otherwise its id is stored. With no number, the implied scheme is stored if any, else
     * the job level is cleared when an evaluation job exists or evaluation is controlled. Example:
     * job 5 implies scheme 7, the number resolves to 9, so the row fails and "ajoblevelscm"
     * becomes 7.
     */
    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        long evaluationJobId = getJsonBaseDataDyId(jsonObject, "aevaluationjob");
        String aJobLevelScmNumber = getJsonBaseDataDyNumber(jsonObject, "ajoblevelscm");
        boolean evaluationJobIsCtr = entryImportWrapper.isEvaluationJobIsCtr();
        EvaluationJobImportHandler evaluationJobImportHandler = (EvaluationJobImportHandler)this.entryImportNumberToIdBO.getExecuteHandler().get("EvaluationJobImportHandler");
        Map<Long, Long> jobIdAndCreateOrgIdMap = evaluationJobImportHandler.getJobIdAndCrateOrgIdMap();
        Map<Long, Long> jobIdAndJobLevelScmIdMap = evaluationJobImportHandler.getJobIdAndJobLevelScmIdMap();
        long relativeJobLevelScmId = getRelativeJobLevelScmId(jsonObject,jobIdAndJobLevelScmIdMap,evaluationJobId,evaluationJobIsCtr);
        if(HRStringUtils.isNotEmpty(aJobLevelScmNumber)){
            // A number absent from the query results maps to 0 and fails the row.
            long inputJobLevelScmId = Optional.ofNullable(jobLevelNumberAndIdMap.get(aJobLevelScmNumber)).orElse(0L);
            if(inputJobLevelScmId == 0L){
                entryImportWrapper.setCompleteValidResult(ERROR_SCENE,ResManager.loadKDString("职级方案编码无匹配的基础资料。", "JobLevelScmImportHandler_0", "hr-hdm-business"));
                return;
            }
            if(relativeJobLevelScmId != inputJobLevelScmId && relativeJobLevelScmId != 0L && evaluationJobId != 0L) {
                Object aposition = jsonObject.get("aposition");
                Object ajob  = jsonObject.get("ajob");
                // The message names the position when the row has one, otherwise the job; it is
                // used only when evaluation is controlled, otherwise a plain job mismatch message
                // is used.
                String controlMsg ="";
                if (aposition != null) {
                    controlMsg = ResManager.loadKDString("已配置评定信息受任职信息控制，查询出“岗位”关联的职级方案与填写的不一致。", "JobLevelScmImportHandler_2", "hr-hdm-business");
                } else if(ajob!=null){
                    controlMsg = ResManager.loadKDString("已配置评定信息受任职信息控制，查询出“职位”关联的职级方案与填写的不一致。", "JobLevelScmImportHandler_3", "hr-hdm-business");
                }
                String validResult = evaluationJobIsCtr?controlMsg: ResManager.loadKDString("调动后职级方案与调动后评定职位不匹配。", "JobLevelScmImportHandler_1", "hr-hdm-business");
                entryImportWrapper.setCompleteValidResult(ERROR_SCENE,validResult);
                jsonObject.put("ajoblevelscm", JsonObjectUtil.genJSONObject.apply(relativeJobLevelScmId));
                if(relativeJobLevelScmId == 0L &&evaluationJobIsCtr){
                    jsonObject.put("ajoblevel",null);
                }
                return;
            }
            jsonObject.put("ajoblevelscm", JsonObjectUtil.genJSONObject.apply(inputJobLevelScmId));
        } else {
            if (relativeJobLevelScmId != 0L) {
                jsonObject.put("ajoblevelscm", JsonObjectUtil.genJSONObject.apply(relativeJobLevelScmId));
            } else {
                if(evaluationJobId != 0L || evaluationJobIsCtr){
                    jsonObject.put("ajoblevel",null);
                }
            }
        }
        // The job's create org wins when the evaluation job has a known scheme; otherwise the
        // create org of the scheme now stored on the row is used.
        long aJobOrgId;
        if (jobIdAndJobLevelScmIdMap.containsKey(evaluationJobId)) {
            aJobOrgId = Optional.ofNullable(jobIdAndCreateOrgIdMap.get(evaluationJobId)).orElse(0L);
        } else {
            aJobOrgId = Optional.ofNullable(jobLevelScmIdAndCreateOrgId.get(getJsonBaseDataDyId(jsonObject,"ajoblevelscm"))).orElse(0L);
        }
        // An org already on the row is never overwritten, and 0 means none was found.
        if(jsonObject.get("ajoborg")== null && aJobOrgId != 0L){
            jsonObject.put("ajoborg",JsonObjectUtil.genJSONObject.apply(aJobOrgId));
        }

    }

    /**
     * Returns the scheme tied to the evaluation job; only when that is 0, evaluation is controlled
     * and a position exists does it fall back to the position's scheme. Example: no job scheme,
     * controlled, position 3 mapped to scheme 8 gives 8; 0 means no implied scheme.
     */
    private long getRelativeJobLevelScmId(JSONObject jsonObject,Map<Long, Long> jobIdAndJobLevelScmIdMap,long evaluationJobId,boolean evaluationJobIsCtr) {
        long jobLevelScmId = 0L;
        if (evaluationJobId != 0L) {
            jobLevelScmId = Optional.ofNullable(jobIdAndJobLevelScmIdMap.get(evaluationJobId)).orElse(0L);
        }
        long aPositionId = getJsonBaseDataDyId(jsonObject, "aposition");
        if (jobLevelScmId == 0L && evaluationJobIsCtr && aPositionId != 0L) {
            PositionImportHandler positionImportHandler = (PositionImportHandler)this.entryImportNumberToIdBO.getExecuteHandler().get("PositionImportHandler");
            Map<Long, Long> positionIdAndJobLevelScmIdMap = positionImportHandler.getNoRelJobPositionIdAndJobLevelScmIdMap();
            jobLevelScmId = Optional.ofNullable(positionIdAndJobLevelScmIdMap.get(aPositionId)).orElse(0L);
        }
        return jobLevelScmId;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<String> getJobLevelScmNumberSet() {
        return jobLevelScmNumberSet;
    }

    /**
     * Returns the live map; it is empty until listAllIdByNumber has run.
     */
    public Map<String, Long> getJobLevelNumberAndIdMap() {
        return jobLevelNumberAndIdMap;
    }
}
