/*
 * Checks that RegEffectTask issues the effect operation only for bills that are both in regstatus
 * 1030 and at or past their effective date. Bill 2 is dated 2099 and bill 3 has another status, so
 * exactly one operation, on bill 1, is expected.
 */
package kd.hr.hdm.business.application.reg.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.hr.hdm.business.testsupport.Store;

class RegEffectTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void dueBillsPendingEffectGetTheEffectOperation() {
        Store.seed("{'hdm_regbasebill': ["
                + "{'id': 1, 'regstatus': '1030', 'b_effectivedate': '2024-01-01'},"
                + "{'id': 2, 'regstatus': '1030', 'b_effectivedate': '2099-01-01'},"
                + "{'id': 3, 'regstatus': '1020', 'b_effectivedate': '2024-01-01'}]}");

        new RegEffectTask().execute(RequestContext.get(), new HashMap<>());

        List<String> effects = Store.operations("effect");
        assertEquals(1, effects.size());
        // The logged operation must name bill 1 alone and pass both ishasright and
        // skipCheckDataPermission as true.
        assertTrue(effects.get(0).startsWith("operation effect on hdm_regbasebill [1] "), effects.get(0));
        assertTrue(effects.get(0).contains("ishasright=true"));
        assertTrue(effects.get(0).contains("skipCheckDataPermission=true"));
    }
}
