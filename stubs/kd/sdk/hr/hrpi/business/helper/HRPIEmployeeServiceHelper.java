// Stand-in for the host platform's SDK employee helper: employment relations (hrpi_empentrel) by employee number, from the store.
package kd.sdk.hr.hrpi.business.helper;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIEmployeeServiceHelper {

    public static DynamicObject[] queryEmpEntRelByEmpNumbers(Set<String> empNumbers, String fields, String orderBy) {
        return HRBaseServiceHelper.find("hrpi_empentrel", new QFilter("employee.empnumber", "in", empNumbers)).toArray(new DynamicObject[0]);
    }
}
