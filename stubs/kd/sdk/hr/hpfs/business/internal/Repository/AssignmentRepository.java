// Stand-in for the host platform's SDK assignment repository: hrpi_assignment rows from the store.
package kd.sdk.hr.hpfs.business.internal.Repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AssignmentRepository {

    public static DynamicObject[] queryByIds(Set<Long> ids) {
        return HRBaseServiceHelper.find("hrpi_assignment", new QFilter("id", "in", ids)).toArray(new DynamicObject[0]);
    }
}
