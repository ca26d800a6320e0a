/*
 * Declares the organisation- and permission-facing remote lookups used in part-time processing:
 * position history by date or by version, standard position periods, job history by record id, and
 * the dimension values or admin orgs the current user is authorised for. Callers get the
 * implementation through getInstance and then call any method, since no method depends on another.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.parttime.external.impl.ParttimeAdminOrgExternalServiceImpl;

/**
 * @Description 组织外部接口服务
 */
public interface IParttimeAdminOrgExternalService {

    /**
     * Returns the shared ParttimeAdminOrgExternalServiceImpl from InstanceGenUtil, so every caller
     * works with one object.
     */
    static IParttimeAdminOrgExternalService getInstance(){
        return (IParttimeAdminOrgExternalService) InstanceGenUtil.getSingletonInstance(ParttimeAdminOrgExternalServiceImpl.class);
    }

    /**
     * 查询职位在目标日期的历史信息
     * @param positionIdList 职位
     * @param targetDate 目标日期
     * @return kd.hr.hbp.common.api.HrApiResponse<java.util.Map<java.lang.String,java.lang.Object>>
     */
    HrApiResponse<Map<String, Object>> invokeQueryPositionHis(List<Long> positionIdList, Date targetDate);

    /**
     * 根据版本id查询职位历史信息
     * @param positionIdVidList 版本id
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> invokeQueryPositionHisByVid(List<Long> positionIdVidList);

    /**
     * 查询标准岗位与TargetDate最匹配的时间段
     * @param standardPositionIdList
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> invokeQueryStdPosition(List<Long> standardPositionIdList, Date targetDate);

    /**
     * 根据人员+权限方案+实体+权限项ID获取授权的维度值id（如用户赋予1组织 2公司 则返回【1，2】）
     * @param objects
     * @return java.util.List<java.lang.Long> 维度值id
     */
    List<Long> invokeGetEntityDimValue(Object[] objects);

    /**
     * 根据任职信息id获得任职历史base信息
     * @param boIdDates
     * @return kd.hr.hbp.common.api.HrApiResponse
     */
    HrApiResponse queryJobHisInfoByBoIdToMap(Map<Long, List<Date>> boIdDates);


    /**
     * Returns the admin org ids the current user is authorised for on the given entity, permission
     * item and property; an empty list also stands for full access.
     */
    List<Long> invokeGetAuthorizedAdminOrgSet(String entityNumber, String permItemId, String propKey);
}
