/*
 * Declares the staffing calls used during transfers: reading staff usage details, the pre-occupy,
 * effect-occupy and abort-occupy operations, and reading staff dimensions and per-record dimension
 * values. getInstance returns a singleton of TransferStaffServiceImpl through InstanceGenUtil.
 */
package kd.hr.hdm.business.infrastructure.client.haos;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.haos.impl.TransferStaffServiceImpl;

public interface TransferStaffService {

    static TransferStaffService getInstance() {
        return (TransferStaffService) InstanceGenUtil.getSingletonInstance(TransferStaffServiceImpl.class);
    }

    StaffResponse<StaffQueryOutParamMap> getStaffUseInfoDetail(String fieldKeys , List<DynamicObject> params);

    void staffPreOccupy(List<DynamicObject> param, Boolean isReleaseStaff);

    void staffEffectOccupy(List<DynamicObject> param);

    void staffAbortOccupy(List<DynamicObject> param);

    List<Map<String, String>> queryStaffDimensions();

    Set<String> getMapFieldSet();

    String getSelectProperties();

    /**
     * 获取数据对应的维度值
     * @param dimension     维度key
     * @param paramData 数据包
     * @return 维度值
     */
    Object getDimensionValue(String dimension, DynamicObject paramData);

    /**
     * Returns a primitive long, so a missing team cannot be reported as null.
     */
    long getRealOrgTeamId(String dimension, DynamicObject paramData);
}
