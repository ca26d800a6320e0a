// Stand-in for the host platform's job-level calls to another application: answers come through the HRMServiceHelper registry ("hbjm/BizMserviceInvokeService/<method>").
package kd.sdk.hr.common.plugin.perm.service;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class BizMserviceInvokeService {

    public static BizMserviceInvokeService getInstance() {
        return new BizMserviceInvokeService();
    }

    public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds) {
        return HRMServiceHelper.call("hbjm/BizMserviceInvokeService/getJobLevelGradeRangeInfoByJobIds", jobIds);
    }
}
