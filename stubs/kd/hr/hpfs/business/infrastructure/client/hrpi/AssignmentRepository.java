// Stand-in for the host platform's assignment repository: hrpi_assignment and hrpi_empposorgrel rows from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AssignmentRepository {

    private static final AssignmentRepository INSTANCE = new AssignmentRepository();

    public static AssignmentRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getPrimaryAssignments(Collection<Long> employeeIds) {
        return HRBaseServiceHelper.find("hrpi_assignment", new QFilter("employee", "in", employeeIds),
                new QFilter("isprimary", "=", Boolean.TRUE)).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] getEmpposorgrelsByEmpID(Collection<Long> employeeIds) {
        return HRBaseServiceHelper.find("hrpi_empposorgrel", new QFilter("employee", "in", employeeIds)).toArray(new DynamicObject[0]);
    }
}
