/*
 * Resolves the imported job (ajob) code to a job id, but only for transfer rows without a position
 * code, because rows with a position code are skipped entirely. cacheNumbers collects the
 * qualifying codes. listAllIdByNumber removes duplicates and queries job history data in one call
 * to build a code-to-id map. number2Id writes the resolved id back into each row and records the
 * reverse id-to-code mapping, so the batch step must run after every row is cached and before any
 * row is converted.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.transfer.dto.TransferEntryImportNumberToIdBO;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;

/**
 * @desc : 评定任职信息 “职务”字段导入处理类
 */
public class JobImportHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(JobImportHandler.class);

    /**
     * May contain the same code more than once; duplicates are removed only when the query is
     * built.
     */
    private final List<String> jobNumbers;
    private final Map<String, Long> jobNumberAndIdMap;
    /**
     * Filled by number2Id only for codes that resolved, and exposed through getJobIdAndNumberMap.
     */
    private final Map<Long, String> jobIdAndNumberMap;

    /**
     * 校验结果场景标识
     */
    private static final String ERROR_SCENE = "jobNumber2Id";

    public JobImportHandler(TransferEntryImportNumberToIdBO transferEntryImportNumberToIdBO) {
        super(transferEntryImportNumberToIdBO);
        this.jobNumbers = new ArrayList<>(0);
        this.jobNumberAndIdMap = new ConcurrentHashMap<>(0);
        this.jobIdAndNumberMap = new ConcurrentHashMap<>(0);
    }

    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        String number = getJsonBaseDataDyNumber(jsonObject, "ajob");
        String posNumber = getJsonBaseDataDyNumber(jsonObject, "aposition");
        // Uses the same condition as the early return in number2Id, so only codes that will
        // actually be converted are queried.
        if (HRStringUtils.isEmpty(posNumber) && HRStringUtils.isNotEmpty(number)) {
            this.jobNumbers.add(number);
        }
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            try {
                LOGGER.info("start JobImportHandler listAllIdByNumber");
                // No codes means no remote call, and the code-to-id map stays empty.
                if (!this.jobNumbers.isEmpty()) {
                    JobExternalService jobExternalService = JobExternalService.getInstance();
                    // 去重
                    List<String> distinctJobNumbers = jobNumbers.stream().distinct().collect(Collectors.toList());
                    LOGGER.info("JobImportHandler#listAllIdByNumber#distinctJobNumbers:{}", distinctJobNumbers);
                    HrApiResponse jobHisSimpleInfo = jobExternalService.invokeQueryJobHisInfoByNumberToMap(distinctJobNumbers, null);
                    // A missing response or missing data returns the rows unmarked; number2Id
                    // later reports each of their codes as unmatched.
                    if (jobHisSimpleInfo == null || jobHisSimpleInfo.getData() == null) {
                        LOGGER.warn("JobImportHandler listAllIdByNumber jobHisSimpleInfo is null");
                        return importSource;
                    }
                    DynamicObjectCollection collection = (DynamicObjectCollection) jobHisSimpleInfo.getData();
                    // Converts the returned history records into the code-to-id map, which is
                    // merged into the handler's map.
                    Map<String, Long> jobInfoMap = hisBaseDataToNumberBoIdGroupMap(collection);
                    this.jobNumberAndIdMap.putAll(jobInfoMap);
                }
                LOGGER.info("end JobImportHandler listAllIdByNumber");
            } catch (Exception e) {
                // 查询失败
                LOGGER.error("JobImportHandler#listAllIdByNumber#invokeParam : {}", importSource.toString(), e);
                // On any failure, every row with a job code is marked with the no-match message.
                // The error is then rethrown as a system-error KDException, so the batch stops
                // after the marking.
                importSource.forEach(temp -> {
                    JSONObject jsonObject = temp.getJsonObject();
                    ValidateContext validateContext = temp.getValidateContext();
                    String number = getJsonBaseDataDyNumber(jsonObject, "ajob");
                    if (HRStringUtils.isNotEmpty(number)) {
                        validateContext.setCompleteValidResult(ERROR_SCENE,
                                String.format(Locale.ROOT, ResManager.loadKDString("没有匹配到编码为“%1$s”对应的调入任职职位ID，请检查。",
                                        "EntryImportNumberToIdBO_6", "hr-hdm-business"), number));
                    }
                });
                throw new KDException(e, BosErrorCode.systemError);
            } finally {
                // Logs the code-to-id map whether the query succeeded, returned early or failed.
                LOGGER.info("JobImportHandler#jobNumberAndIdMap:{}", jobNumberAndIdMap);
            }
            return importSource;
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        JSONObject importData = entryImportWrapper.getJsonObject();
        ValidateContext validateContext = entryImportWrapper.getValidateContext();
        JSONObject aPosition = importData.getJSONObject("aposition");
        // Rows with a position code are left untouched, mirroring the filter in cacheNumbers.
        if (aPosition != null && HRStringUtils.isNotEmpty(aPosition.getString("number"))) {
            return;
        }
        JSONObject jobJsonObject = importData.getJSONObject("ajob");
        if (jobJsonObject != null && !HRStringUtils.isEmpty(jobJsonObject.getString("number"))) {
            String jobNumber = jobJsonObject.getString("number");
            Long jobId = this.jobNumberAndIdMap.get(jobNumber);
            // A code absent from the batch result is reported with the code itself in the message,
            // and the row is not changed.
            if (jobId == null) {
                LOGGER.info("JobImportHandler#number2Id#jobJsonObject jobid is null");
                validateContext.setCompleteValidResult(ERROR_SCENE,
                        String.format(Locale.ROOT, ResManager.loadKDString("没有匹配到编码为“%1$s”对应的调入任职职位ID，请检查。",
                                "EntryImportNumberToIdBO_6", "hr-hdm-business"), jobNumber));
                return;
            }
            this.jobIdAndNumberMap.put(jobId, jobNumber);
            // The id is written into the existing ajob object, which is then used to rebuild the
            // row's job field with the ba_po_job entity key.
            JsonObjectUtil.updateJSONObject(jobJsonObject, jobId);
            JsonObjectUtil.genJSONObjectFromOld(importData, jobJsonObject, "ba_po_job");

        }
    }

    public Map<String, Long> getJobNumberAndIdMap() {
        return this.jobNumberAndIdMap;
    }

    public Map<Long, String> getJobIdAndNumberMap() {
        return this.jobIdAndNumberMap;
    }

}
