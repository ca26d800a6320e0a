/*
 * Checks that IRegInitService fills an empty regularization bill for employee 5001 from the seeded
 * personnel data. The seed links the employee to assignment 301 and to its organisation relation
 * (admin org 21, position 31). It also supplies trial period 701, a job grade and level, and
 * change action 201010. An HRMServiceHelper stub answers the remote charger lookup. Each field
 * asserted below traces back to one of these rows or to that stub.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class IRegInitServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        Store.seed("{'hrpi_employee': [{'id': 5001, 'name': 'Li', 'assignment': {'id': 301}}],"
                + "'hpfs_chgaction': [{'id': 201010, 'name': 'reg'}],"
                + "'hrpi_assignment': [{'id': 301, 'employee': {'id': 5001}, 'isprimary': '1', 'org': {'id': 11}}],"
                + "'hrpi_empposorgrel': [{'employee': {'id': 5001}, 'assignment': {'id': 301}, 'empstage': {'id': 601}, 'iscurrentdata': '1',"
                + " 'isprimary': '1', 'isdeleted': '0', 'adminorg': {'id': 21, 'boid': 21}, 'position': {'id': 31}}],"
                + "'hrpi_trialperiod': [{'id': 701, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'empstage': {'id': 601},"
                + " 'trialstartdate': '2024-01-01', 'probation': 3, 'probationunit': '1', 'preenddate': '2024-03-31'}],"
                + "'hrpi_empjobrel': [{'employee': {'id': 5001}, 'jobgrade': {'id': 41}, 'joblevel': {'id': 42}}]}");
    }

    @Test
    void newBillIsFilledFromTheEmployee() {
        // Stubbed remote call that returns one charge relation, 901, for admin org 21; it comes
        // back as the bill's aresponsible array.
        HRMServiceHelper.register("hrpi/IHRPIEmpSupRelService/queryMainChargeInfoByOrg",
                args -> List.of(Map.of("empposrel", 901L, "adminorg", 21L)));
        // Starts from an empty hdm_regbasebill, so every value checked below can only have been
        // set by initDynamicObjectByEmployee.
        DynamicObject bill = new HRBaseServiceHelper("hdm_regbasebill").generateEmptyDynamicObject();

        IRegInitService.getInstance().initDynamicObjectByEmployee(bill, 5001L);

        // Dates are compared as day strings, so any time-of-day part of the stored dates does not
        // affect the checks.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(5001L, bill.getLong("bb_em_tid.id"));
        assertEquals(201010L, bill.getLong("affaction.id"));
        assertEquals(11L, bill.getLong("org.id"));
        assertEquals(21L, bill.getLong("ba_po_adminorg.id"));
        assertEquals(31L, bill.getLong("ba_po_position.id"));
        assertArrayEquals(new Long[]{901L}, (Object[]) bill.get("aresponsible"));
        // Probation 3 with unit '1' is rendered as '3个月'. The trial period's start 2024-01-01 and
        // preenddate 2024-03-31 land in trialstartdate and b_effectivedate.
        assertEquals("3个月", bill.getString("probationtext"));
        assertEquals("2024-01-01", day.format(bill.getDate("trialstartdate")));
        assertEquals("2024-03-31", day.format(bill.getDate("b_effectivedate")));
        assertEquals("A", bill.getString("billstatus"));
        assertEquals(41L, bill.getLong("ajobgrade.id"));
        assertEquals(42L, bill.getLong("ajoblevel.id"));
    }
}
