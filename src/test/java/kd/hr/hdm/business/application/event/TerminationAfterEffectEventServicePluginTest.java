/*
 * Checks the work done after a termination change takes effect, for an effective record whose
 * event counts as a termination and whose source is a quit bill. The employee's regularization
 * bill gets donothing_rpc with the labour status and contract end date. Open part-time bills are
 * abandoned, and transfer bills are ended. The quit bill's perchgstatus becomes SYNC_MAN_BILL_S. A
 * devconfig key can list more event numbers that count as termination.
 */
package kd.hr.hdm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.testsupport.Store;

class TerminationAfterEffectEventServicePluginTest {

    /**
     * Entity of the quit bills that the records point at through billsource and bill.
     */
    private static final String QUIT_BILL = "hdm_quitbill";

    @BeforeEach
    void setUp() {
        Store.reset();
        // Ending a transfer bill releases its staffing in the staffing application.
        HRMServiceHelper.register("haos/IHAOSStaffUseService/staffAbortOccupy", args -> HrApiResponse.success(null));
    }

    @Test
    void aQuitEndsTheEmployeesRegPartTimeAndTransferBillsAndMarksTheQuitBillSynced() {
        // Record 900002 is of another event: its employee 5002's part-time bill stays as it is.
        Store.seed("{'hpfs_chgrecord': ["
                + "{'id': 900001, 'datastatus': '1', 'chgcategory': {'chgevent': {'number': '1070_S'}},"
                + " 'billsource': {'number': 'hdm_quitbill'}, 'bill': 800001},"
                + "{'id': 900002, 'datastatus': '1', 'chgcategory': {'chgevent': {'number': '1010_S'}},"
                + " 'billsource': {'number': 'hdm_quitbill'}, 'bill': 800002}],"
                + "'hdm_quitbill': ["
                + "{'id': 800001, 'bb_em_tid': {'id': 5001}, 'bb_a_tid': {'id': 301}, 'ba_e_laborrelstatus': {'id': 12},"
                + " 'b_effectivedate': '2024-06-30'},"
                + "{'id': 800002, 'bb_em_tid': {'id': 5002}, 'bb_a_tid': {'id': 302}, 'ba_e_laborrelstatus': {'id': 12},"
                + " 'b_effectivedate': '2024-06-30'}],"
                + "'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}],"
                + "'hdm_regbasebill': [{'id': 201, 'bb_em_tid': {'id': 5001}, 'bb_a_tid': {'id': 301, 'isprimary': true},"
                + " 'billstatus': 'G', 'regstatus': '1020'}],"
                + "'hdm_parttimeapplybill': [{'id': 1, 'billstatus': 'B', 'parttimestatus': '0', 'bb_em_tid': {'id': 5001}},"
                + "{'id': 2, 'billstatus': 'B', 'parttimestatus': '0', 'bb_em_tid': {'id': 5002}}],"
                + "'hdm_transferbasebill': [{'id': 1001, 'bb_em_tid': {'id': 5001}, 'transferstatus': '1', 'billstatus': 'B'}]}");

        // Both records are effective (datastatus 1) and point at quit bills, but only 900001 has
        // event 1070_S.
        new TerminationAfterEffectEventServicePlugin().handleEvent(new EntityEvent(Arrays.asList("900001", "900002")));

        // The contract ends the day before the quit takes effect.
        assertEquals(List.of("operation donothing_rpc on hdm_regbasebill [201] "
                + "{ba_e_laborrelstatus=12, contractEndDate=2024-06-29, skipSetStatus=true}"), Store.operations("donothing_rpc"));
        // Part-time bill 1 of employee 5001 was submitted (B) and is now abandoned (F).
        assertEquals("F", Store.row("hdm_parttimeapplybill", 1).getString("billstatus"));
        // Transfer bill 1001's transferstatus goes from 1 to 3.
        assertEquals("3", Store.row("hdm_transferbasebill", 1001).getString("transferstatus"));
        // Its bill status also moves from submitted (B) to abandoned (F).
        assertEquals("F", Store.row("hdm_transferbasebill", 1001).getString("billstatus"));
        // Only the handled quit bill is marked as synced.
        assertEquals("SYNC_MAN_BILL_S", Store.row(QUIT_BILL, 800001).getString("perchgstatus"));
        // Employee 5002's part-time bill stays submitted, and quit bill 800002 gets no
        // perchgstatus at all.
        assertEquals("B", Store.row("hdm_parttimeapplybill", 2).getString("billstatus"));
        assertNull(Store.row(QUIT_BILL, 800002).get("perchgstatus"));
    }

    @Test
    void anEventNumberListedInTheDevConfigCountsAsATermination() {
        // The extension key holds comma-separated event numbers. The record's 1095_S is the second
        // of them, so the value must be split rather than matched as a whole.
        Store.seed("{'hpfs_devconfig': [{'businesskey': 'chgevent_termination_ext_number', 'businessvalue': '1090_S,1095_S'}],"
                + "'hpfs_chgrecord': [{'id': 900001, 'datastatus': '1', 'chgcategory': {'chgevent': {'number': '1095_S'}},"
                + " 'billsource': {'number': 'hdm_quitbill'}, 'bill': 800001}],"
                + "'hdm_quitbill': [{'id': 800001, 'bb_em_tid': {'id': 5001}, 'ba_e_laborrelstatus': {'id': 12},"
                + " 'b_effectivedate': '2024-06-30'}],"
                + "'hdm_parttimeapplybill': [{'id': 1, 'billstatus': 'B', 'parttimestatus': '0', 'bb_em_tid': {'id': 5001}}]}");

        // Here the quit bill has no assignment, and no regularization or transfer bill exists, so
        // only the part-time bill and the quit bill change.
        new TerminationAfterEffectEventServicePlugin().handleEvent(new EntityEvent(List.of("900001")));

        assertEquals("F", Store.row("hdm_parttimeapplybill", 1).getString("billstatus"));
        assertEquals("SYNC_MAN_BILL_S", Store.row(QUIT_BILL, 800001).getString("perchgstatus"));
    }
}
