/*
 * Exercises how IRegEffectService fills change-record parameters from regularization bills. The
 * data comes from an in-memory Store seeded with employee 5001, its trial period 701 and a change
 * action 201250 numbered postpone. Two call forms are covered. The array form is given only the
 * bill, which points at change record 900 through affrecord; that record is registered with
 * ChgRecordOpHelper. The two-argument form is handed the record directly. Each test then reads the
 * record's paramentry rows and parses their paramdataafter_tag JSON to check the new trial-period
 * values.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.business.testsupport.Store;
import kd.sdk.hr.hpfs.utils.ChgRecordOpHelper;

class IRegEffectServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        Store.seed("{'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}],"
                + "'hrpi_trialperiod': [{'id': 701, 'employee': {'id': 5001}, 'assignment': {'id': 301},"
                + " 'probation': 6, 'probationunit': '1', 'preenddate': '2024-06-30'}],"
                + "'hpfs_chgaction': [{'id': 201250, 'number': 'postpone'}]}");
    }

    @AfterEach
    void tearDown() {
        // Empties the change-record map registered through ChgRecordOpHelper, so a record set in
        // one test cannot be found by the next.
        ChgRecordOpHelper.setChgRecords(new HashMap<>());
    }

    private static DynamicObject seedOne(String entity, String row) {
        // Seeds one row of the given entity and returns it; row is a single JSON object written
        // with single quotes, as in setUp.
        return Store.seed("{'" + entity + "': [" + row + "]}").get(0);
    }

    private static JSONObject after(DynamicObject paramRow) {
        // The after-image of a parameter row is held as a JSON string, so it is parsed before its
        // fields can be read.
        return JSON.parseObject(paramRow.getString("paramdataafter_tag"));
    }

    @Test
    void agreedBillEndsTheTrialPeriodInItsChangeRecord() {
        DynamicObject record = seedOne("hpfs_chgrecord", "{'id': 900}");
        // Registered under key 900, the same value as the bill's affrecord, so the array form of
        // assembleHpfsParam can reach the record it fills.
        ChgRecordOpHelper.setChgRecords(Map.of(900L, record));
        DynamicObject bill = seedOne("hdm_regbasebill", "{'bb_em_tid': {'id': 5001}, 'regcomment': {'id': 1010},"
                + " 'b_effectivedate': '2024-06-25', 'affrecord': 900}");

        IRegEffectService.getInstance().assembleHpfsParam(new DynamicObject[]{bill});

        DynamicObjectCollection params = record.getDynamicObjectCollection("paramentry");
        assertEquals(1, params.size());
        assertEquals("hrpi_trialperiod", params.get(0).getString("chgentity.number"));
        assertEquals(701L, params.get(0).getLong("dataid"));
        // The bill's effective date 2024-06-25 appears as realendate with a midnight time part, on
        // the row for trial period 701.
        assertEquals("2024-06-25 00:00:00", after(params.get(0)).getString("realendate"));
    }

    @Test
    void postponedBillSetsThePostponeActionAndTheLongerProbation() {
        // The record already holds one paramentry row, and exactly one is expected afterwards, so
        // the assembly must not leave a second row beside it.
        DynamicObject record = seedOne("hpfs_chgrecord", "{'id': 900, 'paramentry': [{'chgmode': '0'}]}");
        DynamicObject bill = seedOne("hdm_regbasebill", "{'bb_em_tid': {'id': 5001}, 'regcomment': {'id': 1020},"
                + " 'regcategory': {'id': 1020}, 'probationex': 8, 'probationunitex': '1', 'postponedate': '2024-08-31'}");

        IRegEffectService.getInstance().assembleHpfsParam(bill, record);

        // 201250 is the id of the seeded hpfs_chgaction numbered postpone.
        assertEquals(201250L, record.getLong("chgaction.id"));
        DynamicObjectCollection params = record.getDynamicObjectCollection("paramentry");
        assertEquals(1, params.size());
        JSONObject trialPeriod = after(params.get(0));
        // probation 8 comes from the bill's probationex, replacing the seeded 6, and preenddate
        // comes from the bill's postponedate 2024-08-31.
        assertEquals(8, trialPeriod.getIntValue("probation"));
        assertEquals("2024-08-31 00:00:00", trialPeriod.getString("preenddate"));
    }
}
