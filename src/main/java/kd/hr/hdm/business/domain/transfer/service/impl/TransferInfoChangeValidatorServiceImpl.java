/*
 * Holds two deprecated information-change predicates built with Validator.CUSTOMIZE under the
 * "transferstatus" key. Both tests return Boolean.TRUE, so neither ever reports its error message.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.function.Predicate;

import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.service.validator.Validator;
import kd.hr.hdm.business.domain.transfer.service.ITransferInfoChangeValidatorService;

public class TransferInfoChangeValidatorServiceImpl implements ITransferInfoChangeValidatorService {

    @Deprecated
    @Override
    public Predicate<DataDiv> confirmInfoChangeValidate(String errormsg) {
        // The errormsg argument only reaches the wrapper and is never shown, because the test
        // cannot fail.
        return Validator.CUSTOMIZE.testOnCustomized("transferstatus", errormsg, temp -> Boolean.TRUE);
    }

    @Deprecated
    @Override
    public Predicate<DataDiv> infochangeValidate(String errormsg) {
        return Validator.CUSTOMIZE.testOnCustomized("transferstatus", errormsg, temp -> Boolean.TRUE);
    }

}
