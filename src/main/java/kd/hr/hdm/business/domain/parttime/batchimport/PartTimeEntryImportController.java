/*
 * Supplies the part-time variant of the entry import flow by plugging a part-time validate service
 * and data builder into the inherited EntryImportController.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import kd.hr.hdm.business.application.common.service.EntryImportValidateService;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportController;

public class PartTimeEntryImportController extends EntryImportController {

    /**
     * Created eagerly at class load and shared by every getInstance caller.
     */
    private static final PartTimeEntryImportController IMPORT_CONTROL = new PartTimeEntryImportController();

    public static PartTimeEntryImportController getInstance() {
        return IMPORT_CONTROL;
    }

    @Override
    protected EntryImportValidateService getEntryImportValidateService() {
        return PartTimeEntryImportValidateService.getInstance();
    }

    @Override
    protected PartTimeEntryImportDataBuilder getEntryImportDataBuilder() {
        // Unlike the validate service singleton, a new builder is made on every call.
        return new PartTimeEntryImportDataBuilder();
    }

}
