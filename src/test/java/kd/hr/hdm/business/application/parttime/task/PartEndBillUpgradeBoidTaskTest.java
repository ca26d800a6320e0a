/*
 * Runs the task that rewrites the org and position references on end bills. Each reference must
 * become the version of its boid whose bsed..bsled range contains the bill's effective date, even
 * when that means moving back to an older version.
 */
package kd.hr.hdm.business.application.parttime.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;

class PartEndBillUpgradeBoidTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void orgAndPositionBoidsBecomeTheVersionValidAtTheEffectiveDate() {
        Store.seed("{'haos_adminorghrf7': ["
                + "{'id': 10, 'boid': 10, 'bsed': '2020-01-01', 'bsled': '2023-12-31'},"
                + "{'id': 11, 'boid': 10, 'bsed': '2024-01-01', 'bsled': '2999-12-31'}],"
                + "'hbpm_positionhrf7': ["
                + "{'id': 20, 'boid': 20, 'bsed': '2020-01-01', 'bsled': '2023-12-31'},"
                + "{'id': 21, 'boid': 20, 'bsed': '2024-01-01', 'bsled': '2999-12-31'}],"
                + "'hdm_parttimeendbill': [{'id': 1, 'b_effectivedate': '2023-02-01',"
                + " 'bb_po_adminorg': {'id': 11, 'boid': 10}, 'bb_a_manageadminorg': {'id': 11, 'boid': 10},"
                + " 'bb_po_position': {'id': 21, 'boid': 20}}]}");

        // Effective date 2023-02-01 falls in the 2020-01-01..2023-12-31 range, so versions 10 and
        // 20 replace the currently referenced 11 and 21.
        new PartEndBillUpgradeBoidTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject bill = Store.row("hdm_parttimeendbill", 1);
        // Both org fields resolve to version 10 because both started from the same row 11 with
        // boid 10.
        assertEquals(10L, bill.getLong("bb_po_adminorg"));
        assertEquals(10L, bill.getLong("bb_a_manageadminorg"));
        assertEquals(20L, bill.getLong("bb_po_position"));
    }
}
