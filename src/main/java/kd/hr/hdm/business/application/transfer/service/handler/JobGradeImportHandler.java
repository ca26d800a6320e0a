/*
 * Turns the job grade on each imported transfer entry, given by name and grade scheme, into a
 * grade id and checks it against the allowed grade range. The work runs in three phases.
 * cacheNumbers collects one query per row and flags rows that have a grade but no scheme.
 * listAllIdByNumber sends all queries in one batch call and builds a lookup keyed by scheme id
 * joined with grade name. number2Id looks up each row, replaces the grade with its id and then
 * validates it. The phases must run in this order, because each one reads state filled by the one
 * before.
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
 * 本职等 导入处理类
 **/
public class JobGradeImportHandler extends AbstractImportHandler {

    private final static Log LOGGER = LogFactory.getLog(JobGradeImportHandler.class);

    /**
     * One map per row that has both a grade and a scheme, with the keys scmId and jobgradeName.
     * Duplicates are kept and sent as they are in the single batch call.
     */
    private final List<Map<String, Object>> queryJobGradeInfoParam = new ArrayList<>();

    /**
     * The key is the scheme id followed by the grade name; for example, scheme 1001 and grade "M3"
     * give "1001M3". The value is the grade id, or 0 when no grade record came back.
     */
    private final Map<String, Long> jobGradeScmInfoMap = new ConcurrentHashMap<>();

    /**
     * Scene key under which every validation message from this handler is recorded on the entry.
     */
    private static final String ERROR_SCENE = "jobgradenumber2Id";

    public JobGradeImportHandler(TransferEntryImportNumberToIdBO transferEntryImportNumberToIdBO) {
        super(transferEntryImportNumberToIdBO);
    }

    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        JSONObject jobGrade = jsonObject.getJSONObject("ajobgrade");

        // Rows without a grade are skipped with no error, even when a scheme is filled.
        if(jobGrade == null) {
            return;
        }

        long jobGradeScmId = getJsonBaseDataDyId(jsonObject, "ajobgradescm");

        //已填本职等时，判断本职等方案是否为空
        if(jobGradeScmId == 0L){
            entryImportWrapper.setCompleteValidResult(ERROR_SCENE,
                ResManager.loadKDString("“职等”和“职等方案”需同时填写。", "JobGradeImportHandler_0", "hr-hdm-business", new Object[0]));
            return;
        }

