/*
 * Declares the validation operations for the transfer information-change dialog. Most of them
 * return a Predicate<DataDiv>, so a caller builds each check once and then tests DataDiv items
 * against it. checkVersion instead answers directly with a boolean for a bill and its IDataModel.
 * validateStaff takes a ThreadLocal of StaffIsUpdateJudgementVO, so staff-check state is handed in
 * per thread by the caller. Callers obtain the implementation through getInstance rather than
 * constructing it.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferInfoChangeDialogValidatorServiceImpl;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;

public interface ITransferInfoChangeDialogValidatorService {
    /**
     * Gets the object for TransferInfoChangeDialogValidatorServiceImpl through
     * InstanceGenUtil.getSingletonInstance and casts it to this interface. The cast throws
     * ClassCastException if the returned object does not implement it.
     */
    static ITransferInfoChangeDialogValidatorService getInstance() {
        return  (ITransferInfoChangeDialogValidatorService) InstanceGenUtil.getSingletonInstance(TransferInfoChangeDialogValidatorServiceImpl.class);
    }

    /**
     * 校验权限
     * @param pageId pageId
     * @return boolean
     */
    @Deprecated
    Predicate<DataDiv> validateAuth(String pageId);

    /**
     * 校验权限
     * @param appId appId
     * @param pageId pageId
     * @return boolean
     */
    Predicate<DataDiv> validateAuth(String appId,String pageId);

    /**
     * 校验员工
     * @param billDy billDy
     * @param model model
     * @return boolean
     */
    Predicate<DataDiv> validateStaff(DynamicObject billDy, IDataModel model,
                                     ThreadLocal<StaffIsUpdateJudgementVO> staffIsUpdateJudgementVOThreadLocal);

    /**
     * 定调薪跨单数据冲突校验
     * @param billDy 异动单
     * @param model model
     * @return boolean
     */
    @Deprecated
    Predicate<DataDiv> perChgCrossValidate(DynamicObject billDy, IDataModel model);

    /**
     * 校验表单版本
     * @param billDy billDy
     * @param model model
     * @return boolean
     */
    boolean checkVersion(DynamicObject billDy, IDataModel model);

    @Deprecated
    default Predicate<DataDiv> validateBillStatus() {
        // The default predicate accepts every DataDiv, so no item is rejected on bill status
        // unless an implementation overrides this.
        return dataDiv -> true;
    }

    Predicate<DataDiv> validateSamePosition();

    @Deprecated
    Predicate<DataDiv> validateJobScm();

    Predicate<DataDiv> validateDateCompareEntryDate();

    default Predicate<DataDiv> validateBusinessFieldEffectDate(String condition, String menuFlag) {
        // The default ignores condition and menuFlag and accepts every DataDiv.
        return dataDivs -> true;
    }

    @Deprecated
    default Map<String,Object> executePerChgCrossValidate(DynamicObject transferBill, TransferCrossVerifyEnum crossVerifyEnum){
        // The default returns null rather than a map, so a caller using the default must handle a
        // null result.
        return null;
    }

}
