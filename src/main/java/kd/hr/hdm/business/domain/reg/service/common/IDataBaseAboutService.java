/*
 * Declares one parameterless lookup returning a DynamicObject array, reached through getInstance.
 */
package kd.hr.hdm.business.domain.reg.service.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.common.DataBaseAboutServiceImpl;

public interface IDataBaseAboutService {

    static IDataBaseAboutService getInstance() {
        return (IDataBaseAboutService) InstanceGenUtil.getSingletonInstance(DataBaseAboutServiceImpl.class);
    }

    DynamicObject[] listRegCateGory();
}
