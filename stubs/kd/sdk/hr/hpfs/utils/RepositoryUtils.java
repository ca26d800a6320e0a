// Stand-in for the host platform's SDK RepositoryUtils: queries and saves on the stand-in store.
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Plain store calls, and the fields argument is ignored, so rows carry all fields.
 */
public class RepositoryUtils {

    public static DynamicObject queryById(String entity, Object id) {
        return HRBaseServiceHelper.findById(entity, id);
    }

    public static DynamicObject queryDynamicObject(String entity, String fields, QFilter[] filters) {
        return HRBaseServiceHelper.findFirst(entity, filters);
    }

    public static DynamicObject[] queryDynamicObjects(String entity, String fields, QFilter[] filters) {
        return HRBaseServiceHelper.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static void saveDynamicObjects(String entity, DynamicObject[] rows) {
        HRBaseServiceHelper.store(entity, rows);
    }
}
