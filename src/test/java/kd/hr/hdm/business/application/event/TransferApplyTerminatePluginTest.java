/*
 * Checks that terminating transfer bills abandons the running workflow instance whose businesskey
 * is the bill id.
 */
package kd.hr.hdm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.hr.hdm.business.testsupport.Store;

class TransferApplyTerminatePluginTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void theBillsRunningWorkflowIsAbandoned() {
        // bill 2002 has no instance and is passed over
        Store.seed("{'wf_processinstance': [{'id': 8001, 'businesskey': '2001', 'state': 'running'},"
                + "{'id': 8002, 'businesskey': '2003', 'state': 'running'}]}");

        // Instance 8002 belongs to bill 2003, which is not passed, so it must keep running.
        new TransferApplyTerminatePlugin().handleEvent(new EntityEvent(Arrays.asList("2001", "2002")));

        // Only the instance keyed by a passed bill id moves from running to abandoned.
        assertEquals("abandoned", Store.row("wf_processinstance", 8001).getString("state"));
        assertEquals("running", Store.row("wf_processinstance", 8002).getString("state"));
    }
}
