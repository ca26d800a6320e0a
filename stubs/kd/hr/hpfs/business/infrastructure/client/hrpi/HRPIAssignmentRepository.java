// Stand-in for the host platform's assignment queries: primary hrpi_assignment rows from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HRPIAssignmentRepository {

    public static DynamicObject[] queryPriAssignmentByEmpId(String fields, List<Long> employeeIds) {
        return AssignmentRepository.getInstance().getPrimaryAssignments(employeeIds);
    }

    public static DynamicObject[] queryPriAssignmentIncludeDepartByEmpId(String fields, List<Long> employeeIds) {
        return AssignmentRepository.getInstance().getPrimaryAssignments(employeeIds);
    }
}
