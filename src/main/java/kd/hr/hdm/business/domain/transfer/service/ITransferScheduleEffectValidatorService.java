/*
 * Declares the checks used by the scheduled effect run over transfer bills. One is a predicate
 * over DataDiv and the other a cross-bill check that returns a message string. The predicate's
 * default accepts every item, and the check's default returns an empty string.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferScheduleEffectValidatorServiceImpl;

public interface ITransferScheduleEffectValidatorService {

    static ITransferScheduleEffectValidatorService getInstance() {
        return  (ITransferScheduleEffectValidatorService) InstanceGenUtil.getSingletonInstance(TransferScheduleEffectValidatorServiceImpl.class);
    }

    /**
     * 获取计划任务对异动单判断生效日期的条件
     * @return boolean
     */
    default Predicate<DataDiv> getQuitPredicate() {
        // With the default, every DataDiv meets the effective-date condition.
        return dataDiv -> true;
    }

    /**
     * 执行定时任务，跨单检查
     * @return error
     */
    @Deprecated
    default String excutePersonChangeCrossValidate(DataDiv dataDiv) {
        // The default returns an empty string, never null, whatever dataDiv holds.
        return "";
    }
}
