/*
 * Checks two batch validators of ITransferSubmitValidatorService, each testing a list of DataDivs
 * and marking only the failing ones in their own contexts. submitInProcessValidate flags a
 * submitted bill whose employee already has another bill in process. validateLicense flags each
 * bill when the licence service refuses.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.testsupport.Store;

class ITransferSubmitValidatorServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void submitInProcessValidateFlagsABillWhoseEmployeeHasAnotherOpenBill() {
        // Employee 2001 has TB-1 in status A and TB-2 in status B; employee 2002 has only TB-3.
        List<DynamicObject> bills = Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 1001, 'billno': 'TB-1', 'bb_em_tid': {'id': 2001}, 'billstatus': 'A', 'originator': '1'},"
                + "{'id': 1002, 'billno': 'TB-2', 'bb_em_tid': {'id': 2001}, 'billstatus': 'B', 'originator': '1'},"
                + "{'id': 1003, 'billno': 'TB-3', 'bb_em_tid': {'id': 2002}, 'billstatus': 'A', 'originator': '1'}]}");
        // TB-1 and TB-3 are submitted, leaving TB-2 as the other bill in process for employee
        // 2001.
        List<DynamicObject> submitted = List.of(bills.get(0), bills.get(2));
        List<DataDiv> divs = List.of(new DataDiv(bills.get(0), new ValidateContext()), new DataDiv(bills.get(2), new ValidateContext()));

        ITransferSubmitValidatorService.getInstance().submitInProcessValidate(submitted).test(divs);

        // TB-1's message names the blocking bill TB-2.
        assertEquals(Map.of("inProcessValidate", "员工已处于调动流程“TB-2”中，无法提交调动申请，请联系管理员处理。"),
                divs.get(0).getValidatorContext().getValidateResult());
        // TB-3's employee has no other bill, so its result map stays empty.
        assertEquals(Map.of(), divs.get(1).getValidatorContext().getValidateResult());
    }

    @Test
    void validateLicenseFlagsEveryBillBecauseTheLicenceServiceRefuses() {
        List<DataDiv> divs = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'bb_em_tid': {'id': 2001}},"
                + " {'id': 1002, 'bb_em_tid': {'id': 2002}}]}").stream()
                .map(bill -> new DataDiv(bill, new ValidateContext())).toList();

        ITransferSubmitValidatorService.getInstance().validateLicense().test(divs);

        // Each div gets the same licence message under validateLicense.
        divs.forEach(div -> assertEquals(Map.of("validateLicense", "许可校验异常，无法发起调动，请联系系统管理员确认许可信息。"),
                div.getValidatorContext().getValidateResult()));
    }
}
