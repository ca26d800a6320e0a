// Stand-in for the host platform's contract information service, another application: its answers come through the HRMServiceHelper registry ("hrpi/IContractInfoDomainService/<method>").
package kd.hrmp.hrpi.business.domain.assigment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public interface IContractInfoDomainService {

    static IContractInfoDomainService getInstance() {
        return new IContractInfoDomainService() {
        };
    }

    default DynamicObject[] query(String fields, QFilter[] filters) {
        return HRMServiceHelper.call("hrpi/IContractInfoDomainService/query", fields, filters);
    }
}
