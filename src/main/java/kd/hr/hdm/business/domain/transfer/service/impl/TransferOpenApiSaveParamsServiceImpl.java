/*
 * Applies OpenApi save parameters to the transfer bills passed under "dataEntities". Employees for
 * all bills are fetched in one batch. Each bill is then processed against that shared map, giving
 * one ProcessResult per bill in input order.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hdm.business.domain.transfer.service.ITransferOpenApiSaveParamsService;
import kd.hr.hdm.business.helper.transfer.TransferOpenApiSaveParamsHelper;
import kd.hr.hdm.business.helper.transfer.TransferOpenApiSaveParamsHelper.ProcessResult;

/**
 * OpenApi异动保存参数设置服务实现
 */
public class TransferOpenApiSaveParamsServiceImpl implements ITransferOpenApiSaveParamsService {

    private static final String PARAM_DATA_ENTITIES = "dataEntities";

    /**
     * 给异动单设置OpenApi请求的额外参数
     *
     * @param params 包含 DataEntities 的业务参数数据
     * @return 异动单处理的操作结果
     */
    @Override
    public List<ProcessResult> setTransferOpenApiSaveParams(Map<String, Object> params) {
        List<ProcessResult> results  = new ArrayList<>(16);

        // Null or empty params, or a missing or empty bill array, yield an empty list rather than
        // an error.
        if (params == null || params.isEmpty()) {
            return results;
        }

        // The value is cast directly, so it must be a DynamicObject array; any other type throws
        // ClassCastException.
        DynamicObject[] transferBills = (DynamicObject[]) params.get(PARAM_DATA_ENTITIES);
        if (HRArrayUtils.isEmpty(transferBills)) {
            return results;
        }

        // 批量查询员工信息
        Map<String, DynamicObject> employeeMap = TransferOpenApiSaveParamsHelper.batchFindEmployeeByEmpNumbers(transferBills);

        // 处理每个异动单
        for (DynamicObject dataEntity : transferBills) {
            ProcessResult result = TransferOpenApiSaveParamsHelper.processSingleBill(dataEntity, employeeMap);
            results.add(result);
        }

        return results;
    }
}
