// Stand-in for the host platform's admin-org repository: the current version (haos_adminorghrf7 row, iscurrentversion "1") of an org by its boid, and org rows by id, from the store.
package kd.sdk.hr.haos.business.repository;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgHrRepository {

    private static final AdminOrgHrRepository INSTANCE = new AdminOrgHrRepository();

    public static AdminOrgHrRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject getCurVIdByBoId(long boId, String fields) {
        return HRBaseServiceHelper.findFirst("haos_adminorghrf7", new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", "1"));
    }

    public Map<Long, DynamicObject> getDynByIds(Set<Long> ids) {
        return HRBaseServiceHelper.find("haos_adminorghrf7", new QFilter("id", "in", ids)).stream()
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row, (first, second) -> first));
    }
}
