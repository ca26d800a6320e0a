/*
 * Checks that getRegnumberByIds returns an entry only for each requested batch id. Each entry maps
 * regnumber to the number of entry rows in that batch, whatever the rows' statuses.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.business.testsupport.Store;

class IBatchRegBillServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void regnumberCountsTheEntryRowsOfEachBatch() {
        // Batch 10 has two entries with different statuses and both count. Batch 12 is not
        // requested and must be absent.
        Store.seed("{'hdm_batchregbill': ["
                + "{'id': 10, 'billno': 'B10', 'entryentity': [{'regstatus': '1040'}, {'regstatus': '1020'}]},"
                + "{'id': 11, 'billno': 'B11', 'entryentity': [{'regstatus': '1040'}]},"
                + "{'id': 12, 'billno': 'B12', 'entryentity': [{'regstatus': '1040'}]}]}");

        Map<Long, Map<String, Object>> counts = IBatchRegBillService.getInstance().getRegnumberByIds(List.of(10L, 11L));

        // The count is an Integer, 2 and not 2L, because Map.equals compares the boxed values.
        assertEquals(Map.of(10L, Map.of("regnumber", 2), 11L, Map.of("regnumber", 1)), counts);
    }
}
