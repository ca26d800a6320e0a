// Stand-in for the host platform's superior-relation application service, another application: its answers come
// through the HRMServiceHelper registry ("hrpi/IEmpSupRelApplicationService/<method>").
package kd.hrmp.hrpi.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public interface IEmpSupRelApplicationService {

    static IEmpSupRelApplicationService getInstance() {
        return new IEmpSupRelApplicationService() {
        };
    }

    default List<Map<String, Object>> queryMainChargeInfoByOrg(List<Long> orgIds, Date date) {
        return HRMServiceHelper.call("hrpi/IEmpSupRelApplicationService/queryMainChargeInfoByOrg", orgIds, date);
    }
}
