/*
 * Checks that rolling back a change record runs afterrollback on the part-time apply bills of that
 * record's employee, and on no other bills.
 */
package kd.hr.hdm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.hr.hdm.business.testsupport.Store;

class PartTimeRecordRollbackPluginTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void partTimeBillsOfTheRecordsEmployeeGetAfterRollback() {
        // Bill 4002 belongs to employee 502, who appears on no record, so it must be left out.
        Store.seed("{'hpfs_chgrecord': [{'id': 1, 'employee': {'id': 501}}],"
                + "'hdm_parttimeapplybill': [{'id': 4001, 'bb_em_tid': {'id': 501}}, {'id': 4002, 'bb_em_tid': {'id': 502}}]}");

        new PartTimeRecordRollbackPlugin().handleEvent(new EntityEvent(Collections.singletonList("1")));

        // Exactly one operation is expected, on bill 4001. startsWith leaves the option text after
        // the id unchecked.
        List<String> rollbacks = Store.operations("afterrollback");
        assertEquals(1, rollbacks.size());
        assertTrue(rollbacks.get(0).startsWith("operation afterrollback on hdm_parttimeapplybill [4001] "), rollbacks.get(0));
    }
}
