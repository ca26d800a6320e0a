// Stand-in for the host platform's assignment service, another application: its answers come through the
// HRMServiceHelper registry ("hrpi/IAssignmentApplicationService/<method>").
package kd.hrmp.hrpi.business.application.service;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public interface IAssignmentApplicationService {

    static IAssignmentApplicationService getInstance() {
        return new IAssignmentApplicationService() {
        };
    }

    default Map<Long, Map<String, Object>> queryCardFields(List<Long> ids) {
        return HRMServiceHelper.call("hrpi/IAssignmentApplicationService/queryCardFields", ids);
    }

    default Map<Long, Map<String, Object>> queryCardFieldsByEmpPosOrgRel(List<Long> ids) {
        return HRMServiceHelper.call("hrpi/IAssignmentApplicationService/queryCardFieldsByEmpPosOrgRel", ids);
    }
}
