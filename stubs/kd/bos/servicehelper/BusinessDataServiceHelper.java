// Stand-in for the host platform's BusinessDataServiceHelper: loads rows from the stand-in store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {

    /**
     * The field list is ignored and whole rows come back, where the platform loads only the listed
     * fields.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return HRBaseServiceHelper.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int pageIndex, int pageSize) {
        List<DynamicObject> rows = HRBaseServiceHelper.sort(HRBaseServiceHelper.find(entity, filters), orderBy);
        int from = Math.min(pageIndex * pageSize, rows.size());
        return rows.subList(from, Math.min(from + pageSize, rows.size())).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(Object id, String entity) {
        return HRBaseServiceHelper.findById(entity, id);
    }
}
