/*
 * Checks the part-time apply bill service. It handles a quit message, swaps position, job and
 * company ids between business-object ids and version ids, and picks which audited bills take
 * effect. It also refuses withdrawal from the wrong status and discards linked change records.
 * Store.reset clears seeded rows before each test, and ViewCalls records what the service shows on
 * the view.
 */
package kd.hr.hdm.business.application.parttime.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.testsupport.Store;
import kd.hr.hdm.business.testsupport.ViewCalls;

class ParttimeBillServiceTest {

    /**
     * Entity of the part-time apply bills that the tests seed and read back.
     */
    private static final String BILL = "hdm_parttimeapplybill";

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void quitTerminatesSubmittedBillsEndsApprovedAndSavedOnesAndClosesTheEndedBatch() {
        // All three bills belong to employee 2001 and to batch 100 (mid): one submitted (B), one
        // approved (C), one temp-stored (A). The batch's two entries are already terminated (-1).
        Store.seed("{'hdm_parttimeapplybill': ["
                + "{'id': 1, 'billstatus': 'B', 'parttimestatus': '0', 'mid': 100, 'bb_em_tid': {'id': 2001}},"
                + "{'id': 2, 'billstatus': 'C', 'parttimestatus': '0', 'mid': 100, 'bb_em_tid': {'id': 2001}},"
                + "{'id': 3, 'billstatus': 'A', 'parttimestatus': '0', 'mid': 100, 'bb_em_tid': {'id': 2001}}],"
                + "'hdm_batchparttime': [{'id': 100, 'billstatus': 'C', 'entryentity': [{'parttimestatus': '-1'}, {'parttimestatus': '-1'}]}]}");
        // The quit message carries the employee id and the labour status to stamp. Without the
        // latter the call is refused, as the next test shows.
        Map<String, Object> quit = new HashMap<>();
        quit.put("employee_id", 2001L);
        quit.put("alaborrelstatus_id", 3001L);

        Map<String, Object> result = IParttimeBillService.getInstance().dealQuitMessage(quit);

        assertEquals(Boolean.TRUE, result.get("success"));
        // Only the submitted bill goes through the terminate operation, and it ends abandoned (F).
        assertEquals(1, Store.operations("terminate").size());
        assertTrue(Store.operations("terminate").get(0).startsWith("operation terminate on hdm_parttimeapplybill [1]"));
        assertEquals("F", Store.row(BILL, 1).getString("billstatus"));
        // The approved bill keeps status C, but its part-time status becomes -1.
        assertEquals("C", Store.row(BILL, 2).getString("billstatus"));
        assertEquals("-1", Store.row(BILL, 2).getString("parttimestatus"));
        // The temp-stored bill takes the message's labour status in blaborrelstatus and is
        // abandoned with part-time status -1.
        assertEquals(3001L, Store.row(BILL, 3).getLong("blaborrelstatus"));
        assertEquals("F", Store.row(BILL, 3).getString("billstatus"));
        assertEquals("-1", Store.row(BILL, 3).getString("parttimestatus"));
        // Once every entry of batch 100 is terminated, the batch itself is abandoned.
        assertEquals("F", Store.row("hdm_batchparttime", 100).getString("billstatus"));
    }

    @Test
    void quitWithoutLabourStatusIsRefused() {
        // alaborrelstatus_id is missing, so the call returns a failure map instead of throwing.
        Map<String, Object> result = IParttimeBillService.getInstance().dealQuitMessage(Map.of("employee_id", 2001L));

        assertEquals(Boolean.FALSE, result.get("success"));
        assertEquals("request param error", result.get("msg"));
    }

