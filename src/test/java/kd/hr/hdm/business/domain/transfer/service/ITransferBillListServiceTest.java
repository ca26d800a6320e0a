/*
 * Tests the commit-confirm export of ITransferBillListService: the header it builds and the rows
 * it makes from bills paired with their validation results. Each DataDiv carries one bill and one
 * ValidateContext. A context holding a result marks that bill as not confirmable and supplies its
 * reason cell.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.testsupport.Store;

class ITransferBillListServiceTest {

    private final ITransferBillListService service = ITransferBillListService.getInstance();

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void commitConfirmExportHasSevenColumnsAndARowPerBillWithItsMessage() {
        // With direction 'in' and page confirmpage the header has seven keys in a fixed order. The
        // names of the last three are checked as well.
        List<HRExportHeadObject> head = service.initCommitConfirmExcelHead("确认", "in", "confirmpage");

        assertEquals(List.of("name", "bb_em_tid.empnumber", "org", "transferstatus", "billstatus", "islegal", "reason"),
                head.stream().map(HRExportHeadObject::getKey).collect(Collectors.toList()));
        assertEquals(List.of("调入单据状态", "是否可确认", "不可确认原因"),
                head.subList(4, 7).stream().map(HRExportHeadObject::getName).collect(Collectors.toList()));

        List<DynamicObject> bills = Store.seed("{'hdm_transferbasebill': ["
                + "{'id': 1001, 'bb_em_tid': {'id': 2001, 'name': '张三', 'empnumber': 'E001'}, 'org': {'id': 1, 'name': '总部'},"
                + " 'transferstatus': '1', 'transferinstatus': 'B'},"
                + "{'id': 1002, 'bb_em_tid': {'id': 2002, 'name': '李四', 'empnumber': 'E002'}, 'org': {'id': 1, 'name': '总部'},"
                + " 'transferstatus': '0', 'transferinstatus': 'A'}]}");
        // Recording a result under billstatus makes the first bill refused, and the recorded
        // message becomes its reason cell.
        ValidateContext refused = new ValidateContext();
        refused.setResult("billstatus", "单据已提交。");

        List<Map<String, Object>> rows = service.initCommitConfirmExportData(
                List.of(new DataDiv(bills.get(0), refused), new DataDiv(bills.get(1), new ValidateContext())), "in", "confirmpage");

        // Status codes come out as display labels rather than codes, islegal is '否' for the
        // refused bill, and the bill id is included as well.
        assertEquals(Map.of("id", 1001L, "name", "张三", "bb_em_tid.empnumber", "E001", "org", "总部", "transferstatus", "调动中",
                "billstatus", "调入已提交", "islegal", "否", "reason", "单据已提交。"), rows.get(0));
        // The second bill has an empty context, so it is confirmable. Its transferinstatus 'A'
        // shows as a label, and no reason key is added at all.
        assertEquals("是", rows.get(1).get("islegal"));
        assertEquals("待调入部门提交。", rows.get(1).get("billstatus"));
        assertFalse(rows.get(1).containsKey("reason"));
    }
}
