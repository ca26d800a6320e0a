/*
 * Checks that RegBillUpgradeBoidTask rewrites org and position references on registration bills.
 * Each reference becomes the version row of the same boid whose bsed to bsled range holds the
 * bill's b_effectivedate. Boids 100 and 200 each have a version ending 2023-12-31 and a successor
 * from 2024-01-01. So bill 1 (2024-03-01) moves to 101 and 201, while bill 2 (2023-06-01) keeps
 * 100 and 200.
 */
package kd.hr.hdm.business.application.reg.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;

class RegBillUpgradeBoidTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void orgAndPositionReferencesBecomeTheVersionValidAtTheEffectiveDate() {
        Store.seed("{'haos_adminorghrf7': ["
                + "{'id': 100, 'boid': 100, 'bsed': '2020-01-01', 'bsled': '2023-12-31'},"
                + "{'id': 101, 'boid': 100, 'bsed': '2024-01-01', 'bsled': '2999-12-31'},"
                + "{'id': 300, 'boid': 300, 'bsed': '2020-01-01', 'bsled': '2999-12-31'}],"
                + "'hbpm_positionhrf7': ["
                + "{'id': 200, 'boid': 200, 'bsed': '2020-01-01', 'bsled': '2023-12-31'},"
                + "{'id': 201, 'boid': 200, 'bsed': '2024-01-01', 'bsled': '2999-12-31'}],"
                + "'hdm_regbasebill': ["
                + "{'id': 1, 'b_effectivedate': '2024-03-01', 'bb_po_adminorg': {'id': 100}, 'bb_a_manageadminorg': {'id': 300},"
                + " 'empmanageadminorg': {'id': 100}, 'bb_po_position': {'id': 200}},"
                + "{'id': 2, 'b_effectivedate': '2023-06-01', 'bb_po_adminorg': {'id': 100}, 'bb_a_manageadminorg': {'id': 300},"
                + " 'empmanageadminorg': {'id': 100}, 'bb_po_position': {'id': 200}}]}");

        new RegBillUpgradeBoidTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject current = Store.row("hdm_regbasebill", 1);
        assertEquals(101L, current.getLong("bb_po_adminorg"));
        // Boid 300 has one version covering both dates, so bb_a_manageadminorg stays 300.
        // empmanageadminorg moves from 100 to 101 just like bb_po_adminorg.
        assertEquals(300L, current.getLong("bb_a_manageadminorg"));
        assertEquals(101L, current.getLong("empmanageadminorg"));
        assertEquals(201L, current.getLong("bb_po_position"));
        DynamicObject earlier = Store.row("hdm_regbasebill", 2);
        assertEquals(100L, earlier.getLong("bb_po_adminorg"));
        assertEquals(200L, earlier.getLong("bb_po_position"));
    }
}
