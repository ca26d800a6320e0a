/*
 * Tests validators used when transfers are confirmed or scheduled to take effect. Each predicate
 * is applied to a DataDiv holding a bill and a fresh ValidateContext. A failing predicate returns
 * false and records a message under a field or check name. The dialog validators also read the
 * edited form through an IDataModel, which model builds as a dynamic proxy over a seeded 'form'
 * row.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.testsupport.Store;

class ITransferConfirmValidatorServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void quitChecksOfConfirmAndScheduleEffectFailABillWhoseEmployeeIsNoLongerHired() {
        // Employee 2001's entry relation has ishired false, so both quit checks below fail for a
        // bill of that employee.
        Store.seed("{'hrpi_empentrel': [{'id': 1, 'employee': {'id': 2001}, 'ishired': false}]}");
        DynamicObject bill = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'bb_em_tid': {'id': 2001}, 'transferstatus': '2'}]}").get(0);
        DataDiv div = new DataDiv(bill, new ValidateContext());

        assertFalse(ITransferConfirmValidatorService.getInstance().quitValidate().test(div));
        // The confirm check records its message under bb_em_tid. The schedule-effect predicate
        // gets its own fresh context, and only its false result is checked.
        assertEquals(Map.of("bb_em_tid", "确认到岗失败，员工已离职。"), div.getValidatorContext().getValidateResult());
        assertFalse(ITransferScheduleEffectValidatorService.getInstance().getQuitPredicate()
                .test(new DataDiv(bill, new ValidateContext())));
    }

    @Test
    void validateEffectDateFailsADateBeforeTheEntryDate() {
        // The entry date 2024-05-01 is one day after the form's date 2024-04-30, so the
        // effective-date check fails.
        DynamicObject bill = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'bb_e_entrydate': '2024-05-01'}]}").get(0);
        DynamicObject form = Store.seed("{'form': [{'id': 1001, 'b_effectivedate': '2024-04-30'}]}").get(0);
        DataDiv div = new DataDiv(bill, new ValidateContext());

        assertFalse(ITransferConfirmDialogValidatorService.getInstance().validateEffectDate(bill, model(form)).test(div));
        assertEquals(Map.of("validateEffectDate", "实际调动日期需大于等于入职日期。"), div.getValidatorContext().getValidateResult());
    }

    @Test
    void validateStaffAsksAgainWhenARefusedDateIsEnteredAgain() {
        HRMServiceHelper.register("haos/IHAOSStaffService/queryStaffDynamicdimension", args -> StaffResponse.success(List.of()));
        // The staff usage stub answers under key D77 with a single refusal reason, and that reason
        // becomes the recorded message.
        HRMServiceHelper.register("haos/IHAOSStaffService/getStaffUseInfoDetail", args -> {
            StaffQueryOutParam refused = new StaffQueryOutParam();
            refused.setReasonList(List.of("超编"));
            StaffQueryOutParamMap answers = new StaffQueryOutParamMap();
            answers.put("D77", refused);
            return StaffResponse.success(answers);
        });
        DynamicObject bill = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'bb_em_tid': {'id': 2001}, 'bb_po_tid': {'id': 77},"
                + " 'ba_po_adminorg': {'id': 19, 'boid': 9}, 'ba_po_position': {'id': 500, 'boid': 42}, 'b_effectivedate': '2024-07-01'}]}").get(0);
        DynamicObject form = Store.seed("{'form': [{'id': 1001, 'b_effectivedate': '2024-08-01'}]}").get(0);
        Date refusedDate = form.getDate("b_effectivedate");
        IDataModel model = model(form);

        // Sets the same refused date and validates twice; both runs must fail with the same
        // message, so the refusal is not remembered and skipped the second time.
        for (int attempt = 0; attempt < 2; attempt++) {
            model.setValue("b_effectivedate", refusedDate);
            DataDiv div = new DataDiv(bill, new ValidateContext());
            assertFalse(ITransferConfirmDialogValidatorService.getInstance().validateStaff(bill, model).test(div));
            assertEquals(Map.of("validateStaff", "超编"), div.getValidatorContext().getValidateResult());
        }
    }

    /** A form model whose values are those of the given row. */
    static IDataModel model(DynamicObject entity) {
        // Only getDataEntity, getValue and setValue are answered, all against the given row. Any
        // other IDataModel method throws UnsupportedOperationException, so a validator that calls
        // one fails the test.
        return (IDataModel) Proxy.newProxyInstance(IDataModel.class.getClassLoader(), new Class<?>[]{IDataModel.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getDataEntity" -> entity;
                    case "getValue" -> entity.get((String) args[0]);
                    // Writes through to the backing row, so a later getValue or getDataEntity sees
                    // the new value; the proxy yields null because the handler must return
                    // something.
                    case "setValue" -> {
                        entity.set((String) args[0], args[1]);
                        yield null;
                    }
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }
}
