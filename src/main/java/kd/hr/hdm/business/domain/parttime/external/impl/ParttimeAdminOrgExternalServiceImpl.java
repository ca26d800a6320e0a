/*
 * Wraps remote HR services behind IParttimeAdminOrgExternalService: each method packs its
 * arguments into one InvokeHandler call and casts the untyped reply. The position and job-history
 * methods return the reply as it comes, null included. The two permission methods unpack a result
 * object into a list of ids, where an empty list covers both a missing reply and unrestricted
 * access.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hdm.business.application.common.dto.InvokeParam;
import kd.hr.hdm.business.application.transfer.service.handler.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;

/**
 * @Description 组织外部接口服务
 */
public class ParttimeAdminOrgExternalServiceImpl implements IParttimeAdminOrgExternalService {

    @Override
    public HrApiResponse<Map<String, Object>> invokeQueryPositionHis(List<Long> positionIdList, Date targetDate) {
        // The reply is cast without checking, so a reply of another type fails here with a
        // ClassCastException.
        return (HrApiResponse<Map<String, Object>>) InvokeHandler.getInstance().invokeService(new InvokeParam(
                "hrmp", "hbpm",
                "IPositionService", "queryPositionHis"), positionIdList, targetDate, "");
    }

    @Override
    public Map<String, Object> invokeQueryPositionHisByVid(List<Long> positionIdVidList) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam(
                "hrmp", "hbpm",
                "IPositionService", "queryPositionHisByVid"), positionIdVidList);
    }

    @Override
    public Map<String, Object> invokeQueryStdPosition(List<Long> standardPositionIdList, Date targetDate) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam(
                        "hrmp", "hbpm",
                        "IStandardPositionQueryService", "queryStandardPosition")
                , standardPositionIdList, targetDate);
    }

    /**
     * 根据人员+权限方案+实体+权限项ID获取授权的维度值id（如用户赋予1组织 2公司 则返回【1，2】）
     * @param objects
     * @return java.util.List<java.lang.Long> 维度值id
     */
    @Override
    public List<Long> invokeGetEntityDimValue(Object[] objects){
        // objects is forwarded unchanged as the argument list of the permission query, so its
        // order and content must match what getEntityDimValue expects.
        DimValueResult result = (DimValueResult) InvokeHandler.getInstance().invokeService(new InvokeParam(
                "hrmp", "hrcs",
                "IHRCSBizDataPermissionService", "getEntityDimValue"), objects);

        // A missing reply yields a new empty list rather than null, so callers can iterate without
        // a check.
        if (result == null ) {
            return new ArrayList<>();
        }
        // Only a restricted grant carries explicit ids. Each id entry is converted to a Long and
        // collected in its original order, so a restricted reply with three ids gives a
        // three-element list.
        if (!result.isAll()) {
            List<Long> idList = Lists.newArrayListWithExpectedSize(result.getDimValueIds().size());
            result.getDimValueIds().forEach(item -> {
                idList.add(HRJSONUtils.getLongValOfCustomParam(item));
            });
            return idList;
        }

        // Reached when isAll is true. Full access is reported as an empty list, the same as a
        // missing reply, so callers cannot tell the two apart from the list alone.
        return new ArrayList<>();
    }

    /**
     * 根据任职信息id获得任职历史base信息
     * @param param
     * @return kd.hr.hbp.common.api.HrApiResponse
     */
    @Override
    public HrApiResponse queryJobHisInfoByBoIdToMap(Map<Long, List<Date>> param) {
        return (HrApiResponse) InvokeHandler.getInstance().invokeService(new InvokeParam(
                "hrmp", "hbjm",
                "IHBJMJobService", "queryJobHisInfoByBoIdToMap"), param);
    }

    /**
     * @param entityNumber
     * @param permItemId
     * @param propKey
     * @return java.util.List<java.lang.Long>
     * @desc 根据授权方案和实体编码、权限项编码和索引属性的值获取授权数据
     */
    @Override
    public List<Long> invokeGetAuthorizedAdminOrgSet(String entityNumber, String permItemId, String propKey) {
        // The current user's id comes from the request context, followed by a fixed code and the
        // three caller arguments, in the order the remote permission service reads them.
        Object[] objects = new Object[]{RequestContext.get().getCurrUserId(),
                "1WX49GDDDZ0V", entityNumber, permItemId, propKey};
        AuthorizedOrgResult result = (AuthorizedOrgResult) InvokeHandler.getInstance()
                .invokeService(new InvokeParam(
                        "hrmp", "hrcs",
                        "IHRCSBizDataPermissionService",
                        "getAuthorizedAdminOrgSet"), objects);
        // With a restricted grant, the org list is returned as the result object delivers it; with
        // full-org permission or no reply, the method returns a new empty list.
        if (result != null && !result.isHasAllOrgPerm()) {
            return result.getHasPermOrgs();
        }
        return new ArrayList<>();
    }


}
