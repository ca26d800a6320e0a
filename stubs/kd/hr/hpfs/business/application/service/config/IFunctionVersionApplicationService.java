// Stand-in for the host platform's function version configuration, another application: its answers come through the
// HRMServiceHelper registry ("hpfs/IFunctionVersionApplicationService/getTargetPage").
package kd.hr.hpfs.business.application.service.config;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public interface IFunctionVersionApplicationService {

    static IFunctionVersionApplicationService getInstance() {
        return new IFunctionVersionApplicationService() {
        };
    }

    default String getTargetPage(String versionEntityNumber, String functionKey) {
        return HRMServiceHelper.call("hpfs/IFunctionVersionApplicationService/getTargetPage", versionEntityNumber, functionKey);
    }
}