        String jobGradeName = jobGrade.getString("name");
        Map<String, Object> jobGradeQueryParam = new HashMap<>(2);
        jobGradeQueryParam.put("scmId", jobGradeScmId);
        jobGradeQueryParam.put("jobgradeName", jobGradeName);
        queryJobGradeInfoParam.add(jobGradeQueryParam);
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            try{
                // When no row needs a query, the remote call is skipped and the lookup stays
                // empty.
                if(queryJobGradeInfoParam.isEmpty()){
                    return importSource;
                }

                //根据scmId批量查，入参Map要key分别是scmId和jobgradeName的值
                HrApiResponse result = JobExternalService.getInstance().invokeQueryJobGradeRangeByScmId(queryJobGradeInfoParam);
                List<Map<String, Object>> data = (List<Map<String, Object>>) result.getData();
                //处理数据列表拼接逻辑
                Map<String, Long> scmInfo = data.stream().collect(Collectors.toMap(temp -> {
                    try {
                        // A missing scmId becomes 0, so the key turns into something like "0M3".
                        Long scmId = null == temp.get("scmId") ? Long.valueOf(0L) : (Long) temp.get("scmId");
                        DynamicObject jobgrade = (DynamicObject) temp.get("jobgrade");
                        if(!HRObjectUtils.isEmpty(jobgrade)){
                            OrmLocaleValue name = (OrmLocaleValue) jobgrade.get("name");
                            return scmId + name.getLocaleValue();
                        }
                        String jobgradeName = null == temp.get("jobgradeName") ? "" : (String) temp.get("jobgradeName");
                        return scmId + jobgradeName;
                    } catch (Exception e) {
                        if (temp != null) {
                            LOGGER.error("JobLevelImportHandler listAllIdByNumber foreach error map info :{}",
                                temp.toString());
                        } else {
                            LOGGER.error("JobLevelImportHandler listAllIdByNumber foreach error map is empty");
                        }
                        throw new KDException(e, BosErrorCode.systemError);
                    }
                }, temp ->{
                    // 0 marks "no grade record"; number2Id treats it the same as not found.
                    DynamicObject jobgrade = (DynamicObject) temp.get("jobgrade");
                    return HRObjectUtils.isEmpty(jobgrade) ? 0L : jobgrade.getLong("id");
                }, (k1, k2) -> k1));
                // Merged into the existing lookup rather than replacing it.
                jobGradeScmInfoMap.putAll(scmInfo);
                return importSource;
            }catch (Exception e){
                LOGGER.error("JobLevelImportHandler listAllIdByNumber error ", e);
                throw new KDException(e, BosErrorCode.systemError);
            }
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        LOGGER.info("start genJobGradeName2Id");
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        JSONObject aJobGrade = jsonObject.getJSONObject("ajobgrade");
        long aJobGradeScmId = getJsonBaseDataDyId(jsonObject, "ajobgradescm");
        // Same skip rule as cacheNumbers, so rows already flagged there are not flagged again.
        if (aJobGrade == null || aJobGradeScmId == 0L) {
            return;
        }
        String aJobGradeName = aJobGrade.getString("name");
        // Long plus String concatenates, e.g. 1001 + "M3" gives "1001M3", which must match the key
        // built in listAllIdByNumber.
        Long jobGradeId = jobGradeScmInfoMap.get(aJobGradeScmId + aJobGradeName);
        if(jobGradeId == null || jobGradeId == 0L ){
            entryImportWrapper.setCompleteValidResult(ERROR_SCENE,
                    ResManager.loadKDString("职等与职等范围不匹配。", "JobGradeImportHandler_1", "hr-hdm-business", new Object[0]));
            return;
        }
        // The grade id is written even if a range check below fails.
        jsonObject.put("ajobgrade", JsonObjectUtil.genJSONObject.apply(jobGradeId));
        boolean evaluationJobIsCtr = entryImportWrapper.isEvaluationJobIsCtr();
        long aEvaluationJobId = getJsonBaseDataDyId(jsonObject, "aevaluationjob");
        // A filled base job takes priority. The position's range is used only when no base job is
        // filled and evaluationJobIsCtr is true.
        if (aEvaluationJobId != 0L) {
            EvaluationJobImportHandler evaluationJobImportHandler =  (EvaluationJobImportHandler)
                    entryImportNumberToIdBO.getExecuteHandler().get("EvaluationJobImportHandler");
            Map<Long, List<Long>> jobIdAndJobGradeRangeMap = evaluationJobImportHandler.getJobIdAndJobGradeRangeMap();
            List<Long> aEvaluationJobGradeRange = jobIdAndJobGradeRangeMap.get(aEvaluationJobId);
            // A missing or empty range means no restriction; only a non-empty range that lacks the
            // id is an error.
            if (CollectionUtils.isNotEmpty(aEvaluationJobGradeRange) && !aEvaluationJobGradeRange.contains(jobGradeId)) {
                entryImportWrapper.setCompleteValidResult(ERROR_SCENE,
                        ResManager.loadKDString("职等与职等范围不匹配。", "JobGradeImportHandler_1", "hr-hdm-business", new Object[0]));
            }
        } else if (evaluationJobIsCtr){
            // 未填基准职务时，按岗位的职等范围校验职等
            long aPositionId = getJsonBaseDataDyId(jsonObject, "aposition");
            // A position id of 0 means no position is given, so no range check is done.
            if (aPositionId != 0L) {
                PositionImportHandler positionImportHandler = (PositionImportHandler)
                        entryImportNumberToIdBO.getExecuteHandler().get("PositionImportHandler");
                Map<Long, List<Long>> noRelJobGradeRangMap = positionImportHandler.getNoRelJobGradeRangMap();
                List<Long> aPositionJobGradeRange = noRelJobGradeRangMap.get(aPositionId);
                if (CollectionUtils.isNotEmpty(aPositionJobGradeRange) && !aPositionJobGradeRange.contains(jobGradeId)) {
                    entryImportWrapper.setCompleteValidResult(ERROR_SCENE,
                            ResManager.loadKDString("职等与职等范围不匹配。", "JobGradeImportHandler_1", "hr-hdm-business", new Object[0]));
                }
            }
        }

        LOGGER.info("end genJobGradeName2Id");
    }

}
