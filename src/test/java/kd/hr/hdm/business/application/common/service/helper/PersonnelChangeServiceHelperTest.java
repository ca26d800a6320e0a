/*
 * Checks two personnel-change helpers against seeded store rows. The first splits the change rules
 * that a stubbed remote service returns per action id into a labour-status map and a labour-type
 * map. The second reads a dev-config flag by its business key. Store.reset runs before each test,
 * so seeded rows from one test never reach another.
 */
package kd.hr.hdm.business.application.common.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.application.common.service.handler.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.testsupport.Store;

class PersonnelChangeServiceHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void actionIdsMapToTheLabourStatusesAndTypesOfTheirRules() {
        // Rule 1 holds two labour statuses and one labour type, and only these collections are
        // handed back by the stub below.
        Store.seed("{'hpfs_chgrule': [{'id': 1, 'laborrelstatus': [{'id': 31}, {'id': 32}], 'laborreltype': [{'id': 41}]}]}");
        DynamicObject rule = Store.row("hpfs_chgrule", 1);
        // The stub answers for action id 1 only. Action 2 is still requested, and the asserts
        // expect it to be absent from both maps, not mapped to an empty list.
        HRMServiceHelper.register("hpfs/IHPFSNewChgService/getNewChgRuleByActionIds", args -> Map.of("success", true,
                "data", Map.of(1L, Map.of("laborrelstatus", rule.getDynamicObjectCollection("laborrelstatus"),
                        "laborreltype", rule.getDynamicObjectCollection("laborreltype")))));

        Tuple<Map<Long, List<DynamicObject>>, Map<Long, List<DynamicObject>>> result =
                PersonnelChangeServiceHelper.getLabTypeAndStatusByAffActionIds(List.of(1L, 2L));

        // item1 carries the labour statuses (31, 32) and item2 the labour types (41), each keyed
        // by action id.
        assertEquals(Map.of(1L, List.of(31L, 32L)), ids(result.item1));
        assertEquals(Map.of(1L, List.of(41L)), ids(result.item2));
    }

    @Test
    void devParameterIsFalseWhenTheKeyIsNotConfigured() {
        // The only devconfig row has a different key, so its true value must not be returned for
        // hdm_parttime_flag.
        Store.seed("{'hpfs_devconfig': [{'id': 1, 'businesskey': 'other', 'businessvalue': true}]}");

        assertFalse(HPFSTemplatePropertyHandler.queryConfigByBusinessKeyTest("hdm_parttime_flag"));
    }

    /**
     * Reduces each row list to its ids, in order, so that maps of DynamicObjects can be compared
     * by value.
     */
    private static Map<Long, List<Long>> ids(Map<Long, List<DynamicObject>> rows) {
        return rows.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                e -> e.getValue().stream().map(row -> row.getLong("id")).collect(Collectors.toList())));
    }
}
