/*
 * Tests the person service used by reg bills: card fields with superiors and org heads, reg info
 * built per trial period, trial period lookup, and the quit and no-trial validators. setUp seeds
 * three employees with primary position relations. Trial periods exist for 5001 and 5002, and a
 * process in 1020 exists for 5001 only.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class IPersonAboutServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        // 5001 and 5002 are on probation (5001 has a process in 1020); 5003 has an assignment but no trial period.
        Store.seed("{'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}, {'id': 5002, 'assignment': {'id': 302}},"
                + " {'id': 5003, 'assignment': {'id': 303}}],"
                + "'hrpi_empposorgrel': ["
                + "{'assignment': {'id': 301}, 'empstage': {'id': 601}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'},"
                + "{'assignment': {'id': 302}, 'empstage': {'id': 602}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'},"
                + "{'assignment': {'id': 303}, 'empstage': {'id': 603}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                + "'hrpi_trialperiod': ["
                + "{'id': 701, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'empstage': {'id': 601}, 'preenddate': '2024-06-30'},"
                + "{'id': 702, 'employee': {'id': 5002}, 'assignment': {'id': 302}, 'empstage': {'id': 602}, 'preenddate': '2024-07-31'}],"
                + "'hdm_regprocess': [{'id': 801, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'regstatus': '1020'}]}");
    }

    /**
     * Pre-fills both keys with mutable lists that the validate methods append their messages to.
     */
    private static Map<String, List<String>> messages() {
        Map<String, List<String>> map = new HashMap<>();
        map.put("error", new ArrayList<>());
        map.put("warning", new ArrayList<>());
        return map;
    }

    /**
     * Seeds one reg bill that refers only to the employee and returns it.
     */
    private static DynamicObject bill(long employeeId) {
        return Store.seed("{'hdm_regbasebill': [{'bb_em_tid': {'id': " + employeeId + "}}]}").get(0);
    }

    @Test
    void cardOfOneEmployeeCarriesSuperiorsAndOrgHeads() {
        // Assignment 301, primary for 5001, is the key the card-fields answer below is returned
        // under.
        Store.seed("{'hrpi_assignment': [{'id': 301, 'employee': {'id': 5001}, 'isprimary': true}]}");
        // A mutable copy, so the service can add entries to it; a map from Map.of alone rejects
        // puts.
        Map<String, Object> card = new HashMap<>(Map.of("name", "X", "adminorg_id", 11L, "empposorgrel_id", 21L));
        HRMServiceHelper.register("hrpi/IAssignmentApplicationService/queryCardFields", args -> Map.of(301L, card));
        // Superiors are keyed by 21, the card's empposorgrel_id.
        HRMServiceHelper.register("hrpi/IEmpSupRelDomainService/queryDirectSuperiorByEmpPosOrgRelId",
                args -> Map.of(21L, List.of(Map.of("employee.id", 5009L, "employee.name", "Boss", "empposorgrel.id", 29L))));
        // Two charge entries for org 11, and only the one with an empposrel is expected back.
        HRMServiceHelper.register("hrpi/IEmpSupRelApplicationService/queryMainChargeInfoByOrg", args -> List.of(
                Map.of("adminorg", 11L, "empposrel", 39L, "name", "Head"), Map.of("adminorg", 11L, "name", "Vacant")));

        Map<String, Object> result = IPersonAboutService.getInstance().getCardFields(5001L);

        assertEquals("X", result.get("name"));
        List<Map<String, Object>> superiors = (List<Map<String, Object>>) result.get("superiorinfo");
        assertEquals(List.of("Boss"), superiors.stream().map(s -> s.get("name")).collect(Collectors.toList()));
        List<Map<String, Object>> heads = (List<Map<String, Object>>) result.get("chargeinfo");
        assertEquals(List.of("Head"), heads.stream().map(h -> h.get("name")).collect(Collectors.toList()));
    }

    @Test
    void regInfoIsBuiltPerTrialPeriodWithTheProcessStatus() {
        // 5003 has no trial period and yields no entry. 5002 has no process and gets regstatus
        // 1010.
        List<Map<String, Object>> infos = IPersonAboutService.getInstance().batchBuildRegInfo(List.of(5001L, 5002L, 5003L));

        // Each entry is formatted as employee:regstatus:id, where id is the trial period's id, in
        // input order.
        assertEquals(List.of("5001:1020:701", "5002:1010:702"), infos.stream()
                .map(i -> i.get("employee") + ":" + i.get("regstatus") + ":" + i.get("id")).collect(Collectors.toList()));
    }

    @Test
    void trialPeriodLookupThrowsOnlyWhenAskedTo() {
        IPersonAboutService service = IPersonAboutService.getInstance();

        // 5003 has no trial period: with false the result is an empty array, and with true the
        // call throws.
        assertEquals(0, service.queryTrialPeriodByEmployeeId(List.of(5003L), false).length);
        assertThrows(KDBizException.class, () -> service.queryTrialPeriodByEmployeeId(List.of(5003L), true));
    }

    @Test
    void quitAndNoTrialPeriodAreFlagged() {
        // 5002's current relation is not hired. 5003 is hired with trial labour status 21 but has
        // no trial period row.
        Store.seed("{'hrpi_empentrel': [{'employee': {'id': 5002}, 'iscurrentdata': '1', 'ishired': false},"
                + " {'employee': {'id': 5003}, 'iscurrentdata': '1', 'ishired': true, 'laborrelstatus': {'id': 21}}],"
                + "'hbss_laborrelstatus': [{'id': 21, 'istrial': true}]}");
        IPersonAboutService service = IPersonAboutService.getInstance();

        Map<String, List<String>> quit = messages();
        // A validator returns true when it has added an error, so true here means the bill is
        // flagged.
        assertTrue(service.validateQuit(bill(5002L), quit));
        assertEquals(List.of("员工已离职导致无法继续发起转正申请。"), quit.get("error"));

        Map<String, List<String>> noTrial = messages();
        assertTrue(service.validateTrial(bill(5003L), noTrial));
        assertEquals(List.of("该员工无试用期信息，无法发起转正申请。"), noTrial.get("error"));
    }
}
