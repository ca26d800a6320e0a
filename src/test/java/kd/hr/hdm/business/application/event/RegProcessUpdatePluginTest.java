/*
 * Checks that a trial-period change record rewrites the trial start date on the regularization
 * rows of the changed assignment, but only on rows that still carry the old date.
 */
package kd.hr.hdm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.hr.hdm.business.testsupport.Store;

class RegProcessUpdatePluginTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void newTrialStartDateReplacesTheOldDateOnRegRows() {
        // The entry's before and after images both name assignment 601 and differ only in trial
        // start date.
        Store.seed("{'hpfs_chgrecord': [{'id': 1, 'entryentity': [{'chgentity': {'number': 'hrpi_trialperiod'}, 'chgmode': '1',"
                + " 'databefore_tag': '{\\'assignment\\': {\\'id\\': 601}, \\'trialstartdate\\': \\'2024-01-01\\'}',"
                + " 'dataafter_tag': '{\\'assignment\\': {\\'id\\': 601}, \\'trialstartdate\\': \\'2024-02-01\\'}'}]}],"
                + "'hdm_regevent': [{'id': 11, 'assignment': {'id': 601}, 'trialstartdate': '2024-01-01'},"
                + "{'id': 12, 'assignment': {'id': 602}, 'trialstartdate': '2024-01-01'}],"
                + "'hdm_regaskdetails': [{'id': 21, 'assignment': {'id': 601}, 'trialstartdate': '2024-01-15'}],"
                + "'hdm_regtrace': [{'id': 31, 'assignment': {'id': 601}, 'trialstartdate': '2024-01-01'}]}");

        new RegProcessUpdatePlugin().handleEvent(new EntityEvent(Collections.singletonList("1")));

        // Event 11 and trace 31 match both the assignment and the old date, so both take the new
        // date.
        assertEquals("2024-02-01", day("hdm_regevent", 11));
        assertEquals("2024-02-01", day("hdm_regtrace", 31));
        // Event 12 is of another assignment. Ask 21 has the right assignment but a different date.
        // Both keep their dates.
        assertEquals("2024-01-01", day("hdm_regevent", 12));
        assertEquals("2024-01-15", day("hdm_regaskdetails", 21));
    }

    /**
     * Formats the stored date as yyyy-MM-dd so that it can be compared with the seeded text.
     */
    private static String day(String entity, long id) {
        return new SimpleDateFormat("yyyy-MM-dd").format(Store.row(entity, id).getDate("trialstartdate"));
    }
}
