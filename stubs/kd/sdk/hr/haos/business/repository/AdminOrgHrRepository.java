// Stand-in for the host platform's admin-org repository: the current version (haos_adminorghrf7 row, iscurrentversion "1") of an org by its boid, from the store.
package kd.sdk.hr.haos.business.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgHrRepository {

    private static final AdminOrgHrRepository INSTANCE = new AdminOrgHrRepository();

    public static AdminOrgHrRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject getCurVIdByBoId(long boId, String fields) {
        List<DynamicObject> rows = HRBaseServiceHelper.find("haos_adminorghrf7", new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", "1"));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
