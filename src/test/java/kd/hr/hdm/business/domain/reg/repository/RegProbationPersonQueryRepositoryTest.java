/*
 * Counts people from the probation query repository and the near-pre-date repository over seeded
 * rows, passing a null filter. person() builds one hdm_probationquery row whose nested objects
 * stand for the joined assignment, relation and trial period.
 */
package kd.hr.hdm.business.domain.reg.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.business.testsupport.Store;

class RegProbationPersonQueryRepositoryTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * The stage id and the labour status id are spliced in unquoted, so they must be numeric. The
     * assignment is primary and active, and the relation is hired, on trial and current.
     */
    private static String person(int stage, String labor, String preRegularDate) {
        return "{'assignment': {'isprimary': '1', 'assignmentstatus': '1'}, 'empstage': {'id': " + stage + "},"
                + " 'hrpi_empentrel': {'ishired': '1', 'istrial': '1', 'iscurrentdata': '1', 'laborrelstatus': {'id': " + labor + "}},"
                + " 'hrpi_trialperiod': {'preregulardate': '" + preRegularDate + "'}}";
    }

    @Test
    void dueProbationPeopleAreCounted() {
        // Labour status 21 is on trial and 22 is not. The only current, primary, undeleted
        // position relation has stage 601, so stage 602 is not current.
        Store.seed("{'hbss_laborrelstatus': [{'id': 21, 'istrial': true}, {'id': 22, 'istrial': false}],"
                + "'hrpi_empposorgrel': [{'empstage': {'id': 601}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                // due; not yet due; labour status not on trial; stage not current
                + "'hdm_probationquery': [" + person(601, "21", "2024-01-01") + "," + person(601, "21", "2999-01-01") + ","
                + person(601, "22", "2024-01-01") + "," + person(602, "21", "2024-01-01") + "]}");

        // Of the four rows only the first meets every condition, since the others are not yet due,
        // not on trial or in a stage that is not current.
        assertEquals(1, RegProbationPersonQueryRepository.getInstance().dueRgeCount(null));
    }

    @Test
    void peopleWithAnOpenAskAreCounted() {
        // Both rows meet every probation condition and differ only in the askstatus of
        // hdm_regprocess, 1020 versus 1030.
        Store.seed("{'hbss_laborrelstatus': [{'id': 21, 'istrial': true}],"
                + "'hrpi_empposorgrel': [{'empstage': {'id': 601}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                + "'hdm_probationquery': [" + person(601, "21", "2024-01-01").replace("}}", "}, 'hdm_regprocess': {'askstatus': '1020'}}") + ","
                + person(601, "21", "2024-01-01").replace("}}", "}, 'hdm_regprocess': {'askstatus': '1030'}}") + "]}");

        // Only one of the two askstatus values is counted.
        assertEquals(1, RegProbationPersonQueryRepository.getInstance().regAskCount(null));
    }

    @Test
    void nearArrivalsCountOnlyWaitingAndInProcess() {
        // Each row has a different regstatus, so the expected 2 means exactly two of the four
        // statuses are counted.
        Store.seed("{'hdm_regnearpredate': [{'regstatus': '1010'}, {'regstatus': '1020'}, {'regstatus': '1030'}, {'regstatus': '1040'}]}");

        assertEquals(2, RegNearPreDateRepository.getRepository().nearPreRgeCount(null));
    }
}
