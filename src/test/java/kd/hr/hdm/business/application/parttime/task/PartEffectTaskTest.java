/*
 * Runs the part-time effect task once over seeded apply bills, employment relations and end bills.
 * It then checks which bills received the effect operation by reading the operation log that the
 * Store records.
 */
package kd.hr.hdm.business.application.parttime.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.hr.hdm.business.testsupport.Store;

class PartEffectTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void dueApplyBillsOfHiredEmployeesAndDueEndBillsAreEffected() {
        Store.seed("{'hdm_parttimeapplybill': ["
                + "{'id': 21, 'billstatus': 'C', 'parttimestatus': '0', 'affrecord': 1, 'b_effectivedate': '2024-01-01', 'bb_em_tid': {'id': 7}},"
                + "{'id': 22, 'billstatus': 'C', 'parttimestatus': '0', 'affrecord': 2, 'b_effectivedate': '2024-01-01', 'bb_em_tid': {'id': 8}},"
                + "{'id': 23, 'billstatus': 'B', 'parttimestatus': '0', 'affrecord': 3, 'b_effectivedate': '2024-01-01', 'bb_em_tid': {'id': 7}}],"
                + "'hrpi_empentrel': ["
                + "{'id': 70, 'employee': {'id': 7}, 'ishired': true},"
                + "{'id': 80, 'employee': {'id': 8}, 'ishired': false}],"
                + "'hdm_parttimeendbill': ["
                + "{'id': 31, 'isend': false, 'affrecord': 4, 'bb_po_enddate': '2024-01-01'},"
                + "{'id': 32, 'isend': true, 'affrecord': 5, 'bb_po_enddate': '2024-01-01'},"
                + "{'id': 33, 'isend': false, 'affrecord': 6, 'bb_po_enddate': '2099-01-01'}]}");

        new PartEffectTask().execute(RequestContext.get(), new HashMap<>());

        // Each logged line is cut after its first ']', so only the entity and id list are compared
        // and anything the log appends after them is ignored.
        List<String> effects = Store.operations("effect").stream()
                .map(l -> l.substring(0, l.indexOf(']') + 1)).collect(Collectors.toList());
        // Among apply bills only 21 qualifies: 22 has status C but employee 8 is not hired, and 23
        // has status B. Among end bills only 31 qualifies: 32 is already ended and 33 ends in
        // 2099.
        assertEquals(List.of("operation effect on hdm_parttimeapplybill [21]",
                "operation effect on hdm_parttimeendbill [31]"), effects);
    }
}
