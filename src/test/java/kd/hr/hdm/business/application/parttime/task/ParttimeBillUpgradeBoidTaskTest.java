/*
 * Runs the same kind of rewrite for part-time apply bills, which also covers the company field.
 * Here the references start at old versions and must move forward to the ones valid at the bill's
 * effective date.
 */
package kd.hr.hdm.business.application.parttime.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;

class ParttimeBillUpgradeBoidTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void companyOrgAndPositionBoidsBecomeTheVersionValidAtTheEffectiveDate() {
        Store.seed("{'haos_adminorghrf7': ["
                + "{'id': 10, 'boid': 10, 'bsed': '2020-01-01', 'bsled': '2023-12-31'},"
                + "{'id': 11, 'boid': 10, 'bsed': '2024-01-01', 'bsled': '2999-12-31'},"
                + "{'id': 30, 'boid': 30, 'bsed': '2020-01-01', 'bsled': '2023-12-31'},"
                + "{'id': 31, 'boid': 30, 'bsed': '2024-01-01'}],"
                + "'hbpm_positionhrf7': ["
                + "{'id': 20, 'boid': 20, 'bsed': '2020-01-01', 'bsled': '2023-12-31'},"
                + "{'id': 21, 'boid': 20, 'bsed': '2024-01-01', 'bsled': '2999-12-31'}],"
                + "'hdm_parttimeapplybill': [{'id': 1, 'b_effectivedate': '2024-05-01',"
                + " 'ba_po_adminorg': {'id': 10, 'boid': 10}, 'acompany': {'id': 30, 'boid': 30},"
                + " 'ba_po_position': {'id': 20, 'boid': 20}}]}");

        // Effective date 2024-05-01 lies in the second range of each boid, so 10 becomes 11, 30
        // becomes 31 and 20 becomes 21.
        new ParttimeBillUpgradeBoidTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject bill = Store.row("hdm_parttimeapplybill", 1);
        assertEquals(11L, bill.getLong("ba_po_adminorg"));
        // Version 31 has no bsled at all and is still matched, while version 30's range ended on
        // 2023-12-31.
        assertEquals(31L, bill.getLong("acompany"));
        assertEquals(21L, bill.getLong("ba_po_position"));
    }
}
