/*
 * Checks ITransferOpenApiSaveParamsService.setTransferOpenApiSaveParams on two bills, one with an
 * employee number missing from the seeded data and one with a known employee. The known bill has
 * its dates, stage, workflow flag and employee group filled in on the bill object. The licence
 * check then refuses it, so both results fail, each with a message prefixed by its bill number.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.helper.transfer.TransferOpenApiSaveParamsHelper.ProcessResult;
import kd.hr.hdm.business.testsupport.Store;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;

class ITransferOpenApiSaveParamsServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void anUnknownEmployeeFailsAndAKnownOneIsPreparedUntilTheLicenceRefuses() {
        // Employee 2001 (number E001) has primary assignment 3001 and an employee relation 4001,
        // the records needed for a known employee to be prepared.
        Store.seed("{'hrpi_employee': [{'id': 2001, 'empnumber': 'E001', 'number': 'E001', 'name': '张三'}],"
                + " 'hrpi_assignment': [{'id': 3001, 'employee': {'id': 2001}, 'isprimary': '1'}],"
                + " 'hrpi_empentrel': [{'id': 4001, 'employee': {'id': 2001, 'empnumber': 'E001'}}]}");
        // Card fields are keyed by assignment id 3001 and give the employee, company and admin org
        // ids of that assignment.
        HRMServiceHelper.register("hrpi/IAssignmentApplicationService/queryCardFields",
                args -> Map.of(3001L, Map.of("employee_id", 2001L, "company_id", 100L, "adminorg_id", 200L)));
        // Bill TB01 names E404, which has no employee row, while TB02 names the seeded employee
        // 2001.
        List<DynamicObject> bills = Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 1, 'billno': 'TB01', 'bb_em_tid': {'empnumber': 'E404'}, 'transferdate': '2024-07-01'},"
                + "{'id': 2, 'billno': 'TB02', 'bb_em_tid': {'id': 2001, 'empnumber': 'E001'}, 'transferdate': '2024-07-01'}]}");
        DynamicObject known = bills.get(1);

        List<ProcessResult> results = ITransferOpenApiSaveParamsService.getInstance()
                .setTransferOpenApiSaveParams(Map.of("dataEntities", bills.toArray(new DynamicObject[0])));

        assertFalse(results.get(0).isSuccess());
        assertEquals("单据TB01：员工编码E404在系统中不存在，请先确认", results.get(0).getErrorMessage());
        assertFalse(results.get(1).isSuccess());
        // The bill-number prefix together with the licence refusal text shows that TB02 got past
        // the employee lookup and failed only at the licence check.
        assertTrue(results.get(1).getErrorMessage().startsWith("单据TB02：处理失败，"));
        assertTrue(results.get(1).getErrorMessage().contains(HRCertValidateServiceHelper.REFUSAL));
        // The service writes into the passed entities themselves: both planned and effective dates
        // are copied from transferdate on the known bill.
        assertEquals(known.getDate("transferdate"), known.getDate("plandate"));
        assertEquals(known.getDate("transferdate"), known.getDate("b_effectivedate"));
        assertEquals("0", known.getString("transferstage"));
        assertEquals("0", known.getString("workflowflag"));
        assertEquals(1010L, known.getLong("ba_a_empgroup_id"));
    }
}