    @Test
    void nonStandardPositionTakesItsVersionJobAndCompanyFromHistoryAndKeepsThemOnChangeBack() {
        // Position 11 is non-standard (isstandardpos 0). Its history row 12 names job version 22,
        // and admin org boid 30 belongs to company boid 40, whose version row is 41.
        Store.seed("{'hdm_parttimeapplybill': [{'id': 1, 'billno': 'P1', 'b_effectivedate': '2024-03-01',"
                + "'ba_po_position': {'id': 11, 'boid': 10, 'isstandardpos': '0', 'job': {'id': 21}},"
                + "'ba_po_job': {'id': 21, 'boid': 20}, 'ba_po_adminorg': {'id': 31, 'boid': 30}}],"
                + "'hbpm_positionhis': [{'id': 12, 'adminorg': 30, 'job': {'id': 22, 'boid': 20}}],"
                + "'haos_adminorghis': [{'id': 30, 'belongcompany': {'id': 40}}, {'id': 41, 'boid': 40, 'name': 'Company 2024'}]}");
        // The history stub returns version 12 whatever arguments it receives.
        HRMServiceHelper.register("hbpm/IPositionService/queryPositionHis",
                args -> HrApiResponse.success(Map.of("hisdata", List.of(Store.row("hbpm_positionhis", 12)))));
        // The admin-org stub answers a list containing boid 30 with that org's row. Any other list
        // gets company version 41 under boid 40.
        HRMServiceHelper.register("haos/IHAOSBatchAdminOrgInfoQueryService/queryAdminOrgDetailInfoByBoidToMap",
                args -> ((List<?>) args[0]).contains(30L) ? Map.of(30L, Store.row("haos_adminorghis", 30))
                        : Map.of(40L, Store.row("haos_adminorghis", 41)));
        DynamicObject bill = Store.row(BILL, 1);

        // Replaces business-object ids with version ids, in place on the bill.
        IParttimeBillService.getInstance().changeBoIdToVId(bill);

        // Position and job come from the position history, not from the bill's own job 21.
        // acompany is set to the company's version id.
        assertEquals(12L, bill.getLong("ba_po_position"));
        assertEquals(22L, bill.getLong("ba_po_job"));
        assertEquals(41L, bill.getLong("acompany"));

        // Turning back to boids leaves this non-standard position's position and job version ids
        // unchanged.
        IParttimeBillService.getInstance().changeToBoId(bill);

        assertEquals(12L, bill.getLong("ba_po_position"));
        assertEquals(22L, bill.getLong("ba_po_job"));
    }

    @Test
    void auditPassReturnsDueBillsOfHiredEmployeesAndSavesAll() {
        // Dates are built from today, so the yesterday, tomorrow and today cases hold on any run.
        LocalDate today = LocalDate.now();
        // Employee 7 is hired and employee 8 is not. Bill 1 takes effect yesterday, bill 2
        // tomorrow and bill 3 today.
        Store.seed("{'hdm_parttimeapplybill': ["
                + "{'id': 1, 'parttimestatus': '0', 'b_effectivedate': '" + today.minusDays(1) + "', 'bb_em_tid': {'id': 7}},"
                + "{'id': 2, 'parttimestatus': '0', 'b_effectivedate': '" + today.plusDays(1) + "', 'bb_em_tid': {'id': 7}},"
                + "{'id': 3, 'parttimestatus': '0', 'b_effectivedate': '" + today + "', 'bb_em_tid': {'id': 8}}],"
                + "'hrpi_empentrel': [{'id': 70, 'employee': {'id': 7}, 'ishired': true}, {'id': 80, 'employee': {'id': 8}, 'ishired': false}]}");

        // Only bill 1 is returned: bill 2 is not yet due, and bill 3's employee is not hired.
        DynamicObject[] effective = IParttimeBillService.getInstance().auditPassEvent(
                new DynamicObject[]{Store.row(BILL, 1), Store.row(BILL, 2), Store.row(BILL, 3)});

        assertArrayEquals(new Object[]{1L}, Arrays.stream(effective).map(DynamicObject::getPkValue).toArray());
        // Bill 3 is not returned, yet its part-time status -1 is stored.
        assertEquals("-1", Store.row(BILL, 3).getString("parttimestatus"));
    }

    @Test
    void withdrawOfSavedBillShowsTheStatusAndIsCancelled() {
        // ViewCalls captures the notifications that the service sends through view.plugin.
        ViewCalls view = new ViewCalls();
        boolean[] cancelled = {false};
        // setCancel is overridden to record the flag, since the test only needs to know that
        // cancelling was requested.
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("unsubmit", OperateOption.create())) {
            @Override
            public void setCancel(boolean cancel) {
                cancelled[0] = cancel;
            }
        };

        // The current status A is passed in directly rather than read from a bill.
        IParttimeBillService.getInstance().beforeValidateUnSubmit(view.plugin, args, "A");

        assertTrue(cancelled[0]);
        // The message names the allowed statuses and the current one.
        assertEquals("只能撤销单据状态为“已提交”“审批中”的单据，当前单据为“暂存”，不能撤销。", view.first("showErrorNotification").get()[0]);
    }

    @Test
    void discardAffRecordDiscardsTheLinkedChangeRecordsOnly() {
        // Bill 2 has affrecord 0 and so has no linked record to discard.
        Store.seed("{'hdm_parttimeapplybill': [{'id': 1, 'affrecord': 501}, {'id': 2, 'affrecord': 0}]}");

        IParttimeBillService.getInstance().discardAffRecord(List.of(1L, 2L));

        // Exactly one discard is expected, on change record 501.
        assertEquals(1, Store.operations("discard").size());
        assertTrue(Store.operations("discard").get(0).startsWith("operation discard on hpfs_chgrecord [501]"));
    }
}
