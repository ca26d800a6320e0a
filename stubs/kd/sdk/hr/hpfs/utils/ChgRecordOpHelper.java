// Stand-in for the host platform's holder of the change records an operation works on: a per-thread map by id
// (empty until set).
package kd.sdk.hr.hpfs.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ChgRecordOpHelper {

    private static final ThreadLocal<Map<Long, DynamicObject>> RECORDS = ThreadLocal.withInitial(HashMap::new);

    public static Map<Long, DynamicObject> getChgRecords() {
        return RECORDS.get();
    }

    public static void setChgRecords(Map<Long, DynamicObject> records) {
        RECORDS.set(records);
    }
}
