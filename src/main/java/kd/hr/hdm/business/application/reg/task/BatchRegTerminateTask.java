/*
 * Finds batch registration bills that are still open or approved and marks as abandoned those
 * whose child registration bills have all ended, with at least one of them terminated. It loads
 * the candidate batch bills, then every registration bill whose mid points at one of them. It then
 * sorts each batch id through two maps: batch ids that still have an unfinished child, and, among
 * the rest, batch ids with a terminated child. For each matching batch bill the workflow is
 * terminated unless the bill is already approved, then its status and termination fields are set,
 * and all changed bills are saved in one update call.
 */
package kd.hr.hdm.business.application.reg.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hdm.business.domain.reg.service.bill.IBatchRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * 批量登记单状态为暂存、已提交、审批中、重提交、审核通过，且其下登记单均为“任务终止”或“已登记”、至少有一张为“任务终止”时，
 * 把批量登记单改为“已放弃”
 */
public class BatchRegTerminateTask extends AbstractTask {
    private static final String BATCH_REG_SELECT_PROPERTIES = "billstatus,termuser,termdate,termreason";
    private static final String REG_SELECT_PROPERTIES = "mid,billstatus,regstatus";
    /**
     * Only batch bills in these five statuses are candidates; bills already abandoned or in any
     * other status are never read.
     */
    private static final String[] billStatusArr = new String[]{
            RegBillStatusEnum.TEMPSTORAGE.getCode(),
            RegBillStatusEnum.ALREADYSUBMIT.getCode(),
            RegBillStatusEnum.APPROVING.getCode(),
            RegBillStatusEnum.WAITRESUBMIT.getCode(),
            RegBillStatusEnum.APPROVEPASSED.getCode()};


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //1.查询批量登记单-单据状态为“已提交、审批中、重提交、审核通过、暂存”
        QFilter billStatusFilter = new QFilter("billstatus", "in", billStatusArr);
        DynamicObject[] batchRegs = IBatchRegBillService.getInstance().query(BATCH_REG_SELECT_PROPERTIES, new QFilter[]{billStatusFilter});
        // With no candidates there is nothing to query or save, so the task ends before the child
        // query.
        if (batchRegs == null || batchRegs.length < 1) {
            return;
        }

        //2.查询批量登记单对应的登记单
        List<Long> idList = Arrays.stream(batchRegs).map(batchReg -> batchReg.getLong("id")).collect(Collectors.toList());
        // mid on a registration bill holds the id of its batch bill, so one query fetches every
        // child of every candidate.
        QFilter midFilter = new QFilter("mid", "in", idList);
        DynamicObject[] regBills = IRegBillService.getInstance().query(REG_SELECT_PROPERTIES, new QFilter[]{midFilter});

        //3.登记单均为任务终止或已登记，且至少有一张为任务终止的，批量登记单需更新为已放弃
        Map<Long, Boolean> notUpdateMap = Arrays.stream(regBills)
                .filter(regBill -> !RegBusinessStatusEnum.TERMINATE_REG.getCode().equals(regBill.getString("regstatus"))
                        && !RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regBill.getString("regstatus")))
                .collect(Collectors.toMap(regBill -> regBill.getLong("mid"), regBill -> true, (o, n) -> n));

        // Worked cases: batch 10 with children terminated and registered lands here; batch 11 with
        // only registered children has no terminated child and stays out; batch 12 with terminated
        // and pending is blocked by notUpdateMap. A batch with no children is in neither map and
        // is left unchanged.
        Map<Long, Boolean> updateMap = Arrays.stream(regBills).filter(regBill -> notUpdateMap.get(regBill.getLong("mid")) == null)
                .filter(regBill -> RegBusinessStatusEnum.TERMINATE_REG.getCode().equals(regBill.getString("regstatus")))
                .collect(Collectors.toMap(regBill -> regBill.getLong("mid"), regBill -> true, (o, n) -> n));

        List<DynamicObject> updateBatchRegList = new ArrayList<>();
        for (DynamicObject batchReg : batchRegs) {
            long id = batchReg.getLong("id");
            if (updateMap.get(id) != null) {
                String billStatus = batchReg.getString("billstatus");
                //审核通过的单据无需终止工作流
                if (!RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)) {
                    //终止工作流
                    IRegBillService.getInstance().terminateWorkFlow(batchReg);
                }

                // The termination user, date and reason are filled in together with the status, so
                // the abandoned bill records why it was closed.
                batchReg.set("billstatus", RegBillStatusEnum.ABANDONED.getCode());
                batchReg.set("termuser", 1L);
                batchReg.set("termdate", new Date());
                batchReg.set("termreason", ResManager.loadKDString("由于单据中待转正人员已离职，该单据已自动终止流程。", "BatchRegTerminateTask_0", "hr-hdm-business", new Object[0]));
                updateBatchRegList.add(batchReg);
            }
        }

        // The update runs once for all changed bills and is skipped when no batch qualified.
        if (updateBatchRegList.size() > 0) {
            IBatchRegBillService.getInstance().update(updateBatchRegList.toArray(new DynamicObject[0]));
        }
    }

}
