/*
 * Declares one step that fills a bill DynamicObject from an employee id. It returns void, so its
 * effect shows only in billObj.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.bill.RegInitServiceImpl;

public interface IRegInitService {

    static IRegInitService getInstance() {
        return (IRegInitService) InstanceGenUtil.getSingletonInstance(RegInitServiceImpl.class);
    }

    /**
     * 根据人员信息初始化登记单数据
     *
     */
    void initDynamicObjectByEmployee(DynamicObject billObj, Long employeeId);
}
