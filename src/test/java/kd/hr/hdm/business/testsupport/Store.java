package kd.hr.hdm.business.testsupport;

import java.util.List;
import java.util.stream.Collectors;

import example.DataLoader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/** Test seeding: an empty store, operation log and remote registry, rows from JSON (single quotes allowed). */
public final class Store {

    private Store() {
    }

    public static void reset() {
        HRBaseServiceHelper.clearStore();
        HRMServiceHelper.clearRegistry();
        OperationServiceImpl.getOperationLog().clear();
    }

    public static List<DynamicObject> seed(String json) {
        return DataLoader.load(json.replace('\'', '"'));
    }

    /** The operations run, as "operation key on entity [ids] {variables}" lines. */
    public static List<String> operations(String key) {
        return OperationServiceImpl.getOperationLog().stream()
                .filter(line -> line.startsWith("operation " + key + " ")).collect(Collectors.toList());
    }

    public static DynamicObject row(String entity, long id) {
        return HRBaseServiceHelper.findById(entity, id);
    }
}
