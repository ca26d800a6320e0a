/*
 * Declares the administrative-organization lookups used by this module, keyed by org id, boid or
 * number and returning maps. Callers get the implementation through getInstance, which asks
 * InstanceGenUtil for a singleton of AdminOrgExternalServiceImpl, so all callers share one
 * instance.
 */
package kd.hr.hdm.business.infrastructure.client.haos;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.haos.impl.AdminOrgExternalServiceImpl;

public interface AdminOrgExternalService {

    static AdminOrgExternalService getInstance() {
        return (AdminOrgExternalService) InstanceGenUtil.getSingletonInstance(AdminOrgExternalServiceImpl.class);
    }

    /**
     * 调用架构服务批量查询组织的树形结构
     *
     * @param orgIdList 待构建树形结构的组织id列表
     * @return 树形结构map
     */
    Map<String, Map<String, Object>> invokeAdminOrgStructQuery(List<Long> orgIdList);

    /**
     * 按组织boid查询行政组织详细信息
     * @param orgboIdList 组织boid列表
     * @param effectiveDate 查询日期，为空时取当前日期
     * @param selectFields 查询字段
     * @return key为组织boid的行政组织map
     */
    Map<Long, DynamicObject> queryAdminOrgDetailInfoByBoidToMap(List<Long> orgboIdList, Date effectiveDate, String selectFields);

    @Deprecated
    Map<String, Map<String, Object>> queryAdminorgByNumber(List<String> orgNumberList, Date adminOrgViewDate);

    Map<String, DynamicObject> queryAdminOrgDetailInfoByNumber(List<String> orgNumberList, Date effectiveDate, String selectFields);

    /**
     * Despite the name, the implementation returns whole records keyed by id, and boid is read
     * from each value.
     */
    Map<Long, DynamicObject> queryAdminBoIdById(Collection<Long> adminorgIds);
}
