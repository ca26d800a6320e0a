/*
 * Contract for checks run from the transfer confirm dialog, resolved to the single
 * TransferConfirmDialogValidatorServiceImpl. Each check is a Predicate over a DataDiv. The bill
 * and model checks are abstract, while the bill status and business field effect date checks
 * default to a predicate that accepts everything, so they only filter when an implementation
 * overrides them.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmDialogValidatorServiceImpl;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;

public interface ITransferConfirmDialogValidatorService {
    static ITransferConfirmDialogValidatorService getInstance() {
        return (ITransferConfirmDialogValidatorService) InstanceGenUtil.getSingletonInstance(TransferConfirmDialogValidatorServiceImpl.class);
    }

    @Deprecated
    Predicate<DataDiv> validateAuth(String pageId);

    /**
     * The overload that is not deprecated, which also takes an app id.
     */
    Predicate<DataDiv> validateAuth(String appId,String pageId);

    Predicate<DataDiv> validateStaff(DynamicObject transferBill, IDataModel model);

    Predicate<DataDiv> perChgCrossValidate(DynamicObject transferBill, IDataModel model);

    Predicate<DataDiv> validateEffectDate(DynamicObject transferBill, IDataModel model);

    default Predicate<DataDiv> validateBillStatus() {
        return  dataDiv -> true;
    }

    default Predicate<DataDiv> validateBusinessFieldEffectDate(String condition, String menuFlag) {
        return dataDivs -> true;
    }

    @Deprecated
    default Map<String, Object> executePerChgCrossValidate(DynamicObject transferBill, TransferCrossVerifyEnum crossVerifyEnum) {
        // The default returns null, so callers of this deprecated method must handle a null map.
        return  null;
    }


}
