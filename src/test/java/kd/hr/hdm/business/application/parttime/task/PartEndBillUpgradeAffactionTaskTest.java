/*
 * Runs the upgrade task that fills the action field of end bills. It checks which seeded change
 * action each pending bill receives, based on the isprimary flag of the relation the bill
 * references.
 */
package kd.hr.hdm.business.application.parttime.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.hr.hdm.business.testsupport.Store;

class PartEndBillUpgradeAffactionTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void pendingEndBillsGetTheActionOfTheirRelationsPrimaryFlag() {
        Store.seed("{'hpfs_chgaction': ["
                + "{'id': 1014, 'number': '101400_S', 'enable': '1'}, {'id': 1011, 'number': '101100_S', 'enable': '1'}],"
                + "'hdm_empposorgrel': [{'id': 501, 'isprimary': true}, {'id': 502, 'isprimary': false}],"
                + "'hdm_parttimeendbill': ["
                + "{'id': 1, 'isend': false, 'bb_po_enddate': '2099-01-01', 'affrecord': 71, 'bb_po_tid': {'id': 501}},"
                + "{'id': 2, 'isend': false, 'bb_po_enddate': '2099-01-01', 'affrecord': 72, 'bb_po_tid': {'id': 502}},"
                + "{'id': 3, 'isend': true, 'bb_po_enddate': '2099-01-01', 'affrecord': 73, 'bb_po_tid': {'id': 501}}]}");

        new PartEndBillUpgradeAffactionTask().execute(RequestContext.get(), new HashMap<>());

        // Bill 1 references relation 501, which is primary, and gets action 1014 (number
        // 101400_S); bill 2 references non-primary 502 and gets 1011 (number 101100_S).
        assertEquals(1014L, Store.row("hdm_parttimeendbill", 1).getLong("affaction"));
        assertEquals(1011L, Store.row("hdm_parttimeendbill", 2).getLong("affaction"));
        // Bill 3 is already ended, so the task leaves it untouched and its action still reads as
        // 0.
        assertEquals(0L, Store.row("hdm_parttimeendbill", 3).getLong("affaction"));
    }
}
