/*
 * Tests the reg bill service: the block on a second live bill for an employee, effect handling by
 * comment and date, saving a rejected audit, and the per-employee lock. seedPerson builds one
 * employee on probation whose process id is the employee id plus 1000, so assertions can read it
 * back. setUp also clears the change records kept by ChgRecordOpHelper.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.testsupport.Store;
import kd.sdk.hr.hpfs.utils.ChgRecordOpHelper;

class IRegBillServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        // Reset with an empty map so records from an earlier test do not show up.
        ChgRecordOpHelper.setChgRecords(new HashMap<>());
    }

    /** An employee on probation: primary assignment, current relation, trial period and process (status 1020). */
    private static void seedPerson(long emp) {
        // Employee 5001 gets assignment 301 and process 6001, the id read back in the assertions.
        long asg = emp - 4700;
        // Every capital E, A and P in the template is replaced, which works because all its keys
        // are lower case. A capital letter added to the template would be replaced too.
        Store.seed(("{'hrpi_employee': [{'id': E, 'assignment': {'id': A}}],"
                + "'hrpi_empentrel': [{'employee': {'id': E}, 'iscurrentdata': '1', 'ishired': true}],"
                + "'hrpi_empposorgrel': [{'assignment': {'id': A}, 'empstage': {'id': 601}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                + "'hrpi_trialperiod': [{'employee': {'id': E}, 'assignment': {'id': A}, 'empstage': {'id': 601}, 'trialstartdate': '2024-01-01'}],"
                + "'hdm_regprocess': [{'id': P, 'employee': {'id': E}, 'assignment': {'id': A}, 'trialstartdate': '2024-01-01', 'regstatus': '1020'}]}")
                .replace("E", String.valueOf(emp)).replace("A", String.valueOf(asg)).replace("P", String.valueOf(emp + 1000)));
    }

    /**
     * Seeds one reg bill from the given JSON and returns the stored row.
     */
    private static DynamicObject bill(String json) {
        return Store.seed("{'hdm_regbasebill': [" + json + "]}").get(0);
    }

    private static Map<String, List<String>> messages() {
        Map<String, List<String>> map = new HashMap<>();
        map.put("error", new ArrayList<>());
        map.put("warning", new ArrayList<>());
        return map;
    }

    @Test
    void anEmployeeWithALiveBillIsBlockedAndOneWithoutPasses() {
        // Bill 201 for 5001, in status G with regstatus 1020, is the other live bill that blocks a
        // new one.
        Store.seed("{'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}, {'id': 5002, 'assignment': {'id': 302}}]}");
        bill("{'id': 201, 'billno': 'R0', 'bb_em_tid': {'id': 5001}, 'bb_a_tid': {'id': 301, 'isprimary': true},"
                + " 'billstatus': 'G', 'regstatus': '1020'}");
        IRegBillService service = IRegBillService.getInstance();

        Map<String, List<String>> blocked = messages();
        // Returns true and records one error naming the new bill R1, the employee X and the live
        // bill R0.
        assertTrue(service.doValidateBillInProcess(bill("{'id': 1, 'billno': 'R1', 'bb_em_tid': {'id': 5001, 'name': 'X'}}"), blocked));
        assertEquals(List.of("R1：检测到X存在其他的转正事务，单据编号为“R0”，不可重复发起；"), blocked.get("error"));

        Map<String, List<String>> passed = messages();
        // 5002 has no other bill, so the check returns false and leaves the error list empty.
        assertFalse(service.doValidateBillInProcess(bill("{'id': 2, 'billno': 'R2', 'bb_em_tid': {'id': 5002, 'name': 'Y'}}"), passed));
        assertEquals(List.of(), passed.get("error"));
    }

    @Test
    void effectSortsBillsByCommentAndDate() {
        // Each person gets process 6001, 6002 or 6003.
        seedPerson(5001);
        seedPerson(5002);
        seedPerson(5003);
        // The due bill has comment 1010 and today's date. The future bill has 1010 and a date ten
        // days ahead, and the refused bill has 1020.
        DynamicObject due = bill("{'id': 201, 'bb_em_tid': {'id': 5001}, 'regcomment': {'id': 1010}, 'b_effectivedate': '"
                + LocalDate.now() + "', 'ba_e_laborrelstatus': {'id': 21}, 'ba_e_laborreltype': {'id': 31}}");
        DynamicObject future = bill("{'id': 202, 'bb_em_tid': {'id': 5002}, 'regcomment': {'id': 1010}, 'b_effectivedate': '"
                + LocalDate.now().plusDays(10) + "'}");
        DynamicObject refused = bill("{'id': 203, 'bb_em_tid': {'id': 5003}, 'regcomment': {'id': 1020}}");

        IRegBillService.getInstance().executeRegEffect(new DynamicObject[]{due, future, refused});

        // Due: syncstatus -1 and the process moves to 1040. Future: syncstatus -2 with 1030 on
        // both the bill and its process. Refused: 1050 on both.
        assertEquals("-1", due.getString("syncstatus"));
        assertEquals("1040", Store.row("hdm_regprocess", 6001).getString("regstatus"));
        assertEquals("-2", future.getString("syncstatus"));
        assertEquals("1030", future.getString("regstatus"));
        assertEquals("1030", Store.row("hdm_regprocess", 6002).getString("regstatus"));
        assertEquals("1050", refused.getString("regstatus"));
        assertEquals("1050", Store.row("hdm_regprocess", 6003).getString("regstatus"));
        // Whatever the branch, every bill ends in billstatus C.
        for (DynamicObject bill : new DynamicObject[]{due, future, refused}) {
            assertEquals("C", bill.getString("billstatus"));
        }
    }

    @Test
    void auditNotPassedSavesTheRejectedStatus() {
        seedPerson(5001);
        // An agreed bill in status G with regstatus 1020.
        DynamicObject agreed = bill("{'id': 201, 'bb_em_tid': {'id': 5001}, 'regcomment': {'id': 1010}, 'billstatus': 'G', 'regstatus': '1020'}");

        IRegBillService.getInstance().executeAuditNotPassed(new DynamicObject[]{agreed});

        // Read back from Store to prove the change was saved, not just set on the object passed
        // in.
        DynamicObject saved = Store.row("hdm_regbasebill", 201);
        assertEquals("E", saved.getString("billstatus"));
        assertEquals("1050", saved.getString("regstatus"));
        assertEquals("1050", Store.row("hdm_regprocess", 6001).getString("regstatus"));
        // Exactly one trace is written, of type 1080.
        List<DynamicObject> traces = HRBaseServiceHelper.find("hdm_regtrace");
        assertEquals(1, traces.size());
        assertEquals("1080", traces.get(0).getString("type"));
    }

    @Test
    void theEmployeeLockHoldsUntilReleased() {
        IRegBillService service = IRegBillService.getInstance();
        // Both bills belong to employee 5001, and the lock is taken per employee, so the second
        // bill cannot lock while the first holds it.
        DynamicObject first = bill("{'id': 201, 'bb_em_tid': {'id': 5001}}");
        DynamicObject second = bill("{'id': 202, 'bb_em_tid': {'id': 5001}}");
        try {
            assertTrue(service.addDLock(first));
            assertFalse(service.addDLock(second));
            // While the lock is held, the pre-transaction check throws with the busy message.
            KDBizException busy = assertThrows(KDBizException.class, () -> service.beforeBeginTransactionValidateProcessIn(second));
            assertEquals("其他用户正在为该员工发起转正申请，请稍后重试。", busy.getMessage());
            service.releaseDLock(first);
            assertTrue(service.addDLock(second));
        } finally {
            // Released again in finally so a failed assertion cannot leave employee 5001 locked
            // for later tests.
            service.releaseDLock(first);
        }
    }
}
