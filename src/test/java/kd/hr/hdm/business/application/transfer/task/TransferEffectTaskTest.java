/*
 * Checks that the transfer effect task runs the effect operation only on bills in status 4 that
 * have a non-zero change record and a past effective date. Each qualifying bill is expected to be
 * effected on its own. Store is reset before each test so seeded rows from one test never reach
 * another.
 */
package kd.hr.hdm.business.application.transfer.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.hr.hdm.business.testsupport.Store;

class TransferEffectTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void eachDueHandledBillWithAChangeRecordIsEffectedAlone() {
        // One bill per case: 11 and 12 qualify, 13 has no change record (affrecord 0), 14 is in
        // status 1, and 15 has an effective date far in the future.
        Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 11, 'transferstatus': '4', 'affrecord': 900, 'b_effectivedate': '2024-01-01'},"
                + "{'id': 12, 'transferstatus': '4', 'affrecord': 901, 'b_effectivedate': '2024-02-01'},"
                + "{'id': 13, 'transferstatus': '4', 'affrecord': 0, 'b_effectivedate': '2024-01-01'},"
                + "{'id': 14, 'transferstatus': '1', 'affrecord': 902, 'b_effectivedate': '2024-01-01'},"
                + "{'id': 15, 'transferstatus': '4', 'affrecord': 903, 'b_effectivedate': '2099-01-01'}]}");

        new TransferEffectTask().execute(RequestContext.get(), new HashMap<>());

        // Each logged "effect" line names the entity and the ids in brackets, so the two prefix
        // checks below, with "[11] " and "[12] " each alone in brackets, also prove the bills were
        // effected one per operation rather than together.
        List<String> effects = Store.operations("effect");
        assertEquals(2, effects.size(), effects.toString());
        assertTrue(effects.stream().anyMatch(l -> l.startsWith("operation effect on hdm_transferbasebill [11] ")));
        assertTrue(effects.stream().anyMatch(l -> l.startsWith("operation effect on hdm_transferbasebill [12] ")));
        // Every effect must carry the automatic flag, since the task triggers it and no user does.
        assertTrue(effects.stream().allMatch(l -> l.contains("autoEffect=true")));
    }
}
