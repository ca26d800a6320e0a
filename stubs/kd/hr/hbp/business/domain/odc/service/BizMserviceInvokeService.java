// Stand-in for the host platform's job-data calls to another application: answers come through the HRMServiceHelper registry ("hbjm/BizMserviceInvokeService/<method>").
package kd.hr.hbp.business.domain.odc.service;

import java.util.List;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class BizMserviceInvokeService {

    public static BizMserviceInvokeService getInstance() {
        return new BizMserviceInvokeService();
    }

    public List<Long> getJobIdsByUseorgIdList(List<Long> useOrgIds) {
        return HRMServiceHelper.call("hbjm/BizMserviceInvokeService/getJobIdsByUseorgIdList", useOrgIds);
    }
}
