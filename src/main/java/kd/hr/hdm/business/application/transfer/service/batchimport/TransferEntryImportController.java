/*
 * Fits transfer-specific parts into the shared EntryImportController by overriding two hooks: one
 * supplies the transfer entry-import validation service and the other supplies a transfer data
 * builder.
 */
package kd.hr.hdm.business.application.transfer.service.batchimport;

import kd.hr.hdm.business.application.common.service.EntryImportValidateService;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportController;
import kd.hr.hdm.business.application.transfer.service.TransferEntryImportValidateService;

public class TransferEntryImportController extends EntryImportController {

    /**
     * Created once when the class loads, so getInstance always returns this same object.
     */
    private static final TransferEntryImportController IMPORT_CONTROL = new TransferEntryImportController();

    public static TransferEntryImportController getInstance() {
        return IMPORT_CONTROL;
    }

    @Override
    protected EntryImportValidateService getEntryImportValidateService() {
        return TransferEntryImportValidateService.getInstance();
    }

    @Override
    protected TransferEntryImportDataBuilder getEntryImportDataBuilder() {
        // Builds a new builder on every call, so no builder state carries over between imports.
        return new TransferEntryImportDataBuilder();
    }
}
