/*
 * Provides the unsubmit checks for transfer entries as predicates over a batch. Both predicates
 * accept every batch and record no result on any entry's context.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.List;
import java.util.function.Predicate;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferUnSubmitValidatorService;

public class TransferUnSubmitValidatorServiceImpl implements ITransferUnSubmitValidatorService {

    private static final Log LOGGER = LogFactory.getLog(TransferUnSubmitValidatorServiceImpl.class);


    @Override
    @Deprecated
    public Predicate<List<DataDiv>> checkUnSubmitDataRule(String permItemId, String appid, String pageId, String errorMsg) {
        return (dataDivs) -> {
            // Returns true whatever permission item, app, page or message is given.
            return true;
        };
    }

    @Override
    @Deprecated
    public Predicate<List<DataDiv>> unsubmitValidate(String menuflag){
        return (dataDivs) -> {
            // Returns true whatever the menuflag, so this check never blocks an unsubmit.
            return true;
        };
    }
}
