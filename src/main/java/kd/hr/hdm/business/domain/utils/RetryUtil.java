/*
 * Supports a retry action on a form whose entryentity grid lists records. One method checks that
 * rows are selected and shows a tip if none are. The other runs the donothing_retry operation on
 * the selected rows' ids and then refreshes the view. Call checkSelectRows first if the user
 * should see the tip, because retry returns silently when nothing is selected.
 */
package kd.hr.hdm.business.domain.utils;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;

public class RetryUtil {
    private static final Log LOGGER = LogFactory.getLog(RetryUtil.class);

    /**
     * 校验
     */
    public static boolean checkSelectRows(IFormView view) {
        EntryGrid entryGrid = view.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();

        if(selectRows == null || selectRows.length < 1){
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "RetryUtil_0", "hr-hdm-business"));
            return false;
        }
        return true;
    }

    /**
     * 重试
     */
    public static void retry(IFormView view,String appId,String entityNumber) {
        EntryGrid entryGrid = view.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();

        if (selectRows == null || selectRows.length <= 0) {
            return;
        }

        DynamicObjectCollection entryRows = view.getModel().getEntryEntity("entryentity");
        // Grid selection gives row indexes into the entry collection, and each index is mapped to
        // that row's id, so rows [0, 2] yield the ids of the first and third entries.
        Object[] ids = Arrays.stream(selectRows).mapToObj(selectRow -> {
            DynamicObject dynamicObject = entryRows.get(selectRow);
            return dynamicObject.getLong("id");
        }).toArray();

        OperateOption operateOption = OperateOption.create();
        //设置参数从而执行起权限控制
        operateOption.setVariableValue("currbizappid", appId);
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        //api调用
        OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("donothing_retry", entityNumber, ids, operateOption);
        LOGGER.info("localInvokeOperation donothing_retry result:{}", operationResult);

        // A null result shows nothing; a failed result shows the operation result details instead
        // of the success tip.
        if(operationResult != null){
            if(operationResult.isSuccess()){
                view.showSuccessNotification(ResManager.loadKDString("重新同步人员信息成功", "RetryUtil_1", "hr-hdm-business"));
            }else{
                view.showOperationResult(operationResult);
            }
        }

        // Refresh runs whatever the outcome, so the grid reloads after success, failure or a null
        // result.
        view.invokeOperation("refresh");
    }
}
