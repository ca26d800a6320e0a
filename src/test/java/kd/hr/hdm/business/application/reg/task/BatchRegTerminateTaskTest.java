/*
 * Runs BatchRegTerminateTask over two seeded batch bills. Only batch 10 should be abandoned:
 * status F, termination user, date and reason set, and its running workflow instance abandoned.
 * Batch 12 keeps status G.
 */
package kd.hr.hdm.business.application.reg.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;

class BatchRegTerminateTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void batchWhoseChildrenEndedWithATerminationIsAbandoned() {
        // Batch 10's children carry regstatus 1060 and 1040, and its process instance is keyed by
        // the batch id as a string. Batch 12 pairs 1060 with 1020 and must stay untouched.
        Store.seed("{'hdm_batchregbill': [{'id': 10, 'billstatus': 'B'}, {'id': 12, 'billstatus': 'G'}],"
                + "'hdm_regbasebill': ["
                + "{'id': 101, 'mid': 10, 'regstatus': '1060'}, {'id': 102, 'mid': 10, 'regstatus': '1040'},"
                + "{'id': 121, 'mid': 12, 'regstatus': '1060'}, {'id': 122, 'mid': 12, 'regstatus': '1020'}],"
                + "'wf_processinstance': [{'id': 7, 'businesskey': '10', 'state': 'running'}]}");

        new BatchRegTerminateTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject abandoned = Store.row("hdm_batchregbill", 10);
        assertEquals("F", abandoned.getString("billstatus"));
        assertEquals(1L, abandoned.getLong("termuser"));
        assertNotNull(abandoned.getDate("termdate"));
        assertEquals("由于单据中待转正人员已离职，该单据已自动终止流程。", abandoned.getString("termreason"));
        assertEquals("abandoned", Store.row("wf_processinstance", 7).getString("state"));
        assertEquals("G", Store.row("hdm_batchregbill", 12).getString("billstatus"));
    }
}
