/*
 * Tests the per-batch summary of ITransferBatchService and the update of
 * ITransferBatchEntryService. The summary test seeds two batches with nested entry rows and asks
 * for three batch ids. The update test stubs both staffing services through HRMServiceHelper and
 * captures every pre-occupation item in a list. It then reads the stored entry back from the Store
 * to see what update wrote.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hdm.business.testsupport.Store;

class ITransferBatchServicesTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void getTransferpersonAndNumberByIdsCountsAndNamesThePersonsOfEachBatch() {
        Store.seed("{'hdm_transferbatch': ["
                + "{'id': 5001, 'entryentity': [{'id': 1001, 'bb_em_tid': {'id': 2001, 'name': '张三'}},"
                + " {'id': 1002, 'bb_em_tid': {'id': 2002, 'name': '李四'}}]},"
                + "{'id': 5002, 'entryentity': [{'id': 1003, 'bb_em_tid': {'id': 2003, 'name': '王五'}}]}]}");

        // Batch 5003 has no row, and the expected map leaves it out. The other batches get their
        // entry count and the employee names joined by commas in entry order.
        Map<Long, Map<String, Object>> result = ITransferBatchService.getInstance()
                .getTransferpersonAndNumberByIds(List.of(5001L, 5002L, 5003L));

        assertEquals(Map.of(5001L, Map.of("transfernumber", 2, "transferperson", "张三,李四"),
                5002L, Map.of("transfernumber", 1, "transferperson", "王五")), result);
    }

    @Test
    void updateKeepsTheStoredBillStatusAndPreOccupiesAChangedEntry() {
        // Gathers the StaffUseInParam items of each staffPreOccupy call, so their change event
        // numbers can be checked after update.
        List<StaffUseInParam> occupied = new ArrayList<>();
        // Both staffing calls made during update are stubbed; the dimension query answers with an
        // empty list.
        HRMServiceHelper.register("haos/IHAOSStaffService/queryStaffDynamicdimension", args -> StaffResponse.success(List.of()));
        HRMServiceHelper.register("haos/IHAOSStaffUseService/staffPreOccupy", args -> {
            occupied.addAll(((StaffUseParam) args[0]).getStaffUseInParamList());
            return HrApiResponse.success(null);
        });
        // The entry is a copy of stored bill 1001, so the edits below touch only the copy until
        // update is called.
        DynamicObject entry = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'billstatus': 'B', 'mid': {'id': 5001},"
                + " 'ba_po_position': {'id': 500}, 'b_effectivedate': '2024-07-01'}]}").get(0).copy();
        // Set to 'A' on the copy, yet the stored row still reads 'B' afterwards, so update keeps
        // the stored bill status.
        entry.set("billstatus", "A");
        entry.set("b_effectivedate", Date.from(LocalDate.of(2024, 8, 1).atStartOfDay(ZoneId.systemDefault()).toInstant()));

        ITransferBatchEntryService.getInstance().update(entry);

        // Read back from hdm_transferbatchentry under the id 1001 that was seeded as an
        // hdm_transferbasebill.
        DynamicObject stored = Store.row("hdm_transferbatchentry", 1001L);
        assertEquals("B", stored.getString("billstatus"));
        // Moving the effective date from 2024-07-01 to 2024-08-01 produces two pre-occupation
        // items, numbered 1050_S then 1070_S in that order.
        assertEquals(List.of("1050_S", "1070_S"), occupied.stream().map(StaffUseInParam::getChangeEventNumber).toList());
    }
}
