/*
 * Supplies the schedule-effect checks for transfers. The quit check reuses the confirm validator's
 * quit predicate, fetching it anew each time it tests an entry. The cross-content check returns an
 * empty message for every entry.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.function.Predicate;

import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferScheduleEffectValidatorService;

/**
 * 调动排期生效校验
 */
public class TransferScheduleEffectValidatorServiceImpl implements ITransferScheduleEffectValidatorService {


    @Override
    public Predicate<DataDiv> getQuitPredicate(){
        return (DataDiv dataDiv) -> {
            return ITransferConfirmValidatorService.getInstance().getQuitPredicate().test(dataDiv);
        };
    }

    /**
     * 跨内容单据交叉校验
     */
    @Override
    public String excutePersonChangeCrossValidate(DataDiv dataDiv) {
        // No cross-content message is produced here, whatever the entry holds.
        return "";
    }


}
