/*
 * Checks what rolling back a change record does to the employee's regularization. Bills in
 * temporary storage are discarded. When no such bill exists, the in-progress regularization
 * process is ended and a trace row is written. setUp seeds change record 900002 for employee 5001,
 * and each test adds its own bills.
 */
package kd.hr.hdm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class RegChgRecordRollbackPluginTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        // Seeded after the reset so that both tests share the record while supplying their own
        // bill rows.
        Store.seed("{'hpfs_chgrecord': [{'id': 900002, 'employee': {'id': 5001}}]}");
    }

    @Test
    void liveBillsInTempStorageAreDiscarded() {
        // Bill 201 is in temporary storage (A), 202 waits for resubmission (G) and 203 is
        // abandoned (F).
        Store.seed("{'hdm_regbasebill': ["
                + "{'id': 201, 'bb_em_tid': {'id': 5001}, 'billstatus': 'A'},"
                + "{'id': 202, 'bb_em_tid': {'id': 5001}, 'billstatus': 'G'},"
                + "{'id': 203, 'bb_em_tid': {'id': 5001}, 'billstatus': 'F'}]}");

        new RegChgRecordRollbackPlugin().handleEvent(new EntityEvent(List.of("900002")));

        // Only the temp-stored bill 201 is discarded, with an empty option map. The G and F bills
        // get no discard.
        assertEquals(List.of("operation discard on hdm_regbasebill [201] {}"), Store.operations("discard"));
    }

    @Test
    void withoutLiveBillTheProcessIsTerminatedAndTraced() {
        // The only bill is rejected (E), so nothing is discarded. Employee, primary assignment
        // 301, the current position relation with stage 601, the trial period and a process in
        // status 1020 are seeded for the termination path to read.
        Store.seed("{'hdm_regbasebill': [{'id': 204, 'bb_em_tid': {'id': 5001}, 'billstatus': 'E'}],"
                + "'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}],"
                + "'hrpi_assignment': [{'id': 301, 'employee': {'id': 5001}, 'isprimary': true}],"
                + "'hrpi_empposorgrel': [{'id': 401, 'assignment': {'id': 301}, 'empstage': {'id': 601},"
                + " 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                + "'hrpi_trialperiod': [{'id': 701, 'assignment': {'id': 301}, 'empstage': {'id': 601},"
                + " 'employee': {'id': 5001}, 'trialstartdate': '2024-01-01'}],"
                + "'hdm_regprocess': [{'id': 801, 'employee': {'id': 5001}, 'assignment': {'id': 301},"
                + " 'trialstartdate': '2024-01-01', 'regstatus': '1020'}]}");
        // Card fields give the admin org and position-relation ids for assignment 301. The
        // superior and main-charge lookups below are stubbed to return empty results.
        Map<String, Object> card = new HashMap<>();
        card.put("adminorg_id", 11L);
        card.put("empposorgrel_id", 21L);
        HRMServiceHelper.register("hrpi/IAssignmentApplicationService/queryCardFields", args -> Map.of(301L, card));
        HRMServiceHelper.register("hrpi/IEmpSupRelDomainService/queryDirectSuperiorByEmpPosOrgRelId", args -> Collections.emptyMap());
        HRMServiceHelper.register("hrpi/IEmpSupRelApplicationService/queryMainChargeInfoByOrg", args -> Collections.emptyList());

        new RegChgRecordRollbackPlugin().handleEvent(new EntityEvent(List.of("900002")));

        // The process moves from 1020 (REGING) to 1060 (TERMINATE_REG).
        assertEquals("1060", Store.row("hdm_regprocess", 801).getString("regstatus"));
        // Exactly one trace row is written, of type 1080, for employee 5001, with trace set to 1.
        List<DynamicObject> traces = HRBaseServiceHelper.find("hdm_regtrace");
        assertEquals(1, traces.size());
        assertEquals("1080", traces.get(0).getString("type"));
        assertEquals(5001L, traces.get(0).getLong("employee"));
        assertEquals(1L, traces.get(0).getLong("trace"));
        assertEquals(List.of(), Store.operations("discard"));
    }
}
