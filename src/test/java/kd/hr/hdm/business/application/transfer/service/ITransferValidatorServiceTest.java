/*
 * Tests the batch delete and unsubmit checks of ITransferValidatorService and three of its
 * per-bill predicates. Each check works on DataDiv wrappers with their own ValidateContext and
 * writes failures into the validate result under a fixed key. Each test asserts the whole result
 * map. Where a test needs data rights, it registers matchDataRule to say which bill ids pass.
 */
package kd.hr.hdm.business.application.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.testsupport.Store;

class ITransferValidatorServiceTest {

    private final ITransferValidatorService service = ITransferValidatorService.getInstance();

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void batchDeleteValidateFlagsABillWithoutDataRightsAndOneNotInDraftOnTheApplyEntry() {
        // Bill 1001 has rights but billstatus B; 1002 is in A but lacks rights. Each gets exactly
        // one finding, so the two checks report separately.
        HRMServiceHelper.register("hrcs/IHRCSDataPermissionService/matchDataRule", args -> Map.of(1001L, true, 1002L, false));
        List<DynamicObject> bills = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'billstatus': 'B'},"
                + " {'id': 1002, 'billstatus': 'A'}]}");

        List<DataDiv> divs = service.batchDeleteValidate(bills, "apply", "hr");

        assertEquals(Map.of("transferoutstatus", "只能删除单据状态为“暂存”的单据。"), divs.get(0).getValidatorContext().getValidateResult());
        assertEquals(Map.of("dataRule", "您没有调动申请单据的删除权限。"), divs.get(1).getValidatorContext().getValidateResult());
    }

    @Test
    void batchDeleteValidateOnTheInAndOutEntriesLetsOnlyABillAwaitingThatDepartmentGo() {
        HRMServiceHelper.register("hrcs/IHRCSDataPermissionService/matchDataRule", args -> Map.of(1001L, true, 1002L, true));
        // Both bills pass the rights check and carry originator 1. Bill 1001 has in and out
        // statuses A, while 1002 has out status B.
        List<DynamicObject> bills = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'originator': '1', 'transferoutstatus': 'A',"
                + " 'transferinstatus': 'A'}, {'id': 1002, 'originator': '1', 'transferoutstatus': 'B'}]}");

        List<DataDiv> out = service.batchDeleteValidate(bills, "out", "hr");
        // Only 1001 goes through the in entry, where it fails the originator check although it
        // passes on the out entry.
        List<DataDiv> in = service.batchDeleteValidate(bills.subList(0, 1), "in", "hr");

        assertEquals(Map.of(), out.get(0).getValidatorContext().getValidateResult());
        assertEquals(Map.of("transferoutstatus", "只能删除调出审批状态为“待调出部门提交”的单据。"), out.get(1).getValidatorContext().getValidateResult());
        assertEquals(Map.of("transferoutstatus", "只有发起方可以删除。"), in.get(0).getValidatorContext().getValidateResult());
    }

    @Test
    void batchUnSubmitValidateReturnsTheBillsWrappedWithoutChecks() {
        List<DynamicObject> bills = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'billstatus': 'B'}]}");

        // Status B would fail delete, yet unsubmit returns the same object wrapped, with no
        // finding.
        List<DataDiv> divs = service.batchUnSubmitValidate(bills, "apply", "hr");

        assertEquals(1, divs.size());
        assertEquals(bills.get(0), divs.get(0).getDynamicObject());
        assertEquals(Map.of(), divs.get(0).getValidatorContext().getValidateResult());
    }

    @Test
    void validateDateCompareEntryDateFailsATransferDateBeforeTheEntryDate() {
        List<DataDiv> divs = wrap("{'hdm_transferbasebill': [{'id': 1001, 'bb_e_entrydate': '2024-05-01', 'transferdate': '2024-04-01'}]}");

        // The predicate's boolean is ignored; only the recorded message is checked.
        service.validateDateCompareEntryDate().test(divs);

        assertEquals(Map.of("validateDateCompareEntryDate", "调动日期需大于等于入职日期。"), divs.get(0).getValidatorContext().getValidateResult());
    }

    @Test
    void validateSamePositionFailsATargetPositionTheEmployeeAlreadyHolds() {
        // Employee 2001 holds an open relation (ending 2999-12-31) in org boid 10 on position boid
        // 500. The bill targets the same boids, so the duplicate check fires and names the
        // employee and the effective date.
        Store.seed("{'hrpi_empposorgrel': [{'id': 900, 'employee': {'id': 2001}, 'adminorg': {'id': 10, 'boid': 10},"
                + " 'position': {'id': 500, 'boid': 500}, 'enddate': '2999-12-31'}]}");
        List<DataDiv> divs = wrap("{'hdm_transferbasebill': [{'id': 1001, 'bb_em_tid': {'id': 2001, 'name': '张三'},"
                + " 'bb_po_tid': {'id': 901}, 'aorg': {'id': 10, 'boid': 10}, 'aposition': {'id': 500, 'boid': 500},"
                + " 'b_effectivedate': '2024-07-01'}]}");

        service.validateSamePosition().test(divs);

        assertEquals(Map.of("sameJobAndPosEmppoValidator", "张三在2024-07-01已存在相同岗位的任职，请重新调整。"),
                divs.get(0).getValidatorContext().getValidateResult());
    }

    @Test
    void validateBusinessFieldEffectDateFailsATargetOrgSetUpAfterTheEffectiveDate() {
        // Org 10's firstbsed, 2024-08-01, is after the bill's effective date, 2024-07-01; the
        // message quotes the effective date.
        Store.seed("{'haos_adminorghrf7': [{'id': 10, 'boid': 10, 'firstbsed': '2024-08-01'}]}");
        List<DataDiv> divs = wrap("{'hdm_transferbasebill': [{'id': 1001, 'ba_po_adminorg': {'id': 10, 'boid': 10},"
                + " 'b_effectivedate': '2024-07-01'}]}");

        service.validateBusinessFieldEffectDate("0", "apply").test(divs);

        assertEquals(Map.of("validateOrgEffectDate", "保存失败：当前所选部门的设立日期晚于“2024-07-01”。"),
                divs.get(0).getValidatorContext().getValidateResult());
    }

    /**
     * Seeds the rows and gives each one its own ValidateContext, so findings never mix between
     * bills.
     */
    private static List<DataDiv> wrap(String json) {
        return Store.seed(json).stream().map(bill -> new DataDiv(bill, new ValidateContext())).toList();
    }
}
