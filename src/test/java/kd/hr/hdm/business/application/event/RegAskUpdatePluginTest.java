/*
 * Checks that a change record adding both an assignment and a trial period retracts the newest
 * regularization asks of the employee named in the trial period's after-image.
 */
package kd.hr.hdm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.hr.hdm.business.testsupport.Store;

class RegAskUpdatePluginTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void newAssignmentWithTrialPeriodRetractsTheEmployeesNewestAsks() {
        // record 2 adds only a trial period, so its employee 502 is not taken
        Store.seed("{'hpfs_chgrecord': ["
                + "{'id': 1, 'entryentity': [{'chgentity': {'number': 'hrpi_assignment'}, 'chgmode': '0'},"
                + "{'chgentity': {'number': 'hrpi_trialperiod'}, 'chgmode': '0',"
                + " 'dataafter_tag': '{\\'id\\': 71, \\'employee\\': {\\'id\\': 501}}'}]},"
                + "{'id': 2, 'entryentity': [{'chgentity': {'number': 'hrpi_trialperiod'}, 'chgmode': '0',"
                + " 'dataafter_tag': '{\\'id\\': 72, \\'employee\\': {\\'id\\': 502}}'}]}],"
                + "'hdm_regaskdetails': [{'id': 3001, 'employee': {'id': 501}, 'isnewest': true},"
                + "{'id': 3002, 'employee': {'id': 501}, 'isnewest': false},"
                + "{'id': 3003, 'employee': {'id': 502}, 'isnewest': true}]}");

        // Both records are passed. The employee id comes from the dataafter_tag JSON of the
        // hrpi_trialperiod entry, not from a field of the record itself.
        new RegAskUpdatePlugin().handleEvent(new EntityEvent(Arrays.asList("1", "2")));

        // Ask 3002 of employee 501 is not the newest, and ask 3003 belongs to employee 502, whose
        // record is not taken. So 3001 is the only ask retracted.
        List<String> retracts = Store.operations("retractask");
        assertEquals(1, retracts.size());
        assertTrue(retracts.get(0).startsWith("operation retractask on hdm_regaskdetails [3001] "), retracts.get(0));
    }
}
