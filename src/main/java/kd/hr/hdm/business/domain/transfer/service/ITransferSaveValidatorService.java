/*
 * Declares the checks run when a transfer bill is saved, some testing a single DataDiv and some a
 * whole List<DataDiv>. Every method has an accept-all default except the no-argument
 * validateStaffInfo, which every implementation must supply.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferSaveValidatorServiceImpl;

public interface ITransferSaveValidatorService {

    static ITransferSaveValidatorService getInstance() {
        return  (ITransferSaveValidatorService) InstanceGenUtil.getSingletonInstance(TransferSaveValidatorServiceImpl.class);
    }

    /**
     * 校验异动单状态
     * @return boolean
     */
    default Predicate<DataDiv> validateBillStatus() {
        // Accepts every DataDiv by default.
        return dataDiv -> true;
    }

    /**
     * 校验自定义异动项
     * @return boolean
     */
    default Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String condition, String menuFlag) {
        // The default ignores condition and menuFlag and accepts any list.
        return dataDivs -> true;
    }
    default Predicate<DataDiv> validateStaffInfo(DynamicObject oldTransferBill) {
        // This overload receives the previously stored bill and tests one DataDiv. The default
        // ignores oldTransferBill and accepts.
        return dataDiv -> true;
    }

    /**
     * The no-argument overload tests a whole list at once and has no default.
     */
    Predicate<List<DataDiv>> validateStaffInfo();


}
