// Stand-in for the host platform's employee repository: employment relations (hrpi_empentrel) from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIEmployeeRepository {

    private static final String EMPENTREL = "hrpi_empentrel";

    public static DynamicObject getEmpEntrelByEmpId(String fields, long employeeId) {
        List<DynamicObject> rows = HRBaseServiceHelper.find(EMPENTREL, new QFilter("employee", "=", employeeId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<DynamicObject> listBatchEmpEntrelAttachs(String fields, List<Long> employeeIds) {
        return HRBaseServiceHelper.find(EMPENTREL, new QFilter("employee", "in", employeeIds));
    }

    public static DynamicObject[] listBatchEmpEntrelByEmpNumber(List<String> empNumbers) {
        return HRBaseServiceHelper.find(EMPENTREL, new QFilter("employee.empnumber", "in", empNumbers)).toArray(new DynamicObject[0]);
    }
}
