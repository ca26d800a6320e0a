/*
 * Checks the quit and quit-revoke entry points of the regularisation bill service.
 * executePersonQuit finds the employee's bill and runs donothing_rpc on it, passing the labour
 * status and contract end date as options. If a key input is missing, it returns success false
 * with a message instead. executePersonQuitRevoke sets bill, process and trial-period regstatus to
 * 1010, drops the 1080 traces and saves trial periods through the revise-version service. It
 * throws KDException when that service reports failure.
 */
package kd.hr.hdm.business.application.reg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class IRegBillServiceForQuitTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void quitRunsDoNothingRpcOnTheBillInProcess() {
        Store.seed("{'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}],"
                + "'hdm_regbasebill': [{'id': 201, 'bb_em_tid': {'id': 5001}, 'bb_a_tid': {'id': 301, 'isprimary': true},"
                + " 'billstatus': 'G', 'regstatus': '1020'}]}");
        Map<String, Object> params = new HashMap<>();
        // The quit inputs are employee_id, alaborrelstatus_id and contractenddate; the second test
        // leaves out the last one.
        params.put("employee_id", 5001L);
        params.put("alaborrelstatus_id", 12L);
        // GregorianCalendar months are zero-based, so 5 is June and the date appears as 2024-06-30
        // in the logged options.
        params.put("contractenddate", new GregorianCalendar(2024, 5, 30).getTime());

        Map<String, Object> result = IRegBillServiceForQuit.getInstance().executePersonQuit(params);

        assertEquals(Boolean.TRUE, result.get("success"));
        // Bill 201 is the one whose bb_em_tid is 5001. Its options carry the status as
        // ba_e_laborrelstatus=12, the date as contractEndDate and skipSetStatus=true.
        assertEquals(List.of("operation donothing_rpc on hdm_regbasebill [201] "
                + "{ba_e_laborrelstatus=12, contractEndDate=2024-06-30, skipSetStatus=true}"), Store.operations("donothing_rpc"));
    }

    @Test
    void quitWithoutContractEndDateFails() {
        Map<String, Object> params = new HashMap<>();
        params.put("employee_id", 5001L);
        params.put("alaborrelstatus_id", 12L);

        Map<String, Object> result = IRegBillServiceForQuit.getInstance().executePersonQuit(params);

        assertEquals(Boolean.FALSE, result.get("success"));
        // The message names all three keys no matter which one is missing.
        assertEquals("Key information missed,please check the input params of employee_id,alaborrelstatus_id,contractenddate",
                result.get("msg"));
        // No operation is logged, so the missing input stops the call before donothing_rpc runs.
        assertEquals(List.of(), Store.operations("donothing_rpc"));
    }

    @Test
    void quitRevokeReopensRejectedBillsAndProcessesAndDropsTerminationTraces() {
        Store.seed("{'hdm_regbasebill': [{'id': 201, 'bb_em_tid': {'id': 5001}, 'billstatus': 'B', 'regstatus': '1050'}],"
                + "'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}, {'id': 5002, 'assignment': {'id': 302}}],"
                + "'hrpi_empposorgrel': ["
                + "{'assignment': {'id': 301}, 'empstage': {'id': 601}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'},"
                + "{'assignment': {'id': 302}, 'empstage': {'id': 602}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                + "'hrpi_trialperiod': ["
                + "{'id': 701, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'empstage': {'id': 601}, 'regstatus': '1060', 'number': 'T1'},"
                + "{'id': 702, 'employee': {'id': 5002}, 'assignment': {'id': 302}, 'empstage': {'id': 602}, 'regstatus': '1060', 'number': 'T2'}],"
                + "'hdm_regprocess': ["
                + "{'id': 801, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'regstatus': '1060'},"
                + "{'id': 802, 'employee': {'id': 5002}, 'assignment': {'id': 302}, 'regstatus': '1060'}],"
                + "'hdm_regtrace': [{'employee': {'id': 5001}, 'type': '1080'}, {'employee': {'id': 5001}, 'type': '1030'},"
                + "{'employee': {'id': 5002}, 'type': '1080'}, {'employee': {'id': 5002}, 'type': '1030'}]}");
        List<DynamicObject> revised = new ArrayList<>();
        // The stub collects every hisDyns collection it receives, so the test can inspect the
        // trial-period rows that the service sends for saving.
        HRMServiceHelper.register("hrpi/IHRPIPersonGenericService/reviseVersionBatch", args -> {
            // The casts rely on the call shape: args[0] is a map whose data entry is a list of
            // maps, each holding hisDyns.
            Map<String, Object> param = (Map<String, Object>) args[0];
            for (Map<String, Object> data : (List<Map<String, Object>>) param.get("data")) {
                revised.addAll((DynamicObjectCollection) data.get("hisDyns"));
            }
            return Map.of("success", true);
        });
        Map<String, Object> params = new HashMap<>();
        // Revoke takes a list under employee_ids, unlike the single employee_id of the quit call.
        params.put("employee_ids", List.of(5001L, 5002L));

        Map<String, Object> result = IRegBillServiceForQuit.getInstance().executePersonQuitRevoke(params);

        assertEquals(Boolean.TRUE, result.get("success"));
        // Bill 201 goes from regstatus 1050 to 1010, and both processes go from 1060 to 1010.
        assertEquals("1010", Store.row("hdm_regbasebill", 201).getString("regstatus"));
        assertEquals("1010", Store.row("hdm_regprocess", 801).getString("regstatus"));
        assertEquals("1010", Store.row("hdm_regprocess", 802).getString("regstatus"));
        // Of the four seeded traces, only the two of type 1030 remain, one per employee; both 1080
        // rows are removed.
        List<DynamicObject> traces = HRBaseServiceHelper.find("hdm_regtrace");
        assertEquals(2, traces.size());
        traces.forEach(trace -> assertEquals("1030", trace.getString("type")));
        // Each employee sends one trial period, the row whose empstage matches the one on its
        // current primary relation, and both arrive with regstatus 1010 and number cleared.
        assertEquals(2, revised.size());
        revised.forEach(trialPeriod -> {
            assertEquals("1010", trialPeriod.getString("regstatus"));
            assertNull(trialPeriod.get("number"));
        });
    }

    @Test
    void quitRevokeFailsWhenTheTrialPeriodCannotBeSaved() {
        Store.seed("{'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}],"
                + "'hrpi_empposorgrel': [{'assignment': {'id': 301}, 'empstage': {'id': 601}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                + "'hrpi_trialperiod': [{'id': 701, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'empstage': {'id': 601}, 'regstatus': '1060'}],"
                + "'hdm_regprocess': [{'id': 801, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'regstatus': '1060'}]}");
        // This stub reports success false with an errorMsg, and the service turns that into a
        // KDException rather than a result map.
        HRMServiceHelper.register("hrpi/IHRPIPersonGenericService/reviseVersionBatch",
                args -> Map.of("success", false, "errorMsg", "version conflict"));
        Map<String, Object> params = new HashMap<>();
        params.put("employee_ids", List.of(5001L));

        assertThrows(KDException.class, () -> IRegBillServiceForQuit.getInstance().executePersonQuitRevoke(params));
    }
}
