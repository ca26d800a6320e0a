/*
 * Contract for transfer confirm checks, resolved to the single
 * TransferConfirmValidatorServiceImpl. Every predicate has a default that accepts each DataDiv, so
 * a check only rejects data when an implementation overrides it. getDevConfigFields is the one
 * abstract method and maps strings to Boolean values for a given menu flag.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.Map;
import java.util.function.Predicate;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmValidatorServiceImpl;

public interface ITransferConfirmValidatorService {
    static ITransferConfirmValidatorService getInstance() {
        return (ITransferConfirmValidatorService) InstanceGenUtil.getSingletonInstance(TransferConfirmValidatorServiceImpl.class);
    }

    @Deprecated
    default Predicate<DataDiv> confirmValidate(String errormsg) {
        return dataDiv -> true;
    }

    @Deprecated
    default Predicate<DataDiv> synchronizeStatusValidate() {
        return  dataDiv -> true;
    }

    default Predicate<DataDiv> quitValidate() {
        return  dataDiv -> true;
    }

    default Predicate<DataDiv> getQuitPredicate() {
        return  dataDiv -> true;
    }

    Map<String, Boolean> getDevConfigFields(String menuFlag);

    default Predicate<DataDiv> quitProcessPredicate() {
        return  dataDiv -> true;
    }
}
