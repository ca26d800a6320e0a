/*
 * Implements the job client by forwarding each request to the hbjm application's IHBJMJobService,
 * IHBJMJobGradeScmService or IHBJMJobLevelScmService through HRMServiceHelper.invokeHRMPService,
 * then casting the untyped result. Every method first rejects empty input with a warning, but what
 * it returns then differs. The invoke* methods return null, so callers must null-check them. The
 * map- and list-returning methods return empty collections instead. The two range methods keyed by
 * job id build on the matching invoke* method and reindex its row list by each row's jobBoId.
 */
package kd.hr.hdm.business.infrastructure.client.hbjm.impl;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;

public class JobExternalServiceImpl implements JobExternalService {

    private static final Log LOGGER = LogFactory.getLog(JobExternalServiceImpl.class);


    @Override
    public HrApiResponse invokeQueryJobHisInfoByNumberToMap(List<String> jobNumber, Date tbDate) {
        // An empty number list returns null without a remote call; the date is not checked and is
        // passed through as given.
        if (CollectionUtils.isEmpty(jobNumber)) {
            LOGGER.warn("jobNumber is empty");
            return null;
        }
        return (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService",
                "queryJobHisInfoByNumberToMap",
                new Object[]{jobNumber, tbDate});
    }

    @Override
    public HrApiResponse invokeQueryJobGradeRangeByScmId(List<Map<String, Object>> paramList) {
        if (CollectionUtils.isEmpty(paramList)) {
            LOGGER.warn("infos is empty");
            return null;
        }
        // The scenario range services take the caller's language as a second argument, so a
        // RequestContext must be present; lang.name() sends the enum constant's name.
        Lang lang = RequestContext.get().getLang();
        return (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobGradeScmService", "queryJobGradeRangeByScmId", new Object[]{paramList,lang.name()});
    }

    @Override
    public HrApiResponse invokeQueryJobLevelRangeByScmId(List<Map<String, Object>> paramList) {
        if (CollectionUtils.isEmpty(paramList)) {
            LOGGER.warn("infos is empty");
            return null;
        }
        Lang lang = RequestContext.get().getLang();
        return (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobLevelScmService", "queryJobLevelRangeByScmId", new Object[]{paramList,lang.name()});
    }

    @Override
    public HrApiResponse invokeQueryJobGradeScmIdByNumberToMap(Set<String> jobGradeScmNumbers) {
        if (CollectionUtils.isEmpty(jobGradeScmNumbers)){
            LOGGER.warn("jobGradeScmNumbers is empty");
            return null;
        }
        // The set is copied into an ArrayList so the remote method receives a List; the set's
        // iteration order decides the list order.
        return (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobGradeScmService", "queryJobGradeScmIdByNumberToMap", new Object[]{Lists.newArrayList(jobGradeScmNumbers)});
    }

    @Override
    public HrApiResponse invokeQueryJobLevelScmIdByNumberMap(Set<String> jobLevelScmNumbers) {
        if (CollectionUtils.isEmpty(jobLevelScmNumbers)){
            LOGGER.warn("jobLevelScmNumbers is empty");
            return null;
        }
        return (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobLevelScmService", "queryJobLevelScmIdByNumberMap", new Object[]{Lists.newArrayList(jobLevelScmNumbers)});
    }

    @Override
    public HrApiResponse invokeQueryJobLevelRangeByJobBoIds(List<Long> jobIds, Date tbDate) {
        if (CollectionUtils.isEmpty(jobIds)) {
            LOGGER.warn("jobIds is empty");
            return null;
        }
        return (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService",
                "queryJobLevelRangeByJobBoIds",
                new Object[]{jobIds, tbDate});
    }

    @Override
    public HrApiResponse invokeQueryJobGradeRangeByJobBoIds(List<Long> jobIds, Date tbDate) {
        if (CollectionUtils.isEmpty(jobIds)) {
            LOGGER.warn("jobIds is empty");
            return null;
        }
        return (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService",
                "queryJobGradeRangeByJobBoIds",
                new Object[]{jobIds, tbDate});
    }

    @Override
    public Map<Long, String> invokeQueryJobClassLongNameByJobAndBsedToMap(List<Long> jobIds, Date date) {
        if (CollectionUtils.isEmpty(jobIds)) {
            LOGGER.warn("jobIds is empty");
            // Unlike the invoke* methods, this one returns an immutable empty map on empty input,
            // so callers can read it but not add to it.
            return Collections.emptyMap();
        }
        return (Map<Long, String>) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService",
                "queryJobClassLongNameByJobAndBsedToMap",
                new Object[]{jobIds, date});
    }

    @Override
    public Map<Long, Map<String, Object>> queryJobGradeRangeByJobBoIds(List<Long> jobIds, Date tbDate) {
        if (CollectionUtils.isEmpty(jobIds)) {
            LOGGER.warn("jobIds is empty");
            return Collections.emptyMap();
        }
        // Reuses the invoke method, which returns null on empty input, hence the null check that
        // follows.
        HrApiResponse jobGradeResult = invokeQueryJobGradeRangeByJobBoIds(jobIds, tbDate);
        if (jobGradeResult != null) {
            // The response data is expected to be a list of row maps; data that is not a List
            // fails here with ClassCastException.
            List<Map<String, Object>> jobGradeData = (List<Map<String, Object>>) jobGradeResult.getData();
            if (CollectionUtils.isNotEmpty(jobGradeData)) {
                // Rows are keyed by their jobBoId value, and the raw Map cast is needed because
                // get returns Object. On duplicate ids the first row wins: rows [{jobBoId:10,x},
                // {jobBoId:10,y}, {jobBoId:11,z}] give {10 → x row, 11 → z row}.
                return (Map) jobGradeData.stream().collect(
                        Collectors.toMap(jobGrade -> jobGrade.get("jobBoId"), jobGrade -> jobGrade, (v1, v2) -> v1));
            }
        }
        // The fallback for a null response or an empty row list is a mutable empty HashMap.
        return new HashMap<>(0);
    }

    @Override
    public Map<Long, Map<String, Object>> queryJobLevelRangeByJobBoIds(List<Long> jobIds, Date tbDate) {
        if (CollectionUtils.isEmpty(jobIds)) {
            LOGGER.warn("jobIds is empty");
            return Collections.emptyMap();
        }
        HrApiResponse jobLevelResult = invokeQueryJobLevelRangeByJobBoIds(jobIds, tbDate);
        if (jobLevelResult != null) {
            List<Map<String, Object>> jobLevelData = (List<Map<String, Object>>) jobLevelResult.getData();
            if (CollectionUtils.isNotEmpty(jobLevelData)) {
                // Same reindexing as the grade variant: the first row seen for each jobBoId is
                // kept.
                return (Map) jobLevelData.stream().collect(
                        Collectors.toMap(jobLevel -> jobLevel.get("jobBoId"), jobLevel -> jobLevel, (v1, v2) -> v1));
            }
        }
        // Here the fallback is the immutable Collections.emptyMap, so callers must not write into
        // it.
        return Collections.emptyMap();
    }

    @Override
    public List<Map<String, Object>> queryJobHisInfoByBoIdToMap(List<Long> jobIds, Date tbDate) {
        if (CollectionUtils.isEmpty(jobIds)) {
            LOGGER.warn("jobIds is empty");
            return Collections.emptyList();
        }
        HrApiResponse response = (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService",
                "queryJobHisInfoByBoIdToMap",
                new Object[]{jobIds, tbDate});
        // The whole response is logged at info level through its toString.
        LOGGER.info("queryJobHisInfoByBoIdToMap response:{}", response);
        // Data is returned only when the response reports success and carries data. Otherwise the
        // result is an empty list, so a failed call looks the same to the caller as no matching
        // jobs.
        if (response.isSuccess() && response.getData() != null) {
            return (List<Map<String, Object>>) response.getData();
        }
        return Collections.emptyList();
    }
}
