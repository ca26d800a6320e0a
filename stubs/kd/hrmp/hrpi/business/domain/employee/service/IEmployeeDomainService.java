// Stand-in for the host platform's employee domain service: hrpi_employee rows from the store.
package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IEmployeeDomainService {

    static IEmployeeDomainService getInstance() {
        return (fields, filters) -> HRBaseServiceHelper.find("hrpi_employee", filters).toArray(new DynamicObject[0]);
    }

    DynamicObject[] query(String fields, QFilter[] filters);
}
