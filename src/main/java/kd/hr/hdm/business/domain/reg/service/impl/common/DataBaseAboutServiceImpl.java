/*
 * Lists the reg categories whose enable field equals "1", loading number, name, status, enable,
 * group and group id through the RegCateGoryRepository singleton, with no other filter or ordering
 * applied here.
 */
package kd.hr.hdm.business.domain.reg.service.impl.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.reg.repository.RegCateGoryRepository;
import kd.hr.hdm.business.domain.reg.service.common.IDataBaseAboutService;

/**
 * @description 调用数据repository的实现类
 */
public class DataBaseAboutServiceImpl implements IDataBaseAboutService {
    @Override
    public DynamicObject[] listRegCateGory() {
        QFilter enable = new QFilter("enable", "=", "1");
        String selectFields = "number,name,status,enable,group,group.id";
        return RegCateGoryRepository.getInstance().listRegCateGory(selectFields, enable);
    }
}
