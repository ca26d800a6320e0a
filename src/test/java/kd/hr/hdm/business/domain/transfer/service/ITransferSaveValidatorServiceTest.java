/*
 * Checks two validators of ITransferSaveValidatorService, each a predicate over a DataDiv that
 * stores its failure message in the div's ValidateContext under the validator's name.
 * validateBillStatus rejects a bill with transferstatus 3 and names the employee.
 * validateStaffInfo fails with the staffing service's refusal reasons.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.testsupport.Store;

class ITransferSaveValidatorServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void validateBillStatusFailsATerminatedBillNamingItsPerson() {
        // Transferstatus 3 is the value that handleTermination sets when it ends a bill, as
        // ITransferOperationServiceTest checks.
        DynamicObject bill = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'transferstatus': '3',"
                + " 'bb_em_tid': {'id': 2001, 'name': '张三'}}]}").get(0);
        DataDiv div = new DataDiv(bill, new ValidateContext());

        assertFalse(ITransferSaveValidatorService.getInstance().validateBillStatus().test(div));
        // The person's name in the message comes from the bill's bb_em_tid name.
        assertEquals(Map.of("validateBillStatus", "保存失败，张三的调动流程已终止。"), div.getValidatorContext().getValidateResult());
    }

    @Test
    void validateStaffInfoFailsWithTheReasonsOfARefusingStaffingAnswer() {
        StaffQueryOutParam refused = new StaffQueryOutParam();
        // Two reasons are given so the test can show how they are joined.
        refused.setReasonList(List.of("编制不足", "岗位已满"));
        StaffQueryOutParamMap answer = new StaffQueryOutParamMap();
        // Key D77 matches the bill's relation id 77 in bb_po_tid.
        answer.put("D77", refused);
        HRMServiceHelper.register("haos/IHAOSStaffService/queryStaffDynamicdimension", args -> StaffResponse.success(List.of()));
        HRMServiceHelper.register("haos/IHAOSStaffService/getStaffUseInfoDetail", args -> StaffResponse.success(answer));
        DynamicObject bill = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'billstatus': 'A', 'bb_po_tid': {'id': 77},"
                + " 'ba_po_adminorg': {'id': 10, 'boid': 10}, 'b_effectivedate': '2024-07-01'}]}").get(0);
        DataDiv div = new DataDiv(bill, new ValidateContext());

        // The validator is built with a null argument and still queries the staffing service.
        assertFalse(ITransferSaveValidatorService.getInstance().validateStaffInfo(null).test(div));
        // The reasons are joined with a semicolon, in the order the service gave them.
        assertEquals(Map.of("validateStaffInfo", "编制不足;岗位已满"), div.getValidatorContext().getValidateResult());
    }
}
