/*
 * Checks that IBatchTransferValidatorService.isMvpFieldChanged tells a bill whose admin org
 * differs from the stored one apart from an identical copy.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;

class IBatchTransferValidatorServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void isMvpFieldChangedTellsAChangedOrgFromAnUnchangedBill() {
        DynamicObject old = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'ba_po_adminorg': {'id': 9},"
                + " 'ba_po_position': {'id': 42}, 'b_effectivedate': '2024-07-01'}]}").get(0);
        // Two copies of the seeded bill: one is left as it is, the other has its admin org swapped
        // for org 10, so that field alone differs from old.
        DynamicObject same = old.copy();
        DynamicObject moved = old.copy();
        moved.set("ba_po_adminorg", Store.seed("{'haos_adminorghrf7': [{'id': 10}]}").get(0));
        IBatchTransferValidatorService service = IBatchTransferValidatorService.getInstance();

        // An identical copy reports no change, while a different ba_po_adminorg on its own is
        // enough to report one.
        assertFalse(service.isMvpFieldChanged(same, old));
        assertTrue(service.isMvpFieldChanged(moved, old));
    }
}
