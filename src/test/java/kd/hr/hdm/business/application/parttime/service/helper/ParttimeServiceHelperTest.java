/*
 * Checks two part-time bill helpers against the in-memory Store, which setUp clears before each
 * test so seeded rows never carry over between cases. The first test builds an end bill from a
 * seeded relation and change action, then checks its id, number prefix, effective date, status and
 * relation reference. The second turns one failed row into export rows and reads the file behind
 * the returned Excel path as UTF-8 lines: first the heads, then the data.
 */
package kd.hr.hdm.business.application.parttime.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;

class ParttimeServiceHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void endBillStartsTheDayAfterTheEndDateWithACodeRuleNumber() throws Exception {
        Store.seed("{'hrpi_empposorgrel': [{'id': 5, 'adminorg': {'id': 30}}], 'hpfs_chgaction': [{'id': 9}]}");
        DynamicObject rel = Store.row("hrpi_empposorgrel", 5);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

        // An end date of 2024-06-30 must give an effective date one day later, 2024-07-01, so the
        // step also has to cross the month boundary.
        DynamicObject bill = ParttimeServiceHelper.genPartTimeEndBill(rel, Store.row("hpfs_chgaction", 9), day.parse("2024-06-30"));

        assertNotEquals(0L, bill.getLong("id"));
        assertTrue(bill.getString("billno").startsWith("HDM_PARTTIMEENDBILL-"));
        assertEquals("2024-07-01", day.format(bill.getDate("b_effectivedate")));
        assertEquals("A", bill.getString("billstatus"));
        // assertSame rather than assertEquals, because the bill must hold the very relation object
        // that was passed in.
        assertSame(rel, bill.getDynamicObject("bb_po_tid"));
    }

    @Test
    void excelUrlPointsToAFileHoldingTheRows() throws Exception {
        // The message map and the info map share key 1, and that is how the single row gets both
        // the person fields and the message 'bad'.
        List<Map<String, Object>> rows = ParttimeServiceHelper.buildExceportInfo(Map.of(1L, "bad"),
                Map.of(1L, Map.of("name", "Z", "number", "E1", "company", "C", "adminorg", "D", "position", "P", "job", "J")));

        String url = ParttimeServiceHelper.getExcelUrl("result ", rows,
                ParttimeServiceHelper.getExcelExportHeads(ParttimeServiceHelper.getExcelHeads()));

        List<String> lines = Files.readAllLines(Path.of(url), StandardCharsets.UTF_8);
        assertEquals("姓名,工号,兼职公司,兼职部门,兼职岗位,兼职职位,校验结果,校验说明", lines.get(0));
        assertEquals("Z,E1,C,D,P,J,失败,bad", lines.get(1));
    }
}
