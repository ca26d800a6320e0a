// Stand-in for the host platform's service factory: a service is what the host's side registered under
// "service/<interface simple name>" in the HRMServiceHelper registry (the handler returns the instance).
package kd.bos.service;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ServiceFactory {

    public static Object getService(Class<?> type) {
        return HRMServiceHelper.call("service/" + type.getSimpleName());
    }
}
