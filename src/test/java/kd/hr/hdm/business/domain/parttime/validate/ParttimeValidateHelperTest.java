/*
 * Exercises two list validators exposed as consumers. The quit check flags bills whose employee's
 * relation is no longer hired, and the licence check flags every bill. setUp seeds bills for
 * employee 7, not hired, and employee 8, hired, and wraps them.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;

class ParttimeValidateHelperTest {

    /**
     * Rebuilt in each setUp, so findings from one test never carry into the next.
     */
    private List<DataValidate<DynamicObject>> rows;

    @BeforeEach
    void setUp() {
        Store.reset();
        Store.seed("{'hdm_parttimeapplybill': [{'id': 1, 'bb_em_tid': {'id': 7}}, {'id': 2, 'bb_em_tid': {'id': 8}}],"
                + "'hrpi_empentrel': [{'id': 70, 'employee': {'id': 7}, 'ishired': false}, {'id': 80, 'employee': {'id': 8}, 'ishired': true}]}");
        rows = List.of(DataValidateBuilder.builderSinge(Store.row("hdm_parttimeapplybill", 1)),
                DataValidateBuilder.builderSinge(Store.row("hdm_parttimeapplybill", 2)));
    }

    @Test
    void billOfAnEmployeeNoLongerHiredIsFlagged() {
        // accept marks each wrapper's validator context in place and returns nothing.
        ParttimeValidateHelper.listQuitValidate.accept(rows);

        assertEquals(ValidateRangeEnum.VALIDATE_ERROR, rows.get(0).getValidatorContext().getRange());
        // The error is stored under the key "all" rather than under a field name.
        assertEquals("该员工已离职，无法继续发起兼职申请。", rows.get(0).getValidatorContext().getValidateResult().get("all"));
        // Employee 8 is hired, so that bill gets no finding.
        assertNull(rows.get(1).getValidatorContext().getRange());
    }

    @Test
    void licenceRefusalFlagsEveryBill() {
        ParttimeValidateHelper.listLicenseCheck.accept(rows);

        // Both slots of the message show the employee id 7.
        assertEquals("7（7）许可校验异常，无法发起兼职，请联系系统管理员确认许可信息。", rows.get(0).getValidatorContext().getValidateResult().get("all"));
        // The second bill is refused too, whatever its hire state.
        assertEquals(ValidateRangeEnum.VALIDATE_ERROR, rows.get(1).getValidatorContext().getRange());
    }
}
