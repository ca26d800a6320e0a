// Stand-in for the host platform's form view, which the host hands in: an interface only (tests pass their own).
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

    <T> T getControl(String key);

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    OperationResult invokeOperation(String operationKey);

    OperationResult invokeOperation(String operationKey, OperateOption option);

    void sendFormAction(IFormView view);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    void showOperationResult(OperationResult result);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void updateView(String key);

    void updateView(String key, int row);
}
