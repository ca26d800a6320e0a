/*
 * Runs the part-time batch import controller over four template rows. It checks that a complete
 * row gets every referenced id filled in from seeded rows and registered service answers, and that
 * two rows for the same employee are both marked as duplicates. It also checks that a row without
 * an org gets a required-field finding. setUp seeds action A01, employee E001 and org D01, then
 * registers an answer for each remote route the import calls. row() builds one row in the
 * template's JSON shape.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.testsupport.Store;

class PartTimeEntryImportControllerTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        // Employee 2001 has number E001 and labour relation status 1010. Org D01 has boid 9 and
        // belongcompany 50.
        Store.seed("{'hpfs_chgaction': [{'id': 201, 'number': 'A01'}],"
                + "'hrpi_employee': [{'id': 2001, 'number': 'E001', 'empnumber': 'E001', 'empentrel': {'id': 1, 'labrelstatusprd': {'id': 1010}}}],"
                + "'haos_adminorghrf7': [{'id': 9, 'boid': 9, 'number': 'D01', 'isvirtualorg': false, 'firstbsed': '2020-01-01', 'belongcompany': 50}]}");
        // The org, position and person applications answer in the shapes the part-time code reads.
        HRMServiceHelper.register("haos/IHAOSBatchAdminOrgInfoQueryService/queryAdminOrgDetailInfoByNumberToMap",
                args -> Map.of("D01", Map.of("id", 9L, "enable", "1", "name", "Dept 1")));
        // Answers from the seeded haos_adminorghrf7 rows, filtered by the boid collection in the
        // first argument and keyed by boid, so org 9 comes back as its stored row.
        HRMServiceHelper.register("haos/IHAOSBatchAdminOrgInfoQueryService/queryAdminOrgDetailInfoByBoidToMap",
                args -> HRBaseServiceHelper.find("haos_adminorghrf7", new QFilter("boid", "in", args[0])).stream()
                        .collect(Collectors.toMap(row -> row.getLong("boid"), row -> row)));
        // Position P01 with boid 501 is what ba_po_position resolves to.
        HRMServiceHelper.register("hbpm/IPositionService/queryPositionHisByNumber", args -> Map.of("data", List.of(Map.of(
                "number", "P01", "enable", "1", "boid", 501L, "name", "Position 1", "firstbsed", new Date(0)))));
        // Position history links boid 501 to admin org 9 and job 301.
        HRMServiceHelper.register("hbpm/IPositionService/queryPositionHis", args -> Map.of("data",
                Map.of("hisdata", List.of(Map.of("boid", 501L, "adminorg", 9L, "job", 301L)))));
        // Data permission rule is null, and the authorized-org answer is built from true and an
        // empty list.
        HRMServiceHelper.register("hrcs/IHRCSDataPermissionService/getDataRuleForBdProp", args -> null);
        HRMServiceHelper.register("hrcs/IHRCSBizDataPermissionService/getAuthorizedAdminOrgsF7",
                args -> new AuthorizedOrgResult(true, List.of()));
        // The card supplies partperson 7001, person 6001, primaryemployee 2001 and bb_po_adminorg
        // 8 as asserted below. Its company_id 50 equals the org's belongcompany, so acompany 50
        // does not show which of the two was used. bb_po_position_id 500 is never checked.
        Map<String, Object> card = Map.of("id", 7001L, "number", "E001", "name", "Ann", "startdate", new Date(0),
                "employee_id", 2001L, "person_id", 6001L, "company_id", 50L, "bb_po_adminorg_id", 8L, "bb_po_position_id", 500L);
        HRMServiceHelper.register("hrpi/IHRPIAssignmentService/getCardFields", args -> List.of(card));
        HRMServiceHelper.register("hrpi/IHRPIPersonSyncService/listFieldsFilterInfo", args -> new DynamicObject[0]);
        // Cross validation reports success with empty data, so it adds no findings of its own.
        HRMServiceHelper.register("hpfs/ChgCrossValidateService/crossValidateBatch", args -> Map.of("success", true, "data", Map.of()));
    }

    /**
     * The number fills both the file number and the employee number. orgPart is inserted verbatim,
     * so it must end with a comma, or be empty to leave the org out. Single quotes become double
     * quotes before parsing, so no value may contain an apostrophe.
     */
    private static JSONObject row(String number, String orgPart) {
        return JSON.parseObject(("{'ermanfilenumber': '" + number + "', 'bb_em_tidnumber': '" + number + "',"
                + " 'affaction': {'number': 'A01'}, 'chgreason': {'number': 'R01'}," + orgPart
                + " 'ba_po_position': {'number': 'P01'}, 'b_effectivedate': '2024-05-01'}").replace('\'', '"'));
    }

    @Test
    void importEntryFillsIdsOfACompleteRowAndFlagsDuplicatesAndAMissingOrg() {
        String org = "'ba_po_adminorg': {'number': 'D01'},";
        // Four rows: E001 complete, E002 twice and E003 without an org. Results are read by index
        // in this input order.
        List<EntryImportWrapper> result = PartTimeEntryImportController.getInstance().importEntry(List.of(
                row("E001", org), row("E002", org), row("E002", org), row("E003", "")));

        JSONObject complete = result.get(0).getJsonObject();
        Map<String, Long> ids = new HashMap<>();
        // Each field is read as a nested object holding an "id".
        for (String field : List.of("affaction", "ba_po_adminorg", "ba_po_position", "acompany", "primaryemployee", "person",
                "partperson", "bb_po_adminorg")) {
            ids.put(field, complete.getJSONObject(field).getLong("id"));
        }
        assertEquals(Map.of("affaction", 201L, "ba_po_adminorg", 9L, "ba_po_position", 501L, "acompany", 50L,
                "primaryemployee", 2001L, "person", 6001L, "partperson", 7001L, "bb_po_adminorg", 8L), ids);
        // The licence check stays in force: the only finding on the complete row is its refusal.
        assertEquals(Map.of("validateLicence", "2001（2001）许可校验异常，无法发起兼职，请联系系统管理员确认许可信息。"),
                result.get(0).getValidateContext().getValidateResult());

        // Both E002 rows get the same message under "repeat", so the first occurrence is flagged
        // as well as the second. Because that is each row's only finding, no other check's result
        // shows on them.
        String repeat = "该员工（工号：E002）在当前模板中存在重复的兼职任职数据，请检查。";
        assertEquals(Map.of("repeat", repeat), result.get(1).getValidateContext().getValidateResult());
        assertEquals(Map.of("repeat", repeat), result.get(2).getValidateContext().getValidateResult());
        // The row without an org has only the required-field finding, keyed by the missing field
        // ba_po_adminorg.
        assertEquals(Map.of("ba_po_adminorg", "请填写“兼职部门”。"), result.get(3).getValidateContext().getValidateResult());
    }
}
