/*
 * Checks two infrastructure clients against registered service handlers.
 * IHRPIService.getTutorByEmployeeIds groups tutor numbers by employee and drops rows whose tutor
 * id is 0. IHLCMService.queryContractByEmpNumber returns null when the answer's success flag is
 * false, even if contracts are present.
 */
package kd.hr.hdm.business.infrastructure.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.infrastructure.client.hlcm.IHLCMService;
import kd.hr.hdm.business.infrastructure.client.hrpi.IHRPIService;
import kd.hr.hdm.business.testsupport.Store;

class ClientsTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void tutorsWithoutTutorIdAreDroppedAndNumbersGroupedByEmployee() {
        // Employee 1 has tutors 5 and 6 plus a row with tutor id 0; employee 2 has only a tutor id
        // 0 row.
        HRMServiceHelper.register("hrpi/IHRPIEmployeeService/listBatchPropEmployeeAttachs", args -> List.of(
                Map.of("employee_id", 1L, "tutor_id", 5L, "tutor.number", "T5"),
                Map.of("employee_id", 1L, "tutor_id", 0L, "tutor.number", ""),
                Map.of("employee_id", 1L, "tutor_id", 6L, "tutor.number", "T6"),
                Map.of("employee_id", 2L, "tutor_id", 0L, "tutor.number", "")));

        // Employee 2 is missing from the map rather than mapped to an empty list, and employee 1's
        // numbers keep the answer's order.
        assertEquals(Map.of(1L, List.of("T5", "T6")), IHRPIService.getInstance().getTutorByEmployeeIds(List.of(1L, 2L)));
    }

    @Test
    void contractQueryReportingFailureGivesNull() {
        // The contracts list is non-empty, so only the false success flag can account for the
        // null.
        HRMServiceHelper.register("hlcm/IHLCMService/queryContracts",
                args -> Map.of("success", false, "contracts", List.of(Map.of("number", "C1"))));

        assertNull(IHLCMService.getInstance().queryContractByEmpNumber("E1"));
    }
}
