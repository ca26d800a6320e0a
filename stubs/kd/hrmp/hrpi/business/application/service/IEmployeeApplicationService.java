// Stand-in for the host platform's employee service: the user linked to each employee, from rows of
// "hrpi_empuserrel" (employee, user) in the store.
package kd.hrmp.hrpi.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IEmployeeApplicationService {

    static IEmployeeApplicationService getInstance() {
        return (employeeIds, fields) -> HRBaseServiceHelper.find("hrpi_empuserrel", new QFilter("employee", "in", employeeIds));
    }

    List<DynamicObject> queryUsersByEmployeeIds(List<Long> employeeIds, String fields);
}
