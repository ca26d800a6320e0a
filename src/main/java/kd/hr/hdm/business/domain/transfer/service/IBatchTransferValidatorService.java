/*
 * Validation contract for transfer bills, resolved to the single
 * BatchTransferValidatorServiceImpl. The submit, save and effect checks return DataDiv result
 * lists and are deprecated, which leaves isMvpFieldChanged as the only method not marked
 * deprecated.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.BatchTransferValidatorServiceImpl;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;

public interface IBatchTransferValidatorService {
    static IBatchTransferValidatorService getInstance() {
        return (IBatchTransferValidatorService) InstanceGenUtil.getSingletonInstance(BatchTransferValidatorServiceImpl.class);
    }

    @Deprecated
    List<DataDiv> submitEffectValidate(List<DynamicObject> transferBills, String operateType);

    /**
     * This overload also takes an organization id ahead of the bills.
     */
    @Deprecated
    List<DataDiv> submitEffectValidate(String orgId, List<DynamicObject> transferBills, String operateType);

    /**
     * Turns a list of DataDiv results into an operation info map for the given operation type.
     */
    @Deprecated
    Map<String, Object> buildOperateInfoByValResult(List<DataDiv> dataDivs, TransferOperateTypeEnum operateType);

    @Deprecated
    List<DataDiv> saveValidate(DynamicObject transferBill, List<DynamicObject> entries, String billStatus);

    @Deprecated
    List<DataDiv> submitValidate(DynamicObject transferBill, List<DynamicObject> entries, String billStatus);

    /**
     * Compares the new bill against the old one and returns a single boolean.
     */
    boolean isMvpFieldChanged(DynamicObject newBill, DynamicObject oldBill);

}
