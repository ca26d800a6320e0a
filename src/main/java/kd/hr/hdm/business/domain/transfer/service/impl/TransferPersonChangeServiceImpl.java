/*
 * Gives the person-change cross-validation service no behavior. The single-bill check returns a
 * new empty map, and both crossValidate methods return without touching their input.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;

/**
 * 调动交叉校验服务 实现
 */
public class TransferPersonChangeServiceImpl implements ITransferPersonChangeService {
    @Override
    public Map<String, Object> executePerChgCrossValidate(DynamicObject transferBillDy, TransferCrossVerifyEnum transferCrossVerifyEnum) {
        // Callers get a fresh mutable map on every call, never null.
        return new HashMap<>(0);
    }

    @Override
    public void crossValidate(DataDiv dataDiv) {
    }

    @Override
    public void crossValidateBatch(List<DataDiv> dataDivList) {
    }

}
