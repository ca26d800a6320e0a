/*
 * Gives transfer bills their own entry-import validation type, which inherits every check from
 * EntryImportValidateService and adds only a factory returning
 * TransferEntryImportValidateServiceImpl through InstanceGenUtil.
 */
package kd.hr.hdm.business.application.transfer.service;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.common.service.EntryImportValidateService;
import kd.hr.hdm.business.application.transfer.service.impl.TransferEntryImportValidateServiceImpl;

public interface TransferEntryImportValidateService extends EntryImportValidateService {
    static TransferEntryImportValidateService getInstance() {
        return (TransferEntryImportValidateService) InstanceGenUtil.getSingletonInstance(TransferEntryImportValidateServiceImpl.class);
    }
}
