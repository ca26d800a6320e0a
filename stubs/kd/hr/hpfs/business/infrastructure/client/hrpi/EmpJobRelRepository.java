// Stand-in for the host platform's job-relation repository: hrpi_empjobrel rows from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class EmpJobRelRepository {

    private static final EmpJobRelRepository INSTANCE = new EmpJobRelRepository();

    public static EmpJobRelRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getEmpJobRelByEmpIds(List<Long> employeeIds, Date date, String fields) {
        return EmployeeRepository.getEmpJobRel(fields, employeeIds);
    }

    public DynamicObject[] getEmpJobRelAllByEmpIds(List<Long> employeeIds, String fields) {
        return EmployeeRepository.getEmpJobRel(fields, employeeIds);
    }
}
