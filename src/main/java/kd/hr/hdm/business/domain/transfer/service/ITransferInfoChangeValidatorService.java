/*
 * Declares two checks for the employee info-card change flow, each returned as a
 * Predicate<DataDiv>. Both defaults accept every item, so only an overriding implementation can
 * reject anything.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferInfoChangeValidatorServiceImpl;

public interface ITransferInfoChangeValidatorService {

    static ITransferInfoChangeValidatorService getInstance(){
        return (ITransferInfoChangeValidatorService) InstanceGenUtil.getSingletonInstance(TransferInfoChangeValidatorServiceImpl.class);
    }

    /**
     * 员工信息卡片变更保存校验逻辑
     * @param errormsg 报错信息
     * @return boolean
     */
    @Deprecated
    default Predicate<DataDiv> confirmInfoChangeValidate(String errormsg) {
        // The default never reads errormsg, and every DataDiv passes.
        return dataDiv -> true;
    }

    /**
     * 员工信息卡片变更更新及生效校验逻辑
     * @param errormsg 报错信息
     * @return boolean
     */
    @Deprecated
    default Predicate<DataDiv> infochangeValidate(String errormsg) {
        // Same default behaviour as the save check: errormsg is unused and every DataDiv passes.
        return dataDiv -> true;
    }
}
