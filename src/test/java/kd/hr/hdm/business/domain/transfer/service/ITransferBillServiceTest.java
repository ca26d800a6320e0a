/*
 * Tests three parts of ITransferBillService against an in-memory Store and HRMServiceHelper stubs.
 * setOrgLongNumberAndVid replaces a bill's org, position and job references with the versions
 * valid on its effective date. It fetches these through three remote services, which are stubbed
 * to answer differently for any other date, so the results show which date was passed. The second
 * test covers the charger lookup, approve-status assignment by originator and stage, and the
 * employee's own bills. The third covers which org setAMainOrg asks about for each kind of bill.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import example.DataLoader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.testsupport.Store;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;

class ITransferBillServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /**
     * Builds a detached row of the entity's type from single-quoted JSON without adding it to the
     * Store; it serves as a stub answer or as a bill that is never saved.
     */
    private static DynamicObject obj(String entity, String json) {
        return DataLoader.toRow(HRBaseServiceHelper.typeOf(entity), JSON.parseObject(json.replace('\'', '"')));
    }

    @Test
    void setOrgLongNumberAndVidStampsTheVersionsValidOnTheEffectiveDate() {
        // The base rows give boid values 9, 42 and 60 for the version queries. The version ids 19,
        // 777 and 660 exist only in the stubbed answers.
        Store.seed("{'haos_adminorghrf7': [{'id': 9, 'boid': 9}], 'hbpm_positionhrf7': [{'id': 500, 'boid': 42}],"
                + "'hbjm_jobhr': [{'id': 600, 'boid': 60}]}");
        List<DynamicObject> bills = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'b_effectivedate': '2024-07-01',"
                + " 'aorg': {'id': 9}, 'aposition': {'id': 500}, 'ajob': {'id': 600}}]}");
        // Each stub compares args[1] with this date by equals, so only the bill's own effective
        // date yields the expected version.
        Date effective = bills.get(0).getDate("b_effectivedate");
        // Each service answers with the version valid on the date it is asked for.
        HRMServiceHelper.register("haos/IHAOSBatchAdminOrgInfoQueryService/queryAdminOrgDetailInfoByBoidToMap",
                args -> Map.of(9L, obj("haos_adminorghrf7", effective.equals(args[1]) ? "{'id': 19}" : "{'id': 18}")));
        HRMServiceHelper.register("hbpm/IPositionService/queryPositionHis", args -> HrApiResponse.success(
                Map.of("hisdata", List.of(obj("hbpm_positionhrf7", effective.equals(args[1]) ? "{'id': 777, 'boid': 42}" : "{'id': 776, 'boid': 42}")))));
        HRMServiceHelper.register("hbjm/IHBJMJobService/queryJobHisInfoByBoIdToMap", args -> HrApiResponse.success(
                List.of(Map.of("boid", 60L, "id", effective.equals(args[1]) ? 660L : 659L))));

        // The result is read from the Store rather than from the list, so the test also shows that
        // the new references are saved.
        ITransferBillService.getInstance().setOrgLongNumberAndVid(bills);

        DynamicObject bill = Store.row("hdm_transferbasebill", 1001L);
        // Each reference now holds its effective-date version: org 9 became 19, position 500
        // became 777 and job 600 became 660.
        assertEquals(19L, bill.getLong("aorg"));
        assertEquals(777L, bill.getLong("aposition"));
        assertEquals(660L, bill.getLong("ajob"));
    }

    @Test
    void chargersApproveStatusesAndMyBills() {
        // The second charge entry has no empposrel, and getOrgChargers returns only 301, so that
        // entry adds nothing.
        HRMServiceHelper.register("hrpi/IHRPIEmpSupRelService/queryMainChargeInfoByOrg",
                args -> List.of(Map.of("empposrel", 301L, "adminorg", 9L), Map.of("adminorg", 9L)));
        Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 1001, 'bb_em_tid': {'id': 2001}, 'originator': '3'},"
                + "{'id': 1002, 'bb_em_tid': {'id': 2001}, 'originator': '1'},"
                + "{'id': 1003, 'bb_em_tid': {'id': 2002}, 'originator': '3'}]}");
        ITransferBillService service = ITransferBillService.getInstance();
        // Originator '1' at stage '0' gets only the out status, and at stage '2' only the in
        // status. Originator '2' at stage '0' gets only the in status; the other status stays null
        // in each case.
        DynamicObject outFirst = obj("hdm_transferbasebill", "{'originator': '1', 'transferstage': '0'}");
        DynamicObject outSecond = obj("hdm_transferbasebill", "{'originator': '1', 'transferstage': '2'}");
        DynamicObject inFirst = obj("hdm_transferbasebill", "{'originator': '2', 'transferstage': '0'}");

        List.of(outFirst, outSecond, inFirst).forEach(service::setTransferInAndOutApproveStatus);

        assertEquals(List.of(301L), service.getOrgChargers(List.of(9L)));
        String outSubmit = TransferOutStatusEnum.transferOutSubmit.getApproveStatus();
        String inSubmit = TransferInStatusEnum.transferInSubmit.getApproveStatus();
        assertEquals(Arrays.asList(outSubmit, null), Arrays.asList(outFirst.getString("transferoutstatus"), outFirst.getString("transferinstatus")));
        assertEquals(Arrays.asList(null, inSubmit), Arrays.asList(outSecond.getString("transferoutstatus"), outSecond.getString("transferinstatus")));
        assertEquals(Arrays.asList(null, inSubmit), Arrays.asList(inFirst.getString("transferoutstatus"), inFirst.getString("transferinstatus")));
        // Of employee 2001's bills only 1001, with originator '3', counts as the employee's own.
        // 1002 has another originator and 1003 another employee.
        assertEquals(List.of(1001L), Arrays.stream(service.getMyTransferBills(2001L)).map(b -> b.getLong("id")).toList());
    }

    @Test
    void setAMainOrgAsksForAnOutBillsDepartmentOrElseItsCompanyAndLeavesOtherBillsOrg() {
        // The stub answers each asked org id with an hrBuId of that id plus 1000, so the resulting
        // org shows which id was asked: 1010 means org 10.
        HRMServiceHelper.register("hrcs/IHRCSStrategyService/getHrBuByBusinessType", args -> ((Map<Long, ?>) args[0]).keySet()
                .stream().map(org -> Map.of("adminOrgId", org, "hrBuId", org + 1000L)).toList());
        List<DynamicObject> bills = List.of(
                obj("hdm_transferbasebill", "{'originator': '1', 'ba_po_adminorg': {'id': 10}, 'arealitycompany': {'id': 20}}"),
                obj("hdm_transferbasebill", "{'originator': '1', 'arealitycompany': {'id': 30}}"),
                obj("hdm_transferbasebill", "{'originator': '2', 'ba_po_adminorg': {'id': 40}, 'org': {'id': 50}}"));

        ITransferBillService.getInstance().setAMainOrg(bills);

        // Originator '1' with a department asks for ba_po_adminorg 10 ahead of company 20, and
        // without one falls back to arealitycompany 30. Originator '2' keeps its org 50.
        assertEquals(1010L, bills.get(0).getLong("org"));
        assertEquals(1030L, bills.get(1).getLong("org"));
        assertEquals(50L, bills.get(2).getLong("org"));
    }
}
