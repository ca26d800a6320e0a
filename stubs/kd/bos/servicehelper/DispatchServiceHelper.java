// Stand-in for the host platform's service dispatch: the operation service runs through the operation stand-in,
// any other service answers through the HRMServiceHelper registry.
package kd.bos.servicehelper;

import kd.bos.dataentity.OperateOption;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class DispatchServiceHelper {

    public static <T> T invokeBOSService(String app, String service, String method, Object... args) {
        if ("OperationService".equals(service) && "invokeOperation".equals(method)) {
            @SuppressWarnings("unchecked")
            T result = (T) new OperationServiceImpl().localInvokeOperation((String) args[0], (String) args[1],
                    (Object[]) args[2], (OperateOption) args[3]);
            return result;
        }
        return HRMServiceHelper.call(app + "/" + service + "/" + method, args);
    }

    public static <T> T invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return HRMServiceHelper.call(app + "/" + service + "/" + method, args);
    }
}
