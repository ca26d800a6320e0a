/*
 * Implements the administrative-organization lookups. Most methods forward their arguments to the
 * remote haos service IHAOSBatchAdminOrgInfoQueryService through
 * HRMServiceHelper.invokeHRMPService and cast the untyped result to the declared map type.
 * queryAdminBoIdById instead reads the haos_adminorghrf7 entity directly. Only the id- and
 * boid-based methods guard against empty input.
 */
package kd.hr.hdm.business.infrastructure.client.haos.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;

/**
 * 行政组织服务实现类
 **/
public class AdminOrgExternalServiceImpl implements AdminOrgExternalService {

    /**
     * 调用架构服务查询组织树形结构
     * @param param 行政组织id
     * @return 树形结构map
     */
    @Override
    public Map<String , Map<String ,Object>> invokeAdminOrgStructQuery(List<Long> param){

        // Null or empty input returns an empty map without making a remote call.
        if(CollectionUtils.isEmpty(param)){
            return Collections.emptyMap();
        }
        // The query date is always the current moment, and Boolean.TRUE is passed as the third
        // argument.
        return (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "haos",
                "IHAOSBatchAdminOrgInfoQueryService",
                "queryOrgStructToMap",
                new Object[]{param,new Date(),Boolean.TRUE});
    }

    @Override
    public Map<Long, DynamicObject> queryAdminOrgDetailInfoByBoidToMap(List<Long> orgboIdList, Date effectiveDate, String selectFields) {
        if (CollectionUtils.isEmpty(orgboIdList)) {
            return Collections.emptyMap();
        }

        // A null date falls back to now, while the number-based methods below pass the date on
        // unchanged, null included.
        effectiveDate = effectiveDate == null ? new Date() : effectiveDate;
        return (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService",
                "queryAdminOrgDetailInfoByBoidToMap",
                new Object[]{orgboIdList, effectiveDate, selectFields});
    }

    @Override
    public Map<String , Map<String ,Object>> queryAdminorgByNumber(List<String> orgNumberList, Date adminOrgViewDate){
        // Calls the same remote method as queryAdminOrgDetailInfoByNumber, but with two arguments
        // instead of three.
        return (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "haos",
                "IHAOSBatchAdminOrgInfoQueryService",
                "queryAdminOrgDetailInfoByNumberToMap",
                new Object[]{orgNumberList,adminOrgViewDate});
    }

    @Override
    public Map<String, DynamicObject> queryAdminOrgDetailInfoByNumber(List<String> orgNumberList, Date effectiveDate, String selectFields) {
        return (Map<String, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService",
                "queryAdminOrgDetailInfoByNumberToMap",
                new Object[]{orgNumberList, effectiveDate, selectFields});
    }
    @Override
    public Map<Long, DynamicObject> queryAdminBoIdById(Collection<Long> adminorgIds) {

        if(CollectionUtils.isEmpty(adminorgIds)){
            return Collections.emptyMap();
        }
        // Reads the entity locally rather than through the remote service, and loads only id, boid
        // and sourcevid.
        HRBaseServiceHelper adminorgServiceHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        String selectProperties = "id,boid,sourcevid";

        QFilter idFilter = new QFilter("id","in",adminorgIds);
        DynamicObject[] adminOrgDys = adminorgServiceHelper.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
        // Keys are record ids and values are the whole records. Collectors.toMap throws
        // IllegalStateException if two rows share an id. For ids [10, 11], each returned row
        // becomes one entry, and an id with no row is simply absent.
        return Arrays.stream(adminOrgDys)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), Function.identity()));

    }

}
