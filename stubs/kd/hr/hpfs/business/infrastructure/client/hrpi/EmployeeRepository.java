// Stand-in for the host platform's employee queries: hrpi_empentrel and hrpi_empjobrel rows from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmployeeRepository {

    public static boolean empIsHired(long employeeId) {
        DynamicObject rel = HRPIEmployeeRepository.getEmpEntrelByEmpId("ishired", employeeId);
        return rel != null && rel.getBoolean("ishired");
    }

    /**
     * Ignores fields, unlike the platform's query, which loads only the listed fields.
     */
    public static DynamicObject[] getEmpJobRel(String fields, List<Long> employeeIds) {
        return HRBaseServiceHelper.find("hrpi_empjobrel", new QFilter("employee", "in", employeeIds)).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] getEmpentrelInfoByEmpNumbers(String fields, List<String> empNumbers) {
        return HRBaseServiceHelper.find("hrpi_empentrel", new QFilter("employee.empnumber", "in", empNumbers)).toArray(new DynamicObject[0]);
    }
}
