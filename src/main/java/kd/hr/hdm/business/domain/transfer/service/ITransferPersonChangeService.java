/*
 * Declares cross-bill checks between transfer bills and salary-adjustment data. There is a
 * single-item form and a batch form over DataDiv, plus a direct check that returns a map of error
 * information for one bill. That bill is checked at the stage chosen by TransferCrossVerifyEnum.
 * The interface and every member are marked @Deprecated.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPersonChangeServiceImpl;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;

@Deprecated
public interface ITransferPersonChangeService {
    @Deprecated
    static ITransferPersonChangeService getInstance() {
        // Resolves TransferPersonChangeServiceImpl through InstanceGenUtil and casts the returned
        // object to this interface.
        return (ITransferPersonChangeService) InstanceGenUtil.getSingletonInstance(TransferPersonChangeServiceImpl.class);
    }

    /**
     * 检查调动单和定调薪跨单数据
     * @param dataDiv dataDiv
     */
    @Deprecated
    void crossValidate(DataDiv dataDiv);

    /**
     * 批量检查员工调动单的跨单数据
     * @param dataDivArr dataDivArr
     */
    @Deprecated
    void crossValidateBatch(List<DataDiv> dataDivArr);

    /**
     * 定调薪跨单校验
     * @param billDy 异动单
     * @param crossVerifyEnum  CROSS_VERIFY_KEY_SUBMIT_SAVE 提交保存，CROSS_VERIFY_KEY_EFFECT 生效
     * @return 错误信息 error 错误信息数组
     */
    @Deprecated
    Map<String,Object> executePerChgCrossValidate(DynamicObject billDy, TransferCrossVerifyEnum crossVerifyEnum);
}
