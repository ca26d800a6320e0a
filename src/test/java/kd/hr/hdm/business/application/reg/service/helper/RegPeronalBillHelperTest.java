/*
 * Checks two helpers of the personal regularisation bill: a query over apply-source rows, and the
 * loading of person-card values onto form controls. The second test uses a ViewCalls double. Its
 * control map supplies the Image and Label instances the helper writes to, and its call list
 * records each setVisible call in order.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.url.UrlService;
import kd.hr.hdm.business.testsupport.Store;
import kd.hr.hdm.business.testsupport.ViewCalls;

class RegPeronalBillHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void applyInfoOfTheStatusComesNewestFirst() {
        Store.seed("{'hdm_regapplysource': ["
                + "{'id': 1, 'bb_em_tid': {'id': 5001}, 'billstatus': 'C', 'createtime': '2024-01-01'},"
                + "{'id': 2, 'bb_em_tid': {'id': 5001}, 'billstatus': 'C', 'createtime': '2024-03-01'},"
                + "{'id': 3, 'bb_em_tid': {'id': 5001}, 'billstatus': 'A', 'createtime': '2024-04-01'},"
                + "{'id': 4, 'bb_em_tid': {'id': 5002}, 'billstatus': 'C', 'createtime': '2024-05-01'}]}");

        // The filter is on employee and billstatus with the '=' operator: row 3 fails the status
        // and row 4 fails the employee.
        DynamicObject[] applies = RegPeronalBillHelper.getInstance().queryRegApplyInfo(5001L, "=", "C");

        // Rows 2 and 1 come back by createtime descending: 2024-03-01 before 2024-01-01.
        assertEquals(List.of(2L, 1L), Arrays.stream(applies).map(a -> a.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void personCardValuesGoOnTheControls() {
        ViewCalls calls = new ViewCalls();
        calls.controls.put("headsculpture", new Image("headsculpture"));
        for (String key : List.of("name", "label_gender", "number", "label_dependencytype", "laborreltype", "laborrelstatus",
                "label_company", "position", "job", "adminorg")) {
            calls.controls.put(key, new Label(key));
        }
        // Card keys differ from control keys: empnumber fills number and company fills
        // label_company. Gender, dependency type and job are missing from the card.
        Map<String, Object> card = new HashMap<>(Map.of("headsculpture", "img/li.png", "name", "Li", "empnumber", "E1",
                "position", "Dev", "adminorg", "R&D", "laborreltype", "Full", "company", "ACME"));

        RegPeronalBillHelper.getInstance().loadCommonPersonInfo(card, calls.view);

        // The relative picture path is prefixed with the domain context URL and a slash.
        assertEquals(UrlService.getDomainContextUrl() + "/img/li.png", ((Image) calls.controls.get("headsculpture")).getUrl());
        assertEquals(List.of("Li", "E1", "Dev", "R&D", "Full", "ACME"), List.of("name", "number", "position", "adminorg", "laborreltype",
                "label_company").stream().map(key -> ((Label) calls.controls.get(key)).getText()).collect(Collectors.toList()));
        // gender, dependency type and job are empty: their parts are hidden, the position's shown.
        List<String> visibility = calls.calls.stream().filter(c -> "setVisible".equals(c[0]))
                .map(c -> String.join(",", (String[]) c[2]) + "=" + c[1]).collect(Collectors.toList());
        // Each recorded setVisible call holds the flag at index 1 and the keys at index 2; the
        // list order is the order in which the helper makes the calls.
        assertEquals(List.of("flexgender=false", "label_dependencytype=false", "flexposition=true", "flexjob=false"), visibility);
    }
}
