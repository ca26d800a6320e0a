// Stand-in for the host platform's operation service: "save" stores and "delete" deletes rows; any other
// operation belongs to plug-ins outside this code, so it is logged and succeeds for the ids given.
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationServiceImpl {

    private static final Log LOG = LogFactory.getLog(OperationServiceImpl.class);
    private static final List<String> OPERATIONS = Collections.synchronizedList(new ArrayList<>());

    /** The operations run so far, one line each: "operation key on entity [ids] {variables}". */
    public static List<String> getOperationLog() {
        return OPERATIONS;
    }

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        String entity = dataEntities.length == 0 ? "" : dataEntities[0].getDataEntityType().getName();
        return invoke(operationKey, entity, dataEntities, option);
    }

    public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        DynamicObject[] rows = HRBaseServiceHelper.find(entityNumber, new QFilter("id", "in", ids)).toArray(new DynamicObject[0]);
        if ("save".equals(operationKey) || "delete".equals(operationKey)) {
            return invoke(operationKey, entityNumber, rows, option);
        }
        return logged(operationKey, entityNumber, Arrays.asList(ids), option);
    }

    public static OperationResult invoke(String operationKey, String entity, DynamicObject[] rows, OperateOption option) {
        if ("save".equals(operationKey)) {
            HRBaseServiceHelper.store(entity, rows);
        } else if ("delete".equals(operationKey)) {
            HRBaseServiceHelper.remove(entity, new QFilter("id", "in", Arrays.stream(rows).map(DynamicObject::getPkValue).toArray()));
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add(row.getPkValue());
        }
        return logged(operationKey, entity, ids, option);
    }

    private static OperationResult logged(String operationKey, String entity, List<Object> ids, OperateOption option) {
        String line = "operation " + operationKey + " on " + entity + " " + ids + " " + (option == null ? "{}" : option);
        OPERATIONS.add(line);
        LOG.info(line);
        OperationResult result = new OperationResult();
        // Every id given is reported as a success: no validator or operation plug-in runs here,
        // unlike the platform's operations, so nothing fails and no error is set.
        result.setSuccessPkIds(new ArrayList<>(ids));
        return result;
    }
}
