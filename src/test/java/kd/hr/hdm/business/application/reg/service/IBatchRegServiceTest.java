/*
 * Checks how the batch regularisation service fills entry rows in place before saving, with the
 * two remote services it calls replaced by registered lambdas. Labour status comes from the change
 * rule found for each entry's action. Labour type and dependency type come from the card fields of
 * the employee's primary assignment. Every entry gets entry status A.
 */
package kd.hr.hdm.business.application.reg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class IBatchRegServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void saveFillsLabourStatusFromTheActionRuleAndTypeFromTheCard() {
        Store.seed("{'hrpi_assignment': [{'id': 301, 'employee': {'id': 5001}, 'isprimary': true},"
                + " {'id': 302, 'employee': {'id': 5002}, 'isprimary': true}], 'hbss_laborrelstatus': [{'id': 21}]}");
        // Store.seed returns the seeded bills; the service fills the entry collection of bill 10
        // in place, so the assertions read the same row objects.
        DynamicObjectCollection rows = Store.seed("{'hdm_batchregbill': [{'id': 10, 'entryentity': ["
                + "{'bb_em_tid': {'id': 5001, 'boid': 5001}, 'affaction': {'id': 1601}, 'regcomment': {'id': 1010}, 'ba_e_chgtype': '1'},"
                + "{'bb_em_tid': {'id': 5002, 'boid': 5002}, 'affaction': {'id': 1601}, 'regcomment': {'id': 1020}, 'ba_e_chgtype': '1'}]}]}")
                .get(0).getDynamicObjectCollection("entryentity");
        DynamicObjectCollection statuses = new DynamicObjectCollection();
        statuses.add(Store.row("hbss_laborrelstatus", 21));
        // The rule service answers by action id: 1601 maps to a collection that holds status row
        // 21.
        HRMServiceHelper.register("hpfs/IHPFSNewChgService/getNewChgRuleByActionIds",
                args -> Map.of("success", true, "data", Map.of(1601L, Map.of("laborrelstatus", statuses))));
        // Card fields are keyed by assignment id, so the service has to map employees 5001 and
        // 5002 to their primary assignments 301 and 302 first.
        HRMServiceHelper.register("hrpi/IAssignmentApplicationService/queryCardFields", args -> Map.of(
                301L, Map.of("dependencytype_id", 41L, "laborreltype_id", 31L),
                302L, Map.of("dependencytype_id", 42L, "laborreltype_id", 32L)));

        IBatchRegService.getInstance().fillDynamicObjectCollection4Save(rows);

        DynamicObject agreed = rows.get(0);
        DynamicObject refused = rows.get(1);
        // Both entries share action 1601, yet only the one with regcomment 1010 gets status 21;
        // the 1020 entry stays null, although it still gets its labour type and status A.
        assertEquals(21L, agreed.getLong("ba_e_laborrelstatus.id"));
        assertNull(refused.get("ba_e_laborrelstatus"));
        assertEquals(List.of(31L, 32L), List.of(agreed.getLong("ba_e_laborreltype"), refused.getLong("ba_e_laborreltype")));
        assertEquals(41L, agreed.getLong("bdependencytype"));
        assertEquals(List.of("A", "A"), List.of(agreed.getString("entrybillstatus"), refused.getString("entrybillstatus")));
    }
}
