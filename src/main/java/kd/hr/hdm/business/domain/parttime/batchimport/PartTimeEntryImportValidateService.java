/*
 * Part-time import validation contract: it extends the common entry-import validation service and
 * hands out one shared PartTimeEntryImportValidateServiceImpl instance through getInstance.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.common.service.EntryImportValidateService;

public interface PartTimeEntryImportValidateService extends EntryImportValidateService {
    public static PartTimeEntryImportValidateService getInstance() {
        return (PartTimeEntryImportValidateService)InstanceGenUtil.getSingletonInstance(PartTimeEntryImportValidateServiceImpl.class);
    }
}
