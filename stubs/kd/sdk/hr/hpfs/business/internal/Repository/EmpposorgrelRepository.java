// Stand-in for the host platform's EmpposorgrelRepository: reads "hrpi_empposorgrel" rows from the store.
package kd.sdk.hr.hpfs.business.internal.Repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmpposorgrelRepository {

    public static DynamicObject[] queryByIds(Set<Long> ids) {
        return HRBaseServiceHelper.find("hrpi_empposorgrel", new QFilter("id", "in", ids)).toArray(new DynamicObject[0]);
    }
}
