/*
 * Supplies a predicate that rejects a batch of probation-confirmation requests when the selected
 * people belong to more than one personnel management organization, read from each wrapper's
 * org_id entry.
 */
package kd.hr.hdm.business.domain.reg.service.impl.validate;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.application.reg.service.helper.validator.BatchRegValidateWrapper;
import kd.hr.hdm.business.domain.reg.service.validate.IBatchRegApplyValidateService;

public class BatchRegApplyValidateServiceImpl implements IBatchRegApplyValidateService {


    @Override
    public Predicate<List<BatchRegValidateWrapper>> validateMainOrg() {
        return batchRegValidateWrappers -> {
            // AtomicBoolean lets the inner lambda set the outcome, because a captured local cannot
            // be reassigned.
            final AtomicBoolean result = new AtomicBoolean(true);
            // Grouping by org_id yields one group per distinct organization; a null org_id makes
            // Collectors.groupingBy throw.
            final Map<Object, List<BatchRegValidateWrapper>> groupByOrgMap = batchRegValidateWrappers.stream().collect(Collectors.groupingBy(temp -> temp.getData().getErmanfileMap().get("org_id")));
            // With more than one group, every wrapper gets the error under the
            // validateRegBillsTatus key and the predicate returns false. An empty list or a single
            // organization returns true.
            if (groupByOrgMap.size() > 1) {
                batchRegValidateWrappers.forEach(batchRegValidateWrapper -> {
                    batchRegValidateWrapper.getValidateContext().setResult("validateRegBillsTatus", ResManager.loadKDString("选中人员的人事管理组织不一致无法批量发起转正申请。", "BatchRegApplyValidateServiceImpl_0", "hr-hdm-business", new Object[0]));
                    result.set(false);
                });
            }
            return result.get();
        };
    }
}
