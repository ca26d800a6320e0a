/*
 * Contract for the batch entry rows of a transfer, resolved to the single
 * TransferBatchEntryServiceImpl. Its two methods have the same signatures as the mid-based query
 * and the single update in BatchTransferBillRepository.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBatchEntryServiceImpl;

public interface ITransferBatchEntryService {
    static ITransferBatchEntryService getInstance() {
        return (ITransferBatchEntryService) InstanceGenUtil.getSingletonInstance(TransferBatchEntryServiceImpl.class);
    }

    DynamicObject[] queryEntryEntities(Long mid);
    void update(DynamicObject dy);
}
