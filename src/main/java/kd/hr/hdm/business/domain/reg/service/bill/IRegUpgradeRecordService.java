/*
 * Declares basic record access: filtered queries returning DynamicObject arrays, a save of one
 * object, and creation of an empty DynamicObject that callers can fill before saveOne.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.bill.RegUpgradeRecordServiceImpl;

public interface IRegUpgradeRecordService {

    /**
     * 获取实例
     *
     */
    static IRegUpgradeRecordService getInstance() {
        // The cast fails with ClassCastException if the named class does not implement this
        // interface.
        return (IRegUpgradeRecordService) InstanceGenUtil.getSingletonInstance(RegUpgradeRecordServiceImpl.class);
    }

    /**
     * 查询服务
     *
     */
    DynamicObject[] query(String selectProperties, QFilter[] qFilters);

    /**
     * 更新单条数据
     *
     */
    void saveOne(DynamicObject dynamicObject);

    /**
     * 获取空元数据
     *
     */
    DynamicObject generateEmptyDynamicObject();
}
