/*
 * Covers the repeat check on part-time bill entries and the terminate check on batch part-time
 * bills. The first test wraps seeded entries in DataValidate objects and expects errors only on
 * entries that share employee, org and position. The second test uses ViewCalls to record what the
 * helper calls on a plugin and a view.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hdm.business.testsupport.Store;
import kd.hr.hdm.business.testsupport.ViewCalls;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;

class BatchParttimeValidateHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void twoBillsOfTheSamePersonOrgAndPositionAreBothFlaggedButNotTwoPeopleWithoutAPosition() {
        // Employee 7 in org 30 is shared by entries 1 to 3.
        String person = "'bb_em_tid': {'id': 7, 'number': 'E7', 'name': 'Zhang'}, 'ba_po_adminorg': {'id': 30, 'boid': 30}";
        // Entries 1 and 2 are identical with position 10, and entry 3 differs only by position 11.
        // Entries 4 and 5 have no position and differ by employee, so they must not count as
        // repeats.
        Store.seed("{'hdm_parttimebillentry': ["
                + "{'id': 1, " + person + ", 'ba_po_position': {'id': 10, 'boid': 10}},"
                + "{'id': 2, " + person + ", 'ba_po_position': {'id': 10, 'boid': 10}},"
                + "{'id': 3, " + person + ", 'ba_po_position': {'id': 11, 'boid': 11}},"
                + "{'id': 4, 'bb_em_tid': {'id': 8}, 'ba_po_adminorg': {'id': 30, 'boid': 30}},"
                + "{'id': 5, 'bb_em_tid': {'id': 9}, 'ba_po_adminorg': {'id': 30, 'boid': 30}}]}");
        // builderSinge wraps each row, and the list follows id order, so subList(0, 2) is entries
        // 1 and 2.
        List<DataValidate<DynamicObject>> rows = List.of(1L, 2L, 3L, 4L, 5L).stream()
                .map(id -> DataValidateBuilder.builderSinge(Store.row("hdm_parttimebillentry", id))).collect(Collectors.toList());

        BatchParttimeValidateHelper.validateRepeatPattimeBill(rows);

        for (DataValidate<DynamicObject> row : rows.subList(0, 2)) {
            // Both copies get the error level and the same message, which joins the employee's
            // number and name, under the key validateRepeatPattimeBill.
            assertEquals(ValidateRangeEnum.VALIDATE_ERROR, row.getValidatorContext().getRange());
            assertEquals("检测到当前兼职员工信息中存在重复数据“E7，Zhang”，不可为同一人员重复发起相同兼职。",
                    row.getValidatorContext().getValidateResult().get("validateRepeatPattimeBill"));
        }
        // A null range means no finding was recorded at all, not a lower level.
        for (DataValidate<DynamicObject> row : rows.subList(2, 5)) {
            assertNull(row.getValidatorContext().getRange());
        }
    }

    @Test
    void terminatingASubmittedBatchOpensTheConfirmFormAndASavedOneShowsAnError() {
        // Batch 1 has billstatus B and batch 2 has A, which the test name calls submitted and
        // saved.
        Store.seed("{'hdm_batchparttime': [{'id': 1, 'billstatus': 'B'}, {'id': 2, 'billstatus': 'A'}]}");
        // Each call gets its own ViewCalls so the recorded calls of the two cases never mix.
        ViewCalls submitted = new ViewCalls();
        ViewCalls saved = new ViewCalls();

        BatchParttimeServiceHelper.terminateValidate(submitted.plugin, Store.row("hdm_batchparttime", 1), submitted.view);
        BatchParttimeServiceHelper.terminateValidate(saved.plugin, Store.row("hdm_batchparttime", 2), saved.view);

        // first("showForm") gives the arguments of the first recorded showForm call, and element 0
        // is the form parameter.
        FormShowParameter form = (FormShowParameter) submitted.first("showForm").get()[0];
        assertEquals("hdm_batchparttermconfirm", form.getFormId());
        // The id is passed as a Long, and the close callback's action id equals the batch entity
        // name.
        assertEquals(1L, form.getCustomParam("id"));
        assertEquals("hdm_batchparttime", form.getCloseCallBack().getActionId());
        // The saved batch opens no form and gets an error notification instead.
        assertFalse(saved.first("showForm").isPresent());
        assertTrue(((String) saved.first("showErrorNotification").get()[0]).contains("暂存"));
    }
}
