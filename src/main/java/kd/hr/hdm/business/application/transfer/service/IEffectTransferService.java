/*
 * Declares how transfer bills are made to take effect, plus a required-field check returned as a
 * Predicate over DataDiv, with a static factory supplying the implementation.
 */
package kd.hr.hdm.business.application.transfer.service;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.service.impl.EffectTransferServiceImpl;

public interface IEffectTransferService {
    static IEffectTransferService getInstance() {
        // The result is cast to the interface, so the class handed to InstanceGenUtil must
        // implement it or a ClassCastException follows.
        return (IEffectTransferService) InstanceGenUtil.getSingletonInstance(EffectTransferServiceImpl.class);
    }

    /**
     * 执行调配单生效
     */
    void executeEffectTransfer();

    /**
     * 单据生效
     *
     * @param dataEntity 单据数据
     */
    @Deprecated
    void effectTransfer(DynamicObject dataEntity);

    /**
     * 执行指定单据生效
     *
     * @param billId 单据id
     */
    @Deprecated
    void executeEffectTransfer(Long billId);

    /**
     * 必录项字段校验
     */
    Predicate<DataDiv> validateMustInputFields();

}
