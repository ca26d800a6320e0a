// Stand-in for the host platform's HRQueryEntityHelper: the ids of the query entity's rows in the store that meet the filters.
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;

public class HRQueryEntityHelper {

    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    public List<Object> queryAllPkByKSql(QueryEntityType entityType, QFilter[] filters, String orderBy) {
        return HRBaseServiceHelper.sort(HRBaseServiceHelper.find(entityType.getName(), filters), orderBy).stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
