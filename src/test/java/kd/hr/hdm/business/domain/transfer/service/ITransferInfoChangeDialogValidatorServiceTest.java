/*
 * Checks ITransferInfoChangeDialogValidatorService against bills and form entities seeded into
 * Store, which setUp clears before each test. One test shows that checkVersion fails when the
 * stored bill's modify time differs from the form's. The other shows that validateStaff asks the
 * staffing service only after the target org changes. On that call it records the change in a
 * thread-local cache and writes the refusal reason into the validation context. The model helper
 * comes from the confirm-validator test.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorServiceTest.model;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.testsupport.Store;

class ITransferInfoChangeDialogValidatorServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void checkVersionFailsWhenTheModifyTimeDiffers() {
        // The stored bill's modifytime is one day later than the form's, so the version check has
        // something to reject.
        DynamicObject bill = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'modifytime': '2024-07-02'}]}").get(0);
        DynamicObject form = Store.seed("{'form': [{'id': 1001, 'modifytime': '2024-07-01'}]}").get(0);

        assertFalse(ITransferInfoChangeDialogValidatorService.getInstance().checkVersion(bill, model(form)));
    }

    @Test
    void validateStaffAsksStaffingOnlyWhenTheOrgChanged() {
        // Each parameter list passed to getStaffUseInfoDetail is added here, so the asked count
        // shows whether the staffing service was consulted.
        List<List<StaffQueryInParam>> asked = new ArrayList<>();
        StaffQueryOutParam refused = new StaffQueryOutParam();
        refused.setReasonList(List.of("编制不足"));
        StaffQueryOutParamMap answer = new StaffQueryOutParamMap();
        // The key "D77" pairs with relation id 77 in bb_po_tid of both source and form, so the
        // refusal applies to this bill.
        answer.put("D77", refused);
        // No staffing dimensions come back, so the request carries no extra dimension values.
        HRMServiceHelper.register("haos/IHAOSStaffService/queryStaffDynamicdimension", args -> StaffResponse.success(List.of()));
        HRMServiceHelper.register("haos/IHAOSStaffService/getStaffUseInfoDetail", args -> {
            asked.add((List<StaffQueryInParam>) args[0]);
            return StaffResponse.success(answer);
        });
        DynamicObject source = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'bb_po_tid': {'id': 77},"
                + " 'ba_po_adminorg': {'id': 10}, 'b_effectivedate': '2024-07-01'}]}").get(0);
        DynamicObject form = Store.seed("{'form': [{'id': 1001, 'bb_po_tid': {'id': 77}, 'aorg': {'id': 10},"
                + " 'b_effectivedate': '2024-07-01'}]}").get(0);
        // Org 11 differs from the source's ba_po_adminorg id 10 and is used later to make the org
        // change.
        DynamicObject otherOrg = Store.seed("{'haos_adminorghr': [{'id': 11}]}").get(0);
        ITransferInfoChangeDialogValidatorService service = ITransferInfoChangeDialogValidatorService.getInstance();
        ThreadLocal<StaffIsUpdateJudgementVO> cache = new ThreadLocal<>();

        // The form's aorg id 10 equals the source's adminorg id 10, so the check passes without
        // calling the staffing service and asked stays empty.
        assertTrue(service.validateStaff(source, model(form), cache).test(new DataDiv(form, new ValidateContext())));
        assertEquals(0, asked.size());

        // Setting aorg to org 11 makes the target org differ from the source's, which is what
        // triggers the staffing query.
        form.set("aorg", otherOrg);
        DataDiv div = new DataDiv(form, new ValidateContext());
        assertFalse(service.validateStaff(source, model(form), cache).test(div));
        assertEquals(1, asked.size());
        // validateStaff leaves its judgement in the ThreadLocal it was given, marked as an update.
        assertTrue(cache.get().isUpdate());
        // The failure is stored under the validator's name, with the staffing service's single
        // reason as the message.
        assertEquals(Map.of("validateStaff", "编制不足"), div.getValidatorContext().getValidateResult());
    }
}
