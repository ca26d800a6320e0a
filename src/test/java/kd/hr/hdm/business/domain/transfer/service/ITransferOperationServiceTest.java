/*
 * Checks ITransferOperationService: effect and submit run the named operation on the given ids,
 * and handleTermination ends a bill. setUp registers a staffAbortOccupy handler that appends each
 * released staffing line to the instance field released. JUnit creates a new test instance per
 * test, so that list starts empty each time. The termination test covers the end state of an open
 * bill, its export label, workflow instance, change record and staffing release, and checks that
 * an effective bill keeps its status.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.testsupport.Store;

class ITransferOperationServiceTest {

    /**
     * Collects the staffing lines whose occupation handleTermination releases, one entry per
     * released bill line.
     */
    private final List<StaffUseInParam> released = new ArrayList<>();

    @BeforeEach
    void setUp() {
        Store.reset();
        // Registered before each test because handleTermination releases the bill's staffing
        // occupation through this service.
        HRMServiceHelper.register("haos/IHAOSStaffUseService/staffAbortOccupy", args -> {
            released.addAll(((StaffUseParam) args[0]).getStaffUseInParamList());
            return HrApiResponse.success(null);
        });
    }

    @Test
    void effectAndSubmitRunThoseOperationsOnTheIds() {
        ITransferOperationService service = ITransferOperationService.getInstance();

        // effect returns a result object, checked for success; submit also takes the entity name
        // explicitly.
        assertTrue(service.effect(List.of(1001L, 1002L)).isSuccess());
        service.submit(List.of(1003L), "hdm_transferbasebill");

        // Each recorded operation begins with its name, entity and id list; only that prefix is
        // checked because the rest of the record is not fixed here.
        assertTrue(Store.operations("effect").get(0).startsWith("operation effect on hdm_transferbasebill [1001, 1002] "));
        assertTrue(Store.operations("submit").get(0).startsWith("operation submit on hdm_transferbasebill [1003] "));
    }

    @Test
    void handleTerminationEndsAnOpenBillWithTheModelsReasonAndLeavesAnEffectiveOne() {
        // Bill 1001 is open (billstatus B, transferstatus 1) with a running process instance whose
        // businesskey is its id. Bill 1002 has billstatus C and transferstatus 2. Fields 11 and 12
        // are their change record ids.
        Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 1001, 'bb_em_tid': {'id': 2001}, 'transferstatus': '1', 'billstatus': 'B', 'affrecord': 11,"
                + " 'org': {'id': 1, 'name': '总部'}, 'bmainorg': {'id': 1, 'name': '总部'}},"
                + "{'id': 1002, 'bb_em_tid': {'id': 2002}, 'transferstatus': '2', 'billstatus': 'C', 'affrecord': 12}],"
                + "'wf_processinstance': [{'id': 7001, 'businesskey': '1001', 'state': 'running'}]}");
        Map<String, Object> values = Map.of("terminationreason", 1080L, "terminationdesc", "调岗取消");
        // handleTermination reads the reason and description through getValue, so the proxy
        // answers getValue from the values map and returns null for every other method.
        IDataModel model = (IDataModel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IDataModel.class},
                (proxy, method, args) -> "getValue".equals(method.getName()) ? values.get(args[0]) : null);
        ITransferOperationService service = ITransferOperationService.getInstance();

        Tuple<Boolean, String> ended = service.handleTermination(1001L, model);
        Tuple<Boolean, String> effective = service.handleTermination(1002L, model);

        // Both calls report success: leaving an effective bill alone is not treated as an error.
        assertTrue(ended.item1 && effective.item1);
        DynamicObject bill = Store.row("hdm_transferbasebill", 1001L);
        assertEquals("F", bill.getString("billstatus"));
        assertEquals("3", bill.getString("transferstatus"));
        assertEquals(1080L, bill.getLong("terminationreason"));
        assertEquals("调岗取消", bill.getString("terminationdesc"));
        // The export label for billstatus F is checked for both the in and out menus of the
        // confirm page.
        for (String menu : List.of("in", "out")) {
            assertEquals("已废弃", ITransferBillListService.getInstance().initCommitConfirmExportData(
                    List.of(new DataDiv(bill, new ValidateContext())), menu, "confirmpage").get(0).get("billstatus"));
        }
        assertEquals("abandoned", Store.row("wf_processinstance", 7001L).getString("state"));
        assertEquals(1, Store.operations("discard").size());
        // Only change record 11 of the ended bill is discarded; record 12 of the effective bill is
        // not touched.
        assertTrue(Store.operations("discard").get(0).startsWith("operation discard on hpfs_chgrecord [11] "));
        // Staffing occupation is released for bill 1001 alone.
        assertEquals(List.of(1001L), released.stream().map(StaffUseInParam::getBizBillId).toList());
        assertEquals("C", Store.row("hdm_transferbasebill", 1002L).getString("billstatus"));
    }
}
