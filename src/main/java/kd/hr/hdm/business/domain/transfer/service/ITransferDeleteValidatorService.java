/*
 * Contract for delete checks on transfer data, resolved to the single
 * TransferDeleteValidatorServiceImpl. Both predicates test a whole DataDiv list and accept it by
 * default. checkDeleteDataRule additionally takes permission item, app and page ids plus an error
 * message.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferDeleteValidatorServiceImpl;

public interface ITransferDeleteValidatorService {

    static ITransferDeleteValidatorService getInstance() {
        return (ITransferDeleteValidatorService) InstanceGenUtil.getSingletonInstance(TransferDeleteValidatorServiceImpl.class);
    }

    default Predicate<List<DataDiv>> checkDeleteDataRule(String permItemId, String appid, String pageId,
                                                         String errorMsg) {
        return  dataDivs -> true;
    }
    default Predicate<List<DataDiv>> validateDelete(String origin) {
        return  dataDivs -> true;
    }
}
