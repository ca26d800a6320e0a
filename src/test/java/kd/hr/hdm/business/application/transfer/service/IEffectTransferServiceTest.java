/*
 * Tests the predicate from IEffectTransferService.validateMustInputFields on two transfer bills
 * that differ in arealitycompany. The bill without it fails and records one message, under key
 * EffectTransferServiceImpl_7, in its ValidateContext. The bill with it passes and leaves the
 * context empty.
 */
package kd.hr.hdm.business.application.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.testsupport.Store;

class IEffectTransferServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void validateMustInputFieldsFailsABillWithoutTheRealTargetCompany() {
        // Bill 1002 passes with a job and no position, so ba_po_position is not required by this
        // check on its own.
        List<DynamicObject> bills = Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 1001, 'ba_po_adminorg': {'id': 9}, 'ba_po_position': {'id': 42}},"
                + "{'id': 1002, 'arealitycompany': {'id': 5}, 'ba_po_adminorg': {'id': 9}, 'ba_po_job': {'id': 60}}]}");
        DataDiv withoutCompany = new DataDiv(bills.get(0), new ValidateContext());
        DataDiv complete = new DataDiv(bills.get(1), new ValidateContext());
        Predicate<DataDiv> mustInput = IEffectTransferService.getInstance().validateMustInputFields();

        assertFalse(mustInput.test(withoutCompany));
        assertEquals(Map.of("EffectTransferServiceImpl_7", "请前往“更多>信息变更”补充信息。"),
                withoutCompany.getValidatorContext().getValidateResult());
        assertTrue(mustInput.test(complete));
        assertTrue(complete.getValidatorContext().getValidateResult().isEmpty());
    }
}
