// Stand-in for the host platform's superior-relation service, another application: its answers come through the
// HRMServiceHelper registry ("hrpi/IEmpSupRelDomainService/<method>").
package kd.hrmp.hrpi.business.domain.assigment.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public interface IEmpSupRelDomainService {

    static IEmpSupRelDomainService getInstance() {
        return new IEmpSupRelDomainService() {
        };
    }

    default Map<Long, List<Map<String, Object>>> queryDirectSuperiorByEmpPosOrgRelId(List<Long> empPosOrgRelIds, Date date) {
        return HRMServiceHelper.call("hrpi/IEmpSupRelDomainService/queryDirectSuperiorByEmpPosOrgRelId", empPosOrgRelIds, date);
    }
}
