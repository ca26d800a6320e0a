/*
 * Validation contract for batch apply wrappers. getInstance casts and returns the single
 * BatchRegApplyValidateServiceImpl held by InstanceGenUtil.
 */
package kd.hr.hdm.business.domain.reg.service.validate;

import java.util.List;
import java.util.function.Predicate;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.reg.service.helper.validator.BatchRegValidateWrapper;
import kd.hr.hdm.business.domain.reg.service.impl.validate.BatchRegApplyValidateServiceImpl;

public interface IBatchRegApplyValidateService {

    static IBatchRegApplyValidateService getInstance() {
        return (IBatchRegApplyValidateService)InstanceGenUtil.getSingletonInstance(BatchRegApplyValidateServiceImpl.class);
    }

    /**
     * The predicate takes the whole wrapper list at once, so it gives one verdict for the entire
     * batch.
     */
    Predicate<List<BatchRegValidateWrapper>> validateMainOrg();

}
