/*
 * Checks the per-batch part-time counts. parttimenumber counts all entries, and parttimednumber
 * counts only those in status 1 (in effect).
 */
package kd.hr.hdm.business.application.parttime.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.business.testsupport.Store;

class ParttimeBatchServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void countsEntriesAndThoseInEffectPerBatch() {
        Store.seed("{'hdm_batchparttime': ["
                + "{'id': 100, 'entryentity': [{'parttimestatus': '1'}, {'parttimestatus': '0'}, {'parttimestatus': '1'}]},"
                + "{'id': 101, 'entryentity': [{'parttimestatus': '-1'}]}]}");

        // Batch 102 does not exist, and it gets no entry in the result rather than zero counts.
        Map<Long, Map<String, Object>> counts = IParttimeBatchService.getInstance().getParttimenumberByIds(List.of(100L, 101L, 102L));

        // Batch 100 has three entries, two of them in status 1, giving 3 and 2. Batch 101 has one
        // terminated entry, giving 1 and 0.
        assertEquals(Map.of(100L, Map.of("parttimenumber", 3, "parttimednumber", 2),
                101L, Map.of("parttimenumber", 1, "parttimednumber", 0)), counts);
    }
}
