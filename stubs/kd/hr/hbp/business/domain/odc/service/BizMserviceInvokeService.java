// Stand-in for the host platform's job-system service, another application: its answers come through the HRMServiceHelper registry ("hbjm/BizMserviceInvokeService/<method>").
package kd.hr.hbp.business.domain.odc.service;

import java.util.List;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class BizMserviceInvokeService {

    private static final BizMserviceInvokeService INSTANCE = new BizMserviceInvokeService();

    public static BizMserviceInvokeService getInstance() {
        return INSTANCE;
    }

    public List<Long> getJobIdsByUseorgIdList(List<Long> orgIds) {
        return HRMServiceHelper.call("hbjm/BizMserviceInvokeService/getJobIdsByUseorgIdList", orgIds);
    }
}
