/*
 * Checks that TransferBoAndVidFeildUpgradeTask picks the version table by field. aorg and bcompany
 * resolve boid 9 through haos_adminorghrf7 to 91, while aposition and bb_po_position resolve it
 * through hbpm_positionhrf7 to 92. In each table the version is chosen by the 2024-07-01 effective
 * date.
 */
package kd.hr.hdm.business.application.transfer.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;

class TransferBoAndVidFeildUpgradeTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void positionFieldsTakePositionVersionsAndTheOthersAdminOrgVersions() {
        // Both tables reuse id and boid 9 for the old version, so only the distinct successor ids
        // 91 and 92 show which table each field was looked up in.
        Store.seed("{'haos_adminorghrf7': ["
                + "{'id': 9, 'boid': 9, 'bsed': '2020-01-01', 'bsled': '2023-12-31'},"
                + "{'id': 91, 'boid': 9, 'bsed': '2024-01-01', 'bsled': '2999-12-31'}],"
                + "'hbpm_positionhrf7': ["
                + "{'id': 9, 'boid': 9, 'bsed': '2020-01-01', 'bsled': '2023-12-31'},"
                + "{'id': 92, 'boid': 9, 'bsed': '2024-01-01', 'bsled': '2999-12-31'}],"
                + "'hdm_transferbasebill': [{'id': 1, 'b_effectivedate': '2024-07-01',"
                + " 'aorg': {'id': 9, 'boid': 9}, 'bcompany': {'id': 9, 'boid': 9},"
                + " 'aposition': {'id': 9, 'boid': 9}, 'bb_po_position': {'id': 9, 'boid': 9}}]}");

        new TransferBoAndVidFeildUpgradeTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject bill = Store.row("hdm_transferbasebill", 1);
        assertEquals(91L, bill.getLong("aorg"));
        assertEquals(91L, bill.getLong("bcompany"));
        assertEquals(92L, bill.getLong("aposition"));
        assertEquals(92L, bill.getLong("bb_po_position"));
    }
}
