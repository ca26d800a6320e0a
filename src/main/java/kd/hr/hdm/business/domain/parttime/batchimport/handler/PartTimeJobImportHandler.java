/*
 * Turns the job numbers in part-time import rows into job ids, in three steps that must run in
 * order. cacheNumbers first collects each row's "ba_po_job" number into jobList. The function from
 * listAllIdByNumber then sends the whole list to JobExternalService in one call and fills jobMap
 * with the enabled jobs, keyed by number. number2Id reads only jobMap, so it finds nothing until
 * that query has run. It then rewrites each row's job object into one carrying the boid, and it
 * skips rows that also name a position.
 */
package kd.hr.hdm.business.domain.parttime.batchimport.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.parttime.service.batchimport.PartTimeEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;

public class PartTimeJobImportHandler extends AbstractImportHandler {
    private static final Log LOGGER = LogFactory.getLog(PartTimeJobImportHandler.class);

    /**
     * A list, so duplicates are kept: ten rows naming job "J01" add "J01" ten times, and all ten
     * go into the remote query.
     */
    private List<String> jobList = new ArrayList<String>();
    /**
     * Maps job number to boid for enabled jobs only. setJobMap replaces it once the batch query
     * finishes; until then it stays empty.
     */
    private Map<String, Long> jobMap = new ConcurrentHashMap<String, Long>();

    public PartTimeJobImportHandler(PartTimeEntryImportNumberToIdBO partTimeEntryImportNumberToIdBO) {
        super(partTimeEntryImportNumberToIdBO);
    }

    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        // A row without a "ba_po_job" object adds nothing. A job object with no "number" adds a
        // null entry.
        JSONObject baseData = entryImportWrapper.getJsonObject().getJSONObject("ba_po_job");
        if (baseData == null) {
            return;
        }
        String number = baseData.getString("number");

        this.jobList.add(number);

    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        // The returned function hands back the same list it receives. Its only effect is to
        // replace jobMap.
        return importSource -> {
            try {
                LOGGER.info("start JobImportHandler genOrgNumberIdMap");
                // With no cached numbers there is no remote call and jobMap keeps its earlier
                // contents, which start out empty.
                if (!jobList.isEmpty()) {
                    HrApiResponse jobHisSimpleInfo = JobExternalService.getInstance().invokeQueryJobHisInfoByNumberToMap(jobList, null);
                    DynamicObjectCollection data = (DynamicObjectCollection) jobHisSimpleInfo.getData();
                    // Only records whose "enable" equals the string "1" are kept, so a disabled
                    // job is later treated as unmatched. When two records share a number, the
                    // first wins: records ("J01", 10) and ("J01", 11) give J01 → 10. Any exception
                    // here, including a failed cast, lands in the catch below.
                    Map<String, Long> jobinfoMap = data.stream()
                            .filter(temp -> temp.get("enable").equals("1")) // 过滤禁用的数据
                            .collect(Collectors.toMap(
                                    temp -> ((String) temp.get("number")), // key 职务编号
                                    temp -> ((Long) temp.get("boid")), // value 职务boid
                                    (k1, k2) -> k1 // value保留一个（冲突时使用第一个）
                            ));
                    setJobMap((jobinfoMap));
                }
                LOGGER.info("end JobImportHandler genOrgNumberIdMap");
            } catch (Exception e) {
                LOGGER.error("EntryImportSerivceImpl JobImportHandler listAllIdByNumber error exception is : ", e);
                LOGGER.error("EntryImportSerivceImpl JobImportHandler JobImportHandler invokeParam : {}", importSource.toString());
                // On failure, every row that has a job object gets the jobNumber2Id validation
                // result. The exception is then rethrown as KDException, so number2Id never runs
                // against an empty map.
                importSource.forEach(temp -> {
                    JSONObject ajob = temp.getJsonObject().getJSONObject("ba_po_job");
                    if (ajob != null) {
                        temp.getValidateContext().setCompleteValidResult("jobNumber2Id",
                                ResManager.loadKDString("兼职职位编码无匹配的基础资料。", "PartTimeJobImportHandler_0", "hr-hdm-business", new Object[0]));
                    }
                });
                throw new KDException(e, BosErrorCode.systemError);
            }
            return importSource;
        };

    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        try {
            LOGGER.info("start jobNumber2Id");
            JSONObject importSource = entryImportWrapper.getJsonObject();
            // Rows that name a position are left alone here, whatever their job says. Rows with no
            // job object return with no validation result.
            if (importSource.get("ba_po_position") != null || importSource.get("ba_po_job") == null) {
                return;
            }
            String number = (String) ((JSONObject) entryImportWrapper.getJsonObject().get("ba_po_job")).get("number");
            Long jobId = jobMap.get(number);
            // A number missing from jobMap, whether unknown or disabled, records the jobNumber2Id
            // validation result.
            if (jobId == null) {
                entryImportWrapper.getValidateContext().setCompleteValidResult("jobNumber2Id", String.format(ResManager.loadKDString("兼职职位编码无匹配的基础资料。", "PartTimeJobImportHandler_0", "hr-hdm-business", new Object[0]), number));
            }
            // The original object, which held only the number, is replaced by one built from the
            // id with "boid" set. The number moves to "ba_po_job_no" so it can still be shown.
            JSONObject jobObj = JsonObjectUtil.genJSONObject.apply(jobId);
            jobObj.put("boid", jobId);
            entryImportWrapper.getJsonObject().put("ba_po_job", jobObj);
            entryImportWrapper.getJsonObject().put("ba_po_job_no", number);
            LOGGER.info("end jobNumber2Id jobId :", jobId);
        } catch (Exception e) {
            LOGGER.error("error jobNumber2Id exception:", e);
            // The catch reads the number again to build the message, then marks the row and
            // rethrows.
            String number = (String) ((JSONObject) entryImportWrapper.getJsonObject().get("ba_po_job")).get("number");
            entryImportWrapper.getValidateContext().setCompleteValidResult("jobNumber2Id", String.format(ResManager.loadKDString("兼职职位编码无匹配的基础资料。", "PartTimeJobImportHandler_0", "hr-hdm-business", new Object[0]), number));
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    public List<String> getJobList() {
        return jobList;
    }

    public Map<String, Long> getJobMap() {
        return jobMap;
    }

    public void setJobList(List<String> jobList) {
        this.jobList = jobList;
    }

    /**
     * Replaces the reference outright, so number2Id sees whatever map the query produced.
     */
    public void setJobMap(Map<String, Long> jobMap) {
        this.jobMap = jobMap;
    }
}
