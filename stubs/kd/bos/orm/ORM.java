// Stand-in for the host platform's ORM: ids from the store's sequence and queries on the store.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return HRBaseServiceHelper.nextId();
    }

    public long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = HRBaseServiceHelper.nextId();
        }
        return ids;
    }

    /**
     * fields is ignored here, so rows come back whole; the platform's query loads only the listed
     * fields.
     */
    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(HRBaseServiceHelper.typeOf(entity), null);
        rows.addAll(HRBaseServiceHelper.find(entity, filters));
        return rows;
    }

    public DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        return HRBaseServiceHelper.findFirst(entity, filters);
    }
}
