/*
 * Tests two checks that IMyTransferNewValidatorService applies before an employee raises their own
 * transfer. A stubbed queryEmployeeByUserIds maps user 1 to an employee through a mutable map, so
 * one test can change the employee between calls. The in-process check works only from seeded
 * transfer bills.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.testsupport.Store;

class IMyTransferNewValidatorServiceTest {

    private final IMyTransferNewValidatorService service = IMyTransferNewValidatorService.getInstance();

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void getPrimaryAssignmentReturnsTheCurrentUsersValidPrimaryAssignmentOrRefuses() {
        Store.seed("{'hrpi_assignment': ["
                + "{'id': 10, 'employee': {'id': 2001}, 'isprimary': true, 'isdeleted': true, 'assignmentstatus': '1'},"
                + "{'id': 11, 'employee': {'id': 2001}, 'isprimary': true, 'isdeleted': false, 'assignmentstatus': '1'},"
                + "{'id': 12, 'employee': {'id': 2002}, 'isprimary': true, 'isdeleted': false, 'assignmentstatus': '0'}]}");
        // Mutable, so the second half of the test can point user 1 at employee 2002; the stub
        // looks up the first id of its list argument.
        Map<Long, Long> employeeOfUser = new HashMap<>(Map.of(1L, 2001L));
        HRMServiceHelper.register("hrpi/IHRPIEmployeeService/queryEmployeeByUserIds", args -> HrApiResponse.success(
                Map.of("employee", employeeOfUser.get(((List<?>) args[0]).get(0)))));

        // Employee 2001 has a deleted primary assignment 10 and a live one 11; 11 is returned, so
        // the deleted row is passed over.
        assertEquals(11L, service.getPrimaryAssignment().getLong("id"));

        employeeOfUser.put(1L, 2002L);
        // Employee 2002's only assignment has assignmentstatus '0', so no valid primary assignment
        // is found and a KDBizException with the refusal text is thrown.
        KDBizException refused = assertThrows(KDBizException.class, service::getPrimaryAssignment);
        assertEquals("不存在有效员工，请联系管理员。", refused.getMessage());
    }

    @Test
    void inProcessByHrValidateBlocksOnAnOpenBillStartedByHrButNotOnTheEmployeesOwn() {
        Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 1001, 'billno': 'TB01', 'bb_em_tid': {'id': 2001}, 'originator': '2', 'billstatus': 'D', 'transferstatus': '1'},"
                + "{'id': 1002, 'billno': 'TB02', 'bb_em_tid': {'id': 2002}, 'originator': '3', 'billstatus': 'B', 'transferstatus': '1'}]}");

        // Employee 2002's open bill has originator '3', so the predicate passes. Employee 2001's
        // bill has originator '2', so the predicate throws with bill number TB01 in the message
        // rather than returning false.
        assertTrue(service.inProcessByHrValidate().test(2002L));
        KDBizException blocked = assertThrows(KDBizException.class, () -> service.inProcessByHrValidate().test(2001L));
        assertEquals("员工已处于调动流程“TB01”中，无法新增调动申请，请联系管理员处理。", blocked.getMessage());
    }
}
