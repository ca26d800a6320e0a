/*
 * Implements the position client by forwarding calls to the hbpm application's IPositionService
 * and IStandardPositionQueryService through HRMServiceHelper.invokeHRMPService. Most methods pass
 * their arguments straight through and cast the result. Only invokeQueryPositionHis short-circuits
 * on an empty id list. The position-version method is the one that post-processes: it turns the
 * string keys of the response data into Long keys and wraps any failure in a KDException.
 */
package kd.hr.hdm.business.infrastructure.client.hbpm.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;

/**
 * 要素对象对外服务接口
 */
public class PositionExternalServiceImpl implements PositionExternalService {

    private static final Log LOGGER = LogFactory.getLog(PositionExternalServiceImpl.class);

    @Override
    public Map<String, Object> invokeQueryPositionHis(List<Long> positionIdList, Date date) {
        // An empty id list returns a mutable empty map without calling hbpm.
        if (CollectionUtils.isEmpty(positionIdList)) {
            return new HashMap<>(0);
        }
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService",
                "queryPositionHis", new Object[]{positionIdList, date});
    }

    @Override
    public HrApiResponse<Map<String, Object>> queryPositionHis(List<Long> positionIdList, Date date, String selectProperties) {
        // No input check here: null or empty lists reach the remote service as given.
        return (HrApiResponse<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService",
                "queryPositionHis", new Object[]{positionIdList, date, selectProperties});
    }

    @Override
    public Map<String, Object> queryPositionHisByNumber(List<String> numbers, Date date) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService",
                "queryPositionHisByNumber", new Object[]{numbers, date});
    }

    @Override
    public HrApiResponse<List<DynamicObject>> queryPositionHisByNumber(List<String> numbers, Date date, String selectProperties) {
        return (HrApiResponse<List<DynamicObject>>) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService",
                "queryPositionHisByNumber", new Object[]{numbers, date, selectProperties});
    }

    @Override
    public Map<String, Object> queryStandardPositionByOrg(List<Long> orgIdList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IStandardPositionQueryService", "queryStandardPositionByOrg", new Object[]{orgIdList});
    }


    @Override
    public Map<Long, Object> queryJobLevelGradeRangeAndScmOfPositionVersion(List<Long> idList, Date date) {
        // This map is filled only from a non-empty response; an empty response yields it still
        // empty rather than null.
        Map<Long, Object> resultMap = new HashMap<>();
        try {
            LOGGER.info("queryJobLevelGradeRangeAndScmByPositionVersion#numberList:{},date:{}",idList,date);
            HrApiResponse<Map<String, Object>> result = (HrApiResponse<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                    "hbpm", "IPositionService", "queryJobLevelGradeRangeAndScmOfPositionVersion", new Object[]{idList, date});
            LOGGER.info("queryJobLevelGradeRangeAndScmOfPositionVersion#apiResponse:{}",result);
            // When HRObjectUtils.isEmpty reports the response empty, the else branch logs the
            // requested ids at error level and the empty map is still returned.
            if (!HRObjectUtils.isEmpty(result)) {
                LOGGER.info("invoke queryJobLevelGradeRangeAndScmOfPositionVersion");
                LOGGER.info(result.toString());
                Map<String, Object> resultMapSub = result.getData();
                if (!HRObjectUtils.isEmpty(resultMapSub)) {
                    for (Map.Entry<String, Object> entry : resultMapSub.entrySet()) {
                        // Keys arrive as strings and are converted with
                        // HRJSONUtils.getLongValOfCustomParam. If two key strings convert to the
                        // same Long, the entry iterated later overwrites the earlier one.
                        resultMap.put(HRJSONUtils.getLongValOfCustomParam(entry.getKey()), entry.getValue());
                    }
                }
            } else {
                LOGGER.error(String.valueOf(idList));
            }
            return resultMap;
        } catch (Exception e) {
            LOGGER.error("invoke queryJobLevelGradeRangeAndScmOfPositionVersion failed!", e);
            throw new KDException(e, BosErrorCode.systemError);
        }
    }
}
