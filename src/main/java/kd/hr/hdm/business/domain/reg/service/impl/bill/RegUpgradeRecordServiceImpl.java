/*
 * Serves upgrade-record data by passing each call unchanged to the RegUpgradeRecordRepository
 * singleton: a query with selected properties and filters, saving one object, and creating an
 * empty object of the record type. It adds no validation or transformation of its own.
 */
package kd.hr.hdm.business.domain.reg.service.impl.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.reg.repository.RegUpgradeRecordRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IRegUpgradeRecordService;

public class RegUpgradeRecordServiceImpl implements IRegUpgradeRecordService {
    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return RegUpgradeRecordRepository.getInstance().query(selectProperties, qFilters);
    }

    @Override
    public void saveOne(DynamicObject dynamicObject) {
        RegUpgradeRecordRepository.getInstance().saveOne(dynamicObject);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return RegUpgradeRecordRepository.getInstance().generateEmptyDynamicObject();
    }
}
