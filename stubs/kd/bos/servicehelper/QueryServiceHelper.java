// Stand-in for the host platform's QueryServiceHelper: queries on the stand-in store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QueryServiceHelper {

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        return HRBaseServiceHelper.findFirst(entity, filters);
    }
}
