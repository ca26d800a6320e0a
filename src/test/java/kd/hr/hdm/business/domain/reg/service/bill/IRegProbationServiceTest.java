/*
 * Covers the date arithmetic of IRegDateService and the postponement handling of
 * IRegProbationService and RegValueChangeUtil. postponeBill builds one fixture bill: three months
 * of probation, one month postponed, and four months as the extended total. One test reads the
 * view texts and status conversions. Another clears the extended probation so that setPostponeInfo
 * must derive it. Dates pass through the date and text helpers as yyyy-MM-dd strings.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.reg.service.common.IRegDateService;
import kd.hr.hdm.business.domain.reg.util.RegValueChangeUtil;
import kd.hr.hdm.business.testsupport.Store;

class IRegProbationServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    private static String text(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** A postponement bill: three months of probation from 2024-01-01, postponed by one month. */
    private static DynamicObject postponeBill() {
        return Store.seed("{'hdm_regbasebill': [{'id': 1, 'regcategory': {'id': 1020}, 'trialstartdate': '2024-01-01',"
                + " 'probation': 3, 'probationunit': '1', 'preactualdate': '2024-04-01',"
                + " 'postponeprobation': 1, 'postponeprobationunit': '1', 'probationex': 4, 'probationunitex': '1'}]}").get(0);
    }

    @Test
    void datesMoveByMonthsWeeksOrDays() throws Exception {
        IRegDateService service = IRegDateService.getInstance();

        // All four cases start from 2024-01-31. One unit '1' gives 2024-02-29, so a month step
        // clamps to the end of a shorter month. Two units '2' add 14 days, three units '3' add 3
        // days, and a count of zero leaves the date unchanged.
        assertEquals(List.of("2024-02-29", "2024-02-14", "2024-02-03", "2024-01-31"), List.of(
                text(service.calcDate(date("2024-01-31"), 1, "1")), text(service.calcDate(date("2024-01-31"), 2, "2")),
                text(service.calcDate(date("2024-01-31"), 3, "3")), text(service.calcDate(date("2024-01-31"), 0, "3"))));
    }

    @Test
    void aPostponementIsShownAndPendingFeedbackAwaitsConfirmation() {
        IRegProbationService service = IRegProbationService.getInstance();

        // Each probation count is shown with its month wording: 1 postponed, 4 extended and 3
        // original.
        assertEquals(Map.of("postponeprobationview", "1个月", "probationexview", "4个月", "probationtext", "3个月"),
                service.getPostponeInfoOfView(postponeBill()));
        // With the same ask result '1', status 'B' is converted while 'C' passes through
        // unchanged.
        assertEquals("H", service.covertRegBillStatusByPostponeAskResult("B", "1"));
        assertEquals("C", service.covertRegBillStatusByPostponeAskResult("C", "1"));
    }

    @Test
    void aPostponementExtendsTheProbationAndSetsItsDate() {
        DynamicObject bill = postponeBill();
        // Clearing the extended probation leaves setPostponeInfo to derive it: 3 months plus 1
        // postponed month gives 4 with unit '1'. The expected postponedate 2024-05-01 is one month
        // after preactualdate 2024-04-01, and also four months after the trial start.
        bill.set("probationex", 0);
        bill.set("probationunitex", null);

        RegValueChangeUtil.setPostponeInfo(bill);

        assertEquals(List.of(4, "1", "2024-05-01"),
                List.of(bill.getInt("probationex"), bill.getString("probationunitex"), text(bill.getDate("postponedate"))));
    }
}
