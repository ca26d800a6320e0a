/*
 * Checks how TransferStaffService builds staffing requests from a transfer bill. setUp registers a
 * dimension query that maps dimension laborreltype to bill field ba_e_laborreltype. It also seeds
 * a bill with relation 77, target org (id 19, boid 9), target position (id 500, boid 42) and
 * labour relation types 7 before and 3 after. One test checks the getStaffUseInfoDetail request
 * and its D-keyed answer. The other checks that a refused pre-occupy raises KDBizException with
 * the service's message.
 */
package kd.hr.hdm.business.infrastructure.client.haos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hdm.business.testsupport.Store;

class TransferStaffServiceTest {

    /**
     * Replaced in setUp before each test with a freshly seeded bill.
     */
    private DynamicObject bill;

    @BeforeEach
    void setUp() {
        Store.reset();
        HRMServiceHelper.register("haos/IHAOSStaffService/queryStaffDynamicdimension", args -> StaffResponse.success(
                List.of(Map.of("staffdimension", "laborreltype", "mapfield", "ba_e_laborreltype"))));
        bill = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'bb_em_tid': {'id': 2001}, 'bb_po_tid': {'id': 77},"
                + " 'ba_po_adminorg': {'id': 19, 'boid': 9}, 'ba_po_position': {'id': 500, 'boid': 42},"
                + " 'ba_e_laborreltype': {'id': 3}, 'bb_e_laborreltype': {'id': 7}, 'b_effectivedate': '2024-07-01'}]}").get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    void getStaffUseInfoDetailAsksForTheBillsTargetAndReturnsTheAnswerByItsKey() {
        List<StaffQueryInParam> asked = new ArrayList<>();
        // Each parameter is recorded and answered as allowed, keyed by D followed by its relation
        // id.
        HRMServiceHelper.register("haos/IHAOSStaffService/getStaffUseInfoDetail", args -> {
            StaffQueryOutParamMap answers = new StaffQueryOutParamMap();
            for (StaffQueryInParam param : (List<StaffQueryInParam>) args[0]) {
                asked.add(param);
                StaffQueryOutParam answer = new StaffQueryOutParam();
                answer.setAllow(true);
                answers.put("D" + param.getEmpposorgrelId(), answer);
            }
            return StaffResponse.success(answers);
        });

        // The UPDATE mode is what makes each request parameter an update.
        StaffResponse<StaffQueryOutParamMap> response = TransferStaffService.getInstance().getStaffUseInfoDetail("UPDATE", List.of(bill));

        assertTrue(response.getData().get("D77").isAllow());
        StaffQueryInParam param = asked.get(0);
        // The request uses the boids 42 and 9 of position and org, not their ids 500 and 19.
        assertEquals(List.of(42L, 9L), List.of(param.getPositionId(), param.getOrgTeamId()));
        assertTrue(param.isUpdate());
        // The dimension value is read from ba_e_laborreltype, giving laborreltype → 3.
        assertEquals(Map.of("laborreltype", 3L), param.getOther());
    }

    @Test
    void aRefusedPreOccupyRaisesTheServicesMessage() {
        List<StaffUseInParam> sent = new ArrayList<>();
        // Every line sent is recorded before the service answers with a failure message.
        HRMServiceHelper.register("haos/IHAOSStaffUseService/staffPreOccupy", args -> {
            sent.addAll(((StaffUseParam) args[0]).getStaffUseInParamList());
            return HrApiResponse.fail("岗位编制已满");
        });

        KDBizException refused = assertThrows(KDBizException.class,
                () -> TransferStaffService.getInstance().staffPreOccupy(List.of(bill), true));

        assertEquals("岗位编制已满", refused.getMessage());
        // Releasing sends only the transfer-out line, with the bill's labour relation type before the transfer.
        assertEquals(1, sent.size());
        assertEquals("1070_S", sent.get(0).getChangeEventNumber());
        // 7 is the id in bb_e_laborreltype, whereas the request in the first test took 3 from
        // ba_e_laborreltype.
        assertEquals(7L, sent.get(0).getLaborRelTypeId());
    }
}
