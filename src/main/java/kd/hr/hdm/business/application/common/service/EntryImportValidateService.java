/*
 * Declares the validation stages of a batch entry import: list-level checks that run before and
 * after field completion, and per-row common and business checks.
 */
package kd.hr.hdm.business.application.common.service;

import java.util.List;
import java.util.function.Predicate;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.transfer.service.impl.TransferEntryImportValidateServiceImpl;

/**
 * @Description entry导入校验接口
 */
public interface EntryImportValidateService {

    /**
     * Always hands back the singleton of TransferEntryImportValidateServiceImpl, whatever the
     * caller, so every caller shares that one instance.
     */
    static EntryImportValidateService getInstance(){
        return (EntryImportValidateService) InstanceGenUtil.getSingletonInstance(TransferEntryImportValidateServiceImpl.class);
    }
    Predicate<List<EntryImportWrapper>> beforeDataInitValidate();

    Predicate<List<EntryImportWrapper>> afterDataInitValidate();


    Predicate<EntryImportWrapper> doCommonValidate();


    Predicate<EntryImportWrapper> doBusinessValidate();

}
