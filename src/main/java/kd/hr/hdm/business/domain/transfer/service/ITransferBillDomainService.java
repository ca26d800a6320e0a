/*
 * Contract for ending the workflow linked to a transfer bill, resolved to the single
 * TransferBillDomainServiceImpl. The overload taking a bill id is the one not deprecated, while
 * the overload taking the whole bill is deprecated.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillDomainServiceImpl;

/**
 * 调动单领域服务
 */
public interface ITransferBillDomainService {
    static ITransferBillDomainService getInstance() {
        return (ITransferBillDomainService)InstanceGenUtil.getSingletonInstance(TransferBillDomainServiceImpl.class);
    }

    /**
     * 终止关联流程
     * @param transferBill
     */
    @Deprecated
    void terminateWorkFlow(DynamicObject transferBill);

    /**
     * 终止关联流程
     * @param billId
     */
    void terminateWorkFlow(long billId);

}
