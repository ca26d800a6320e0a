/*
 * Checks the trace helpers of regularisation: logging a trace row for the employee's current trial
 * period, and building the timeline panel from trace rows. setUp seeds one employee whose primary
 * relation shares empstage 601 with trial period 701. That trial period starts 2024-01-01, and
 * both tests read that date.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class RegTraceHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        Store.seed("{'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}],"
                + "'hrpi_empposorgrel': [{'assignment': {'id': 301}, 'empstage': {'id': 601}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                + "'hrpi_trialperiod': [{'id': 701, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'empstage': {'id': 601}, 'trialstartdate': '2024-01-01'}]}");
    }

    @Test
    void traceIsLoggedPerTrialPeriod() {
        // The second argument lands in the trace field, while assignment 301 and the trial start
        // date are filled from the seeded relation and trial period.
        RegTraceServiceHelper.logRegular(5001L, 1L, "1030");

        List<DynamicObject> traces = HRBaseServiceHelper.find("hdm_regtrace");
        assertEquals(1, traces.size());
        DynamicObject trace = traces.get(0);
        assertEquals(List.of(5001L, 301L, 1L), List.of(trace.getLong("employee"), trace.getLong("assignment"), trace.getLong("trace")));
        assertEquals("1030", trace.getString("type"));
        assertEquals("2024-01-01", new SimpleDateFormat("yyyy-MM-dd").format(trace.getDate("trialstartdate")));
    }

    @Test
    void timelineHasOnePanelPerTraceNewestFirst() {
        // Three traces are seeded: two for the trial period starting 2024-01-01 and one for a 2023
        // period that must not appear in the timeline.
        Store.seed("{'hdm_regtrace': ["
                + "{'employee': 5001, 'trialstartdate': '2024-01-01', 'type': '1030', 'optime': '2024-02-01',"
                + " 'trace': {'id': 7, 'name': 'Ann', 'number': 'U7', 'picturefield': 'img/ann.png'}},"
                + "{'employee': 5001, 'trialstartdate': '2024-01-01', 'type': '1080', 'optime': '2024-03-01',"
                + " 'trace': {'id': 7, 'name': 'Ann', 'number': 'U7', 'picturefield': 'img/ann.png'}},"
                + "{'employee': 5001, 'trialstartdate': '2023-01-01', 'type': '1030', 'optime': '2023-02-01', 'trace': {'id': 7}}]}");
        DynamicObject trial = Store.row("hrpi_trialperiod", 701);

        // Only the two traces matching the given start date become rows, ordered by optime
        // descending, so the 2024-03-01 trace comes first.
        FlexPanelAp list = RegTraceHelper.getInstance().createRegMsgFlowPanelAp(5001L, trial.getDate("trialstartdate"));

        // Each row: spacer, line-and-icon column, card (avatar, text column with the message label first).
        List<String> texts = list.getItems().stream().map(item -> {
            FlexPanelAp card = (FlexPanelAp) ((FlexPanelAp) item).getItems().get(2);
            LabelAp text = (LabelAp) ((FlexPanelAp) card.getItems().get(1)).getItems().get(0);
            // The label text is read from the name key of the label's style map.
            return (String) text.getStyle().get("name");
        }).collect(Collectors.toList());
        // Each text is the operator's name and number followed by the phrase for the trace type;
        // the 1080 trace leads because its optime is later.
        assertEquals(List.of("Ann U7终止了转正", "Ann U7发起了转正"), texts);
    }
}
