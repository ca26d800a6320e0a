/*
 * Contract resolved to the single TransferBatchServiceImpl. It offers a single query and a
 * filtered query, a one-object update, and a lookup that returns a map of values for each given
 * id.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBatchServiceImpl;

public interface ITransferBatchService {
    static ITransferBatchService getInstance() {
        return (ITransferBatchService) InstanceGenUtil.getSingletonInstance(TransferBatchServiceImpl.class);
    }

    DynamicObject queryOne(String fields, long id);

    DynamicObject[] query(String fields, QFilter[] qFilters);

    public void update(DynamicObject dy);

    Map<Long, Map<String, Object>> getTransferpersonAndNumberByIds(List<Long> ids);
}
