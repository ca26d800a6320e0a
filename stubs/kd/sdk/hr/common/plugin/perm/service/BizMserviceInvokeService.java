// Stand-in for the host platform's job-system service, another application: its answers come through the HRMServiceHelper registry ("hbjm/BizMserviceInvokeService/<method>").
package kd.sdk.hr.common.plugin.perm.service;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class BizMserviceInvokeService {

    private static final BizMserviceInvokeService INSTANCE = new BizMserviceInvokeService();

    public static BizMserviceInvokeService getInstance() {
        return INSTANCE;
    }

    public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds) {
        return HRMServiceHelper.call("hbjm/BizMserviceInvokeService/getJobLevelGradeRangeInfoByJobIds", jobIds);
    }
}
