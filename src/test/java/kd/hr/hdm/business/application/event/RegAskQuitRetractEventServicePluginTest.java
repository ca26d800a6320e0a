/*
 * Checks that change records with chgevent 1070 lead to retractask on regularization asks.
 * Employees are mapped to users through hrpi_empuserrel, and asks are matched by askperson, which
 * holds a user id. Only asks that are newest and have opinion 2 are retracted.
 */
package kd.hr.hdm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hdm.business.testsupport.Store;

class RegAskQuitRetractEventServicePluginTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void newestOpenAsksOfResignedEmployeesUsersAreRetracted() {
        // Ask 3002 fails on isnewest and 3003 on opinion. Ask 3004 belongs to user 9002, whose
        // employee's record has event 1010. That leaves only 3001.
        Store.seed("{'hpfs_chgrecord': ["
                + "{'id': 1, 'chgcategory': {'id': 11, 'chgevent': {'id': 1070}}, 'employee': {'id': 501}},"
                + "{'id': 2, 'chgcategory': {'id': 12, 'chgevent': {'id': 1010}}, 'employee': {'id': 502}}],"
                + "'hrpi_empuserrel': [{'id': 41, 'employee': {'id': 501}, 'user': {'id': 9001}},"
                + "{'id': 42, 'employee': {'id': 502}, 'user': {'id': 9002}}],"
                + "'hdm_regaskdetails': ["
                + "{'id': 3001, 'askperson': {'id': 9001}, 'isnewest': true, 'opinion': '2'},"
                + "{'id': 3002, 'askperson': {'id': 9001}, 'isnewest': false, 'opinion': '2'},"
                + "{'id': 3003, 'askperson': {'id': 9001}, 'isnewest': true, 'opinion': '1'},"
                + "{'id': 3004, 'askperson': {'id': 9002}, 'isnewest': true, 'opinion': '2'}]}");

        Object result = new RegAskQuitRetractEventServicePlugin().handleEvent(new EntityEvent(Arrays.asList("1", "2")));

        // The handler returns null here even though an ask was retracted.
        assertNull(result);
        List<String> retracts = Store.operations("retractask");
        assertEquals(1, retracts.size());
        assertTrue(retracts.get(0).startsWith("operation retractask on hdm_regaskdetails [3001] "), retracts.get(0));
    }

    @Test
    void noKeysDoNothing() {
        // With no record keys, no operation runs at all, as the empty global operation log shows.
        assertNull(new RegAskQuitRetractEventServicePlugin().handleEvent(new EntityEvent(Collections.emptyList())));
        assertTrue(OperationServiceImpl.getOperationLog().isEmpty());
    }
}
