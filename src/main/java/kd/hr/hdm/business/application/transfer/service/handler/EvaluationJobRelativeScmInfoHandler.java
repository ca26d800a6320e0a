/*
 * Gathers reference data for the base jobs already resolved by the EvaluationJobImportHandler, so
 * that other handlers can read it later. One batch step reads that handler's job map and queries
 * the job service, as of the current date, for each job's history records. It groups those records
 * by job number and also fetches each job's job-class long name, keyed by job id. Both results
 * replace this handler's maps through the setters. The per-entry hooks do nothing, so entries pass
 * through unchanged and only the two maps change.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.transfer.dto.TransferEntryImportNumberToIdBO;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;

/**
 * 基准职务相关的职等方案及职系信息查询
 **/
public class EvaluationJobRelativeScmInfoHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(EvaluationJobRelativeScmInfoHandler.class);

    /**
     * Starts as an empty map so the getter never returns null before the batch step runs; the
     * setter replaces it as a whole instead of merging into it.
     */
    Map<String, List<Map<String, Object>>> jobgradeScmInfo = new ConcurrentHashMap<>();

    Map<Long, String> jobClassInfoMap = new ConcurrentHashMap<>();

    public EvaluationJobRelativeScmInfoHandler(TransferEntryImportNumberToIdBO transferEntryImportNumberToIdBO) {
        super(transferEntryImportNumberToIdBO);
    }

    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {

    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        // Always returns the same list it receives; its only effect is filling the two maps.
        return entryImportWrappers -> {
            LOGGER.info("start genEvaluationJobBoid");
            // Reads a sibling handler from the shared handler registry, so that handler must be
            // registered under this key and must have filled its job map before this function
            // runs.
            EvaluationJobImportHandler evaluationJobImportHandler =
                (EvaluationJobImportHandler)entryImportNumberToIdBO.getExecuteHandler().get("EvaluationJobImportHandler");
            Map<String, Long> evaluationJobMap = evaluationJobImportHandler.getEvaluationJobMap();
            // With no resolved base jobs, neither remote query is made and both maps keep their
            // current contents.
            if (evaluationJobMap != null && !evaluationJobMap.isEmpty()) {
                Collection<Long> values = evaluationJobMap.values();
                List<Map<String, Object>> data = JobExternalService.getInstance()
                    .queryJobHisInfoByBoIdToMap(new ArrayList<>(values), new Date());
                // If the history query returns nothing, the job-class query is skipped as well.
                if (CollectionUtils.isEmpty(data)) {
                    return entryImportWrappers;
                }
                // 存储新职务与职级关系
                Map<String, List<Map<String, Object>>> jobgradeScmInfo =
                    data.stream().collect(Collectors.groupingBy(temp -> (String)temp.get("number")));
                this.setJobgradeScmInfo(jobgradeScmInfo);
                Map<Long, String> jobClassInfoMap = JobExternalService.getInstance()
                    .invokeQueryJobClassLongNameByJobAndBsedToMap(new ArrayList<>(values), new Date());
                // 存储新职系
                this.setJobClassInfoMap(jobClassInfoMap);
                LOGGER.info("end genEvaluationJobBoid");
                return entryImportWrappers;
            } else {
                return entryImportWrappers;
            }
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {

    }

    public Map<String, List<Map<String, Object>>> getJobgradeScmInfo() {
        return jobgradeScmInfo;
    }

    public void setJobgradeScmInfo(Map<String, List<Map<String, Object>>> jobgradeScmInfo) {
        this.jobgradeScmInfo = jobgradeScmInfo;
    }

    public Map<Long, String> getJobClassInfoMap() {
        return jobClassInfoMap;
    }

    public void setJobClassInfoMap(Map<Long, String> jobClassInfoMap) {
        this.jobClassInfoMap = jobClassInfoMap;
    }
}
