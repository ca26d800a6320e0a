/*
 * Contract resolved to the single MyTransferNewValidatorServiceImpl. It exposes a primary
 * assignment lookup that takes no arguments and a predicate over Long ids.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.transfer.service.impl.MyTransferNewValidatorServiceImpl;

public interface IMyTransferNewValidatorService {

    static IMyTransferNewValidatorService getInstance() {
        return (IMyTransferNewValidatorService)InstanceGenUtil.getSingletonInstance(MyTransferNewValidatorServiceImpl.class);
    }

    DynamicObject getPrimaryAssignment();

    Predicate<Long> inProcessByHrValidate();

}
