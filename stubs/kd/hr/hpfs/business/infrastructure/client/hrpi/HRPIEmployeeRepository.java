// Stand-in for the host platform's employee repository: employment relations (hrpi_empentrel) and employees by number (hrpi_employee) from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIEmployeeRepository {

    private static final String EMPENTREL = "hrpi_empentrel";

    public static DynamicObject getEmpEntrelByEmpId(String fields, long employeeId) {
        return HRBaseServiceHelper.findFirst(EMPENTREL, new QFilter("employee", "=", employeeId));
    }

    public static List<DynamicObject> listBatchEmpEntrelAttachs(String fields, List<Long> employeeIds) {
        return HRBaseServiceHelper.find(EMPENTREL, new QFilter("employee", "in", employeeIds));
    }

    public static DynamicObject[] listBatchEmpEntrelByEmpNumber(List<String> empNumbers) {
        // The caller reads employees: their number, id and empentrel.labrelstatusprd.
        return HRBaseServiceHelper.find("hrpi_employee", new QFilter("empnumber", "in", empNumbers)).toArray(new DynamicObject[0]);
    }
}
