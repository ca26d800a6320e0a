/*
 * Exercises ITransferBillApplicationService against seeded transfer bills, batches and workflow
 * instances. The staff-occupation abort call is registered to collect every StaffUseInParam it is
 * sent. dealPersonQuit is traced for employee 2001: it ends that employee's open bills, their
 * workflow and change record, and a batch left with no open entry. The last test covers listing
 * on-the-way bills and finding an appointment-removal row by dispatch number.
 */
package kd.hr.hdm.business.application.transfer.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hdm.business.testsupport.Store;

class ITransferBillApplicationServiceTest {

    /**
     * Filled by the registered staffAbortOccupy handler; JUnit creates a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<StaffUseInParam> released = new ArrayList<>();

    @BeforeEach
    void setUp() {
        Store.reset();
        // Records each item of the request's list, then answers with a success response carrying
        // null data.
        HRMServiceHelper.register("haos/IHAOSStaffUseService/staffAbortOccupy", args -> {
            released.addAll(((StaffUseParam) args[0]).getStaffUseInParamList());
            return HrApiResponse.success(null);
        });
    }

    @Test
    void dealPersonQuitEndsTheEmployeesOpenBillsAndClosesTheirFinishedBatch() {
        // The batch's entries are the transfer bills whose mid is the batch.
        HRBaseServiceHelper.entryTable("hdm_transferbatch", "entryentity", "hdm_transferbasebill", "mid");
        // Employee 2001 owns 1001 (transferstatus 1, batch 5001), 1002 (status 2, no batch) and
        // 1003 (status 0, batch 5002). Bills 1004 and 1005 belong to other employees and matter
        // only as the remaining entries of the batches.
        Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 1001, 'bb_em_tid': {'id': 2001}, 'transferstatus': '1', 'billstatus': 'B', 'affrecord': 11, 'mid': {'id': 5001}},"
                + "{'id': 1002, 'bb_em_tid': {'id': 2001}, 'transferstatus': '2', 'billstatus': 'C', 'affrecord': 12},"
                + "{'id': 1003, 'bb_em_tid': {'id': 2001}, 'transferstatus': '0', 'billstatus': 'A', 'affrecord': 13, 'mid': {'id': 5002}},"
                + "{'id': 1004, 'bb_em_tid': {'id': 2002}, 'transferstatus': '3', 'billstatus': 'F', 'mid': {'id': 5001}},"
                + "{'id': 1005, 'bb_em_tid': {'id': 2003}, 'transferstatus': '1', 'billstatus': 'B', 'mid': {'id': 5002}}],"
                + "'hdm_transferbatch': [{'id': 5001, 'billstatus': 'B'}, {'id': 5002, 'billstatus': 'B'}],"
                + "'wf_processinstance': [{'id': 7001, 'businesskey': '1001', 'state': 'running'},"
                + "{'id': 7002, 'businesskey': '5001', 'state': 'running'}]}");

        Map<String, Object> result = ITransferBillApplicationService.getInstance()
                .dealPersonQuit(new HashMap<>(Map.of("employee_id", 2001L)));

        assertEquals(Boolean.TRUE, result.get("success"));
        // Bills with transferstatus 1 and 0 end alike; 1002, with status 2, is left as it was.
        for (long id : new long[]{1001L, 1003L}) {
            DynamicObject bill = Store.row("hdm_transferbasebill", id);
            assertEquals("F", bill.getString("billstatus"));
            assertEquals("3", bill.getString("transferstatus"));
            assertEquals(1070L, bill.getLong("terminationreason"));
        }
        assertEquals("2", Store.row("hdm_transferbasebill", 1002L).getString("transferstatus"));
        // Only the bill in progress ("1") had a workflow and a change record to end.
        assertEquals("abandoned", Store.row("wf_processinstance", 7001L).getString("state"));
        // Words 3 and 4 of each discard line are the entity and the id list. So exactly one
        // discard may occur, on change record 11; records 12 and 13 stay.
        assertEquals(List.of("hpfs_chgrecord [11]"), Store.operations("discard").stream()
                .map(l -> l.split(" ")[3] + " " + l.split(" ")[4]).toList());
        // The array comparison also fixes the order: 1001 is released before 1003.
        assertArrayEquals(new Object[]{1001L, 1003L}, released.stream().map(StaffUseInParam::getBizBillId).toArray());
        // Batch 5001 has no open entry left; batch 5002 still has bill 1005 in progress.
        assertEquals("F", Store.row("hdm_transferbatch", 5001L).getString("billstatus"));
        assertEquals("abandoned", Store.row("wf_processinstance", 7002L).getString("state"));
        assertEquals("B", Store.row("hdm_transferbatch", 5002L).getString("billstatus"));
    }

    @Test
    void dealPersonQuitWithoutAnEmployeeIdFails() {
        // An empty map has no employee_id, so the call reports failure and releases nothing.
        Map<String, Object> result = ITransferBillApplicationService.getInstance().dealPersonQuit(new HashMap<>());

        assertEquals(Boolean.FALSE, result.get("success"));
        assertEquals(0, released.size());
    }

    @Test
    void onTheWayBillsAndTheSingleAppointmentRemoval() {
        // Of employee 2001's bills, only statuses 0 and 4 count as on the way. For D-1, a single
        // row has posstatus 1010; for D-2, two rows do.
        Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 1001, 'bb_em_tid': {'id': 2001}, 'transferstatus': '0'},"
                + "{'id': 1002, 'bb_em_tid': {'id': 2001}, 'transferstatus': '2'},"
                + "{'id': 1003, 'bb_em_tid': {'id': 2001}, 'transferstatus': '4'},"
                + "{'id': 1004, 'bb_em_tid': {'id': 2002}, 'transferstatus': '1'}],"
                + "'hrpi_appointremoverel': ["
                + "{'id': 31, 'employee': {'id': 2001}, 'appointdispatchnymber': 'D-1', 'posstatus': 1010, 'appointtypestatus': '1'},"
                + "{'id': 32, 'employee': {'id': 2001}, 'appointdispatchnymber': 'D-1', 'posstatus': 1020, 'appointtypestatus': '1'},"
                + "{'id': 33, 'employee': {'id': 2001}, 'appointdispatchnymber': 'D-2', 'posstatus': 1010, 'appointtypestatus': '1'},"
                + "{'id': 34, 'employee': {'id': 2001}, 'appointdispatchnymber': 'D-2', 'posstatus': 1010, 'appointtypestatus': '1'}]}");
        ITransferBillApplicationService service = ITransferBillApplicationService.getInstance();

        DynamicObject[] bills = service.listOnTheWayBillsByEmpId(List.of(2001L));

        assertEquals(List.of(1001L, 1003L), Arrays.stream(bills).map(b -> b.getLong("id")).toList());
        assertEquals(31L, service.getAppointRemoveRelObj("D-1", 2001L).getLong("id"));
        // With two matching D-2 rows the lookup gives null rather than picking one, while D-1
        // yields row 31; row 32 differs only in posstatus.
        assertNull(service.getAppointRemoveRelObj("D-2", 2001L));
    }
}
