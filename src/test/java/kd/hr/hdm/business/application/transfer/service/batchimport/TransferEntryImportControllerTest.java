/*
 * Runs TransferEntryImportController.importEntry over JSON import rows. The org, position, job,
 * assignment and cross-validation services are registered to answer from seeded Store rows. Each
 * row returns as an EntryImportWrapper whose JSON has ids resolved from the given numbers and
 * whose ValidateContext holds the findings. The tests cover a complete row, a row without an org,
 * an unknown org number, and a row naming a job instead of a position.
 */
package kd.hr.hdm.business.application.transfer.service.batchimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.testsupport.Store;

class TransferEntryImportControllerTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        // Employee E001 (id 2001) has primary assignment 3001 and open relation 4001 in org 8 on
        // position 500. Org D01 (id 9) belongs to company 50. Position P01 (id 501) sits in org 9
        // on job J01 (301).
        Store.seed("{'hrpi_empentrel': [{'id': 1, 'employee': {'id': 2001, 'empnumber': 'E001'}}],"
                + "'hrpi_assignment': [{'id': 3001, 'employee': {'id': 2001}, 'isprimary': true, 'isdeleted': false, 'assignmentstatus': '1'}],"
                + "'hrpi_empposorgrel': [{'id': 4001, 'employee': {'id': 2001}, 'adminorg': {'id': 8, 'boid': 8},"
                + " 'position': {'id': 500, 'boid': 500}, 'enddate': '2999-12-31'}],"
                + "'haos_adminorghrf7': [{'id': 9, 'boid': 9, 'number': 'D01', 'enable': '1',"
                + " 'belongcompany': {'id': 50, 'number': 'C01', 'name': 'Company 1'}}],"
                + "'hbpm_positionhrf7': [{'id': 501, 'boid': 501, 'number': 'P01', 'enable': '1', 'isstandardpos': false,"
                + " 'firstbsed': '2020-01-01', 'adminorg': {'id': 9, 'boid': 9}, 'job': {'id': 301, 'boid': 301, 'number': 'J01'}}]}");
        // The org and position applications answer from the rows above; the others as their hosts would.
        HRMServiceHelper.register("haos/IHAOSBatchAdminOrgInfoQueryService/queryAdminOrgDetailInfoByNumberToMap",
                args -> byKey("haos_adminorghrf7", "number", args[0], "number"));
        HRMServiceHelper.register("haos/IHAOSBatchAdminOrgInfoQueryService/queryAdminOrgDetailInfoByBoidToMap",
                args -> byKey("haos_adminorghrf7", "boid", args[0], "boid"));
        HRMServiceHelper.register("hbpm/IPositionService/queryPositionHisByNumber",
                args -> HrApiResponse.success(HRBaseServiceHelper.find("hbpm_positionhrf7", new QFilter("number", "in", args[0]))));
        HRMServiceHelper.register("hbpm/IPositionService/queryPositionHis", args -> HrApiResponse.success(
                Map.of("hisdata", HRBaseServiceHelper.find("hbpm_positionhrf7", new QFilter("boid", "in", args[0])))));
        // Card fields for assignment 3001 carry company 50 and relation 4001, the values later
        // expected in bcompany and bb_po_tid.
        HRMServiceHelper.register("hrpi/IAssignmentApplicationService/queryCardFields", args -> Map.of(3001L,
                Map.of("name", "Ann", "company_id", 50L, "company_number", "C01", "company_name", "Company 1", "empposorgrel_id", 4001L)));
        HRMServiceHelper.register("hpfs/IHPFSPersonChgService/crossValidateBatch", args -> Map.of("success", true, "data", Map.of()));
    }

    /**
     * Finds rows whose field is among values and keys them by key, so an unseeded number such as
     * D99 has no entry. toMap would throw on two rows sharing a key.
     */
    private static Map<Object, DynamicObject> byKey(String entity, String field, Object values, String key) {
        return HRBaseServiceHelper.find(entity, new QFilter(field, "in", values)).stream()
                .collect(Collectors.toMap(row -> row.get(key), row -> row));
    }

    private static JSONObject row(String orgPart) {
        return row(orgPart, "'aposition': {'number': 'P01'}");
    }

    /**
     * orgPart is spliced straight after the comma that follows chgreason, so a non-empty orgPart
     * must end with its own comma; row("") leaves out the org entirely.
     */
    private static JSONObject row(String orgPart, String targetPart) {
        return JSON.parseObject(("{'bb_em_tid': {'empnumber': 'E001'}, 'affaction': {'id': 201050L}, 'chgreason': {'id': 1L},"
                + orgPart + targetPart + ", 'transferdate': '2024-07-01'}").replace('\'', '"'));
    }

    @Test
    void importEntryFillsIdsOfACompleteRowAndFlagsMissingOrUnknownOrgs() {
        // Row 0 is complete and has a plan date, row 1 has no org, and row 2 names org D99, which
        // has no seeded row.
        List<EntryImportWrapper> result = TransferEntryImportController.getInstance().importEntry(List.of(
                row("'aorg': {'number': 'D01'}, 'plandate': '2024-08-01',"), row(""), row("'aorg': {'number': 'D99'},")));

        JSONObject complete = result.get(0).getJsonObject();
        assertEquals(2001L, complete.getJSONObject("bb_em_tid").getLongValue("id"));
        assertEquals(List.of("2024-07-01", "2024-08-01"), List.of(complete.getString("transferdate"), complete.getString("plandate")));
        Map<String, Long> ids = new HashMap<>();
        // Each a-prefixed field and its ba_po_ partner must hold the same id. Org 9 and position
        // 501 resolve from D01 and P01, job 301 comes through the position, and transfertype is
        // expected as 1010.
        for (String field : List.of("aorg", "ba_po_adminorg", "aposition", "ba_po_position", "ajob", "ba_po_job",
                "acompany", "bcompany", "bb_po_tid", "transfertype")) {
            ids.put(field, complete.getJSONObject(field).getLongValue("id"));
        }
        assertEquals(Map.of("aorg", 9L, "ba_po_adminorg", 9L, "aposition", 501L, "ba_po_position", 501L, "ajob", 301L,
                "ba_po_job", 301L, "acompany", 50L, "bcompany", 50L, "bb_po_tid", 4001L, "transfertype", 1010L), ids);
        // The licence check stays in force: the only finding on the complete row is its refusal.
        assertEquals(Map.of("validateLicence", "2001（2001）许可校验异常，无法发起调动，请联系系统管理员确认许可信息。"),
                result.get(0).getValidateContext().getValidateResult());

        assertEquals(Map.of("aorg", "请填写“调入部门”。"), result.get(1).getValidateContext().getValidateResult());
        // For the unknown org only the orgNumber2Id message is checked, so other findings on that
        // row are allowed.
        assertEquals("没有匹配到编码为“D99”对应的调入部门ID，请检查。",
                result.get(2).getValidateContext().getValidateResult().get("orgNumber2Id"));
    }

    @Test
    void aJobOnlyRowIsNotTakenForPositionZero() {
        // Another assignment of the employee in org 9 without a position, on another job (302).
        Store.seed("{'hrpi_empposorgrel': [{'id': 4002, 'employee': {'id': 2001}, 'adminorg': {'id': 9, 'boid': 9},"
                + " 'job': {'id': 302, 'boid': 302}, 'enddate': '2999-12-31'}],"
                + "'hbjm_jobhr': [{'id': 301, 'boid': 301, 'number': 'J01', 'enable': '1', 'firstbsed': '2020-01-01'}]}");
        // Wraps the hbjm_jobhr rows matching the requested numbers in a DynamicObjectCollection,
        // so J01 resolves to job 301.
        HRMServiceHelper.register("hbjm/IHBJMJobService/queryJobHisInfoByNumberToMap", args -> {
            DynamicObjectCollection jobs = new DynamicObjectCollection();
            jobs.addAll(HRBaseServiceHelper.find("hbjm_jobhr", new QFilter("number", "in", args[0])));
            return HrApiResponse.success(jobs);
        });
        // The job has no grade or level ranges, history features or class names.
        for (String method : List.of("queryJobGradeRangeByJobBoIds", "queryJobLevelRangeByJobBoIds", "queryJobHisInfoByBoIdToMap")) {
            HRMServiceHelper.register("hbjm/IHBJMJobService/" + method, args -> HrApiResponse.success(List.of()));
        }
        HRMServiceHelper.register("hbjm/IHBJMJobService/queryJobClassLongNameByJobAndBsedToMap", args -> Map.of());

        // The target part replaces the default position with job J01, so the row has org D01 and
        // no position.
        EntryImportWrapper result = TransferEntryImportController.getInstance()
                .importEntry(List.of(row("'aorg': {'number': 'D01'},", "'ajob': {'number': 'J01'}"))).get(0);

        // ba_po_job is filled from the job number, although the row gave ajob and no position.
        assertEquals(301L, result.getJsonObject().getJSONObject("ba_po_job").getLongValue("id"));
        // Only the licence refusal (recorded without the error flag); the duplicate checks, which
        // raise the flag, found nothing: the row has no position, and no assignment holds job 301.
        assertEquals(Set.of("validateLicence"), result.getValidateContext().getValidateResult().keySet());
        assertEquals("1", result.getValidateContext().getFlag());
    }
}
