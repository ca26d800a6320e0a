/*
 * Checks two ways a row error reaches an ImportLog: through the probation key-event validator's
 * date check against a trial period, and directly through RegServiceHelper.writeErrorInfo. Both
 * tests read the log through messages, which compares whole maps, so any extra or missing row
 * error fails.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.reg.service.helper.RegServiceHelper;
import kd.hr.hdm.business.testsupport.Store;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

class ProbationKeyEventImportValidateHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * Builds a sheet1 row for employee E001 on assignment A1, with trial start 2024-01-01 and the
     * given event date. The index is used as both start and end row. Single quotes are swapped for
     * double quotes before parsing.
     */
    private static ImportBillData row(int index, String occurDate) {
        JSONObject data = JSON.parseObject(("{'hdm_regevent': {'trialstartdate': '2024-01-01', 'assignment': {'number': 'A1'},"
                + " 'occurdate': '" + occurDate + "'}}").replace('\'', '"'));
        return new ImportBillData("sheet1", index, index, data, JSON.parseObject("{\"employee\": {\"empnumber\": \"E001\"}}"));
    }

    /**
     * Maps each row error's start index to its message; Collectors.toMap throws on a duplicate
     * start index.
     */
    private static Map<Integer, String> messages(ImportLog log, String sheet) {
        return log.getRowErrors().get(sheet).values().stream()
                .collect(Collectors.toMap(ImportLog.RowLog::getStartIndex, ImportLog.RowLog::getMsg));
    }

    @Test
    void anEventBeforeTheTrialStartGetsARowError() {
        DynamicObject trialPeriod = Store.seed("{'hrpi_trialperiod': [{'id': 701, 'trialstartdate': '2024-01-01',"
                + " 'assignment': {'id': 301, 'number': 'A1'}}]}").get(0);
        ImportLog log = new ImportLog();

        // Row 3 (2023-12-31) is one day before the seeded trial start and row 4 equals it, so only
        // index 3 may carry the error; the equal date shows the bound is inclusive.
        new ProbationKeyEventImportValidateHelper(Map.of("E001", List.of(trialPeriod)))
                .validate(List.of(row(3, "2023-12-31"), row(4, "2024-01-01")), log);

        assertEquals(Map.of(3, "事件日期应晚于或等于入职日期，请重新选择。"), messages(log, "sheet1"));
    }

    @Test
    void anImportErrorCoversTheBillsRowRange() {
        ImportLog log = new ImportLog();

        // The bill spans rows 5 to 7, but the error is keyed by its start index 5 alone.
        RegServiceHelper.writeErrorInfo(new EntryImptBillData("bills", 5, 7, new JSONObject()), log, "bad row");

        assertEquals(Map.of(5, "bad row"), messages(log, "bills"));
    }
}
