/*
 * Checks a job's allowed job-level range against the selected job level, once for a form object
 * and once for imported JSON. Both methods read range entries whose fbasedataid reference carries
 * the level id and collect those ids into a set. The class is a stateless, eagerly created
 * singleton.
 */
package kd.hr.hdm.business.application.transfer.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.common.plugin.perm.service.BizMserviceInvokeService;

public class TransferJobscmHelper {

    private static final TransferJobscmHelper TRANSFER_JOBSCM_HELPER = new TransferJobscmHelper();

    public static TransferJobscmHelper getInstance() {
        return TRANSFER_JOBSCM_HELPER;
    }

    // 职务带有职级范围且尚未选择职级时返回true
    public boolean getJobscmIdsByJob(DynamicObject dynamicObjectPage) {
        // With no job selected there is nothing to check, so the result is false.
        DynamicObject aJob = dynamicObjectPage.getDynamicObject("aevaluationjob");
        if (HRObjectUtils.isEmpty(aJob)) {
            return false;
        }
        DynamicObject ajobscm = dynamicObjectPage.getDynamicObject("ajobscm");
        DynamicObjectCollection jobscms = (DynamicObjectCollection) aJob.get("jobscm");
        Set<Long> jobscmIds = jobscms.stream().map(jobscm -> ((DynamicObject) jobscm.get("fbasedataid")).getLong("id")).collect(Collectors.toSet());
        // True only when the job defines at least one level and none is selected. A job with an
        // empty range never triggers this.
        return !(CollectionUtils.isEmpty(jobscmIds)) && ajobscm == null;
    }

    // 导入数据中所选职级不在职务的职级范围内时返回true
    public boolean getImportJobscmIdsByOnbrd(JSONObject onbrdBillJson) {
        JSONObject aJob = onbrdBillJson.getJSONObject("aevaluationjob");
        JSONObject ajobscm = onbrdBillJson.getJSONObject("ajobscm");
        if (!(HRObjectUtils.isEmpty(aJob)) && aJob.getLong("id") != null) {
            Long jobId = aJob.getLong("id");
            // The range comes from a remote lookup keyed by job id, not from the imported JSON.
            Map<Long, Map<String, Object>> resultMap = BizMserviceInvokeService.getInstance().getJobLevelGradeRangeInfoByJobIds(ImmutableList.of(jobId));
            Map<String, Object> jobInfoMap = resultMap.get(jobId);
            DynamicObjectCollection jobscms = (DynamicObjectCollection) jobInfoMap.get("jobscms");
            Set<Long> jobscmIds = jobscms.stream().map(jobscm -> ((DynamicObject) jobscm.get("fbasedataid")).getLong("id")).collect(Collectors.toSet());
            if (ajobscm != null && !(CollectionUtils.isEmpty(jobscmIds))) {
                // A missing selection or an empty range yields false. For example, with range 10
                // and 11, selection 12 gives true and selection 10 gives false.
                return ajobscm == null || (!jobscmIds.contains(ajobscm.getLong("id")));
            } else {
                return false;
            }
        } else {
            return Boolean.FALSE;
        }
    }
}
