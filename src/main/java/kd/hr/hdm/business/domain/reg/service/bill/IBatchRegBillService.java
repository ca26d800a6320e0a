/*
 * Declares batch bill access: a query by one id, a query by filter array, an update of a whole
 * array, and a lookup returning a field map for each id. Callers get the implementation through
 * getInstance.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.bill.BatchRegBillServiceImpl;

public interface IBatchRegBillService {

    static IBatchRegBillService getInstance() {
        return (IBatchRegBillService) InstanceGenUtil.getSingletonInstance(BatchRegBillServiceImpl.class);
    }

    /**
     * 根据id查询单个单据
     *
     */
    DynamicObject queryOne(String selectProperties, long id);

    /**
     * 查询多个单据
     *
     */
    DynamicObject[] query(String selectProperties, QFilter[] qFilters);

    /**
     * 根据id更新单据
     *
     */
    void update(DynamicObject[] dynamicObjects);


    /**
     * Keys of the result are Long ids taken from the argument list, each mapped to a map from
     * field name to value.
     */
    Map<Long,Map<String,Object>> getRegnumberByIds(List<Long> ids);
}
