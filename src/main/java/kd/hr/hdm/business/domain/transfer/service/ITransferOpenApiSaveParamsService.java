/*
 * Declares the one operation that prepares open-API save parameters for transfer bills. It takes a
 * raw parameter map and reports outcomes as a list of
 * TransferOpenApiSaveParamsHelper.ProcessResult values.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferOpenApiSaveParamsServiceImpl;
import kd.hr.hdm.business.helper.transfer.TransferOpenApiSaveParamsHelper;

public interface ITransferOpenApiSaveParamsService {

    static ITransferOpenApiSaveParamsService getInstance() {
        // Resolves TransferOpenApiSaveParamsServiceImpl through InstanceGenUtil and casts the
        // returned object to this interface.
        return  (ITransferOpenApiSaveParamsService) InstanceGenUtil.getSingletonInstance(TransferOpenApiSaveParamsServiceImpl.class);
    }

    /**
     * 设置保存入参
     * @param param 保存参数
     * @return 处理结果
     */
    List<TransferOpenApiSaveParamsHelper.ProcessResult> setTransferOpenApiSaveParams(Map<String, Object> param);

}
