/*
 * Checks which workflow instances IRegWorkFlowService.getProcessInstanceIdsByBusinessKeys keeps
 * when it maps business keys to process instance ids.
 */
package kd.hr.hdm.business.domain.reg.service.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.business.testsupport.Store;

class IRegWorkFlowServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void onlyOpenTopLevelInstancesAreMappedToTheirBusinessKeys() {
        // There are four instances. 9001 is open and top level, 9002 has an endtime, and 9003 has
        // endtype '20'. 9004 is a sub-process of 9001 under the same key 101, and key 104 has no
        // instance. Only 9001 survives, so the sub-process does not replace key 101.
        Store.seed("{'wf_hiprocinst': ["
                + "{'id': 1, 'processinstanceid': 9001, 'businesskey': '101', 'endtype': '10', 'superprocessinstanceid': 0},"
                + "{'id': 2, 'processinstanceid': 9002, 'businesskey': '102', 'endtype': '10', 'superprocessinstanceid': 0, 'endtime': '2024-01-05'},"
                + "{'id': 3, 'processinstanceid': 9003, 'businesskey': '103', 'endtype': '20', 'superprocessinstanceid': 0},"
                + "{'id': 4, 'processinstanceid': 9004, 'businesskey': '101', 'endtype': '10', 'superprocessinstanceid': 9001}]}");

        Map<String, Long> result = IRegWorkFlowService.getInstance()
                .getProcessInstanceIdsByBusinessKeys(List.of("101", "102", "103", "104"));

        assertEquals(Map.of("101", 9001L), result);
    }
}
