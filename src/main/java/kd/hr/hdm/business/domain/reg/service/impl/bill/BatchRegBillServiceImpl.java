/*
 * Reads batch registration bills through the shared BatchRegRepository singleton and derives a
 * per-bill registration count. queryOne, query and update pass straight to the repository.
 * getRegnumberByIds loads the requested bills with the field list in
 * RegPageHelperUtil.BATCHQUERYFIELD and hands each bill's entryentity rows to regStatistics. The
 * result maps each bill id to a small map that holds the count under the key regnumber.
 */
package kd.hr.hdm.business.domain.reg.service.impl.bill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.reg.repository.BatchRegRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IBatchRegBillService;
import kd.hr.hdm.common.reg.util.RegPageHelperUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

public class BatchRegBillServiceImpl implements IBatchRegBillService {
    @Override
    public DynamicObject queryOne(String selectProperties, long id) {
        return BatchRegRepository.getInstance().queryOne(selectProperties, id);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] qFilters) {

        return BatchRegRepository.getInstance().query(fields, qFilters);
    }

    @Override
    public void update(DynamicObject[] dys) {
        BatchRegRepository.getInstance().update(dys);
    }

    @Override
    public  Map<Long, Map<String, Object>>getRegnumberByIds(List<Long> ids) {
        // Ids that the query does not find are simply absent from the returned map, so callers
        // must allow for missing keys.
        QFilter idsFilter = new QFilter("id", "in", ids);
        DynamicObject[] batchRegBills = query(RegPageHelperUtil.BATCHQUERYFIELD, idsFilter.toArray());
        // The requested id count is only the initial capacity; the map holds one entry per bill
        // actually loaded.
        Map<Long, Map<String, Object>> idCountMap = new HashMap<>(ids.size());
        for (DynamicObject item : batchRegBills) {
            DynamicObjectCollection dynamicObjectCollection = item.getDynamicObjectCollection("entryentity");
            Map<String,Object> stringObjectMap = regStatistics(dynamicObjectCollection);
            idCountMap.put(item.getLong("id"), stringObjectMap);
        }
        return idCountMap;
    }

    /**
     * Builds the count by adding one to regNumber for each row in the entry collection, so three
     * rows give regnumber 3; a null collection gives regnumber 0.
     */
    private  Map<String,Object> regStatistics(DynamicObjectCollection entryDyCollection) {
        HashMap<String,Object> statisticsMap = new HashMap<>(2);
        int regNumber = 0;
        if (Objects.nonNull(entryDyCollection)) {
            for (DynamicObject item : entryDyCollection) {
                String regStatus = item.getString("regstatus");
                if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {

                }
                regNumber++;
            }
        }
        statisticsMap.put("regnumber",regNumber);
        return statisticsMap;
    }
}
