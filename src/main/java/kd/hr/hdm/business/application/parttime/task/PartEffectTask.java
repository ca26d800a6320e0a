/*
 * Scheduled job that runs the "effect" operation on two kinds of part-time bills once their date
 * has come. The first pass loads apply bills with status "C", part-time status "0", an effective
 * date no later than now and a linked change record. It drops those that ParttimeServiceHelper
 * marks for discard, then invokes "effect" on each remaining bill alone. The second pass does the
 * same for end bills that are not ended, whose end date is no later than now and that have a
 * change record. Both passes are wrapped so that any exception surfaces as a KDException with
 * systemError.
 */
package kd.hr.hdm.business.application.parttime.task;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.application.parttime.service.helper.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;

public class PartEffectTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(PartEffectTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The apply pass runs first; if it throws, the exception leaves execute, so the end-bill
        // pass is not reached in that run.
        partEffectTask();
        partEndEffectTask();
    }

    /**
     * 兼职申请单到期生效
     **/
    private void partEffectTask() {
        LOGGER.info("partEffectTask start");
        try {
            // The helper is bound to the apply-bill entity, and loadDynamicObjectArray below
            // returns only bills that meet all four filters together.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_parttimeapplybill");
            // 单据状态为C
            QFilter billStatusFilter = new QFilter("billstatus", "=", "C");
            // 状态为未开始的兼职申请单
            QFilter partTimeStatusFilter = new QFilter("parttimestatus", "=", "0");
            // 兼职生效日期小于等于今天
            QFilter effectiveDateFilter = new QFilter("b_effectivedate", "<=", new Date());
            // 已关联变动记录
            QFilter affRecordFilter = new QFilter("affrecord", "!=", 0L);
            // 根据条件提取兼职申请单
            DynamicObject[] partBills = serviceHelper.loadDynamicObjectArray(new QFilter[]{billStatusFilter,partTimeStatusFilter,effectiveDateFilter,affRecordFilter});
            // Returning here means the discard helper is never called with an empty list.
            if (partBills.length == 0){
                LOGGER.warn("partBills is empty");
                return;
            }
            // The result lists the loaded bills to skip; the next step keeps only bills not
            // contained in it.
            List<DynamicObject> discardBills = ParttimeServiceHelper.getDiscardBills(Arrays.asList(partBills));
            // 排除需废弃的兼职申请单
            partBills = Arrays.stream(partBills).filter(t -> !discardBills.contains(t)).toArray(DynamicObject[]::new);
            // A second check is needed because discarding can empty the batch, e.g. 3 bills loaded
            // and all 3 discarded leaves 0, and the pass stops here.
            if (partBills.length == 0){
                LOGGER.warn("partBills is empty");
                return;
            }
            // 兼职申请单执行生效
            Arrays.stream(partBills).forEach(partBill -> {
                try {
                    // Each bill gets its own one-element array, so one bill's unsuccessful result
                    // is reported on its own.
                    OperationResult operationResult = OperationServiceUtil.localInvokeOperation(new DynamicObject[]{partBill}, "effect", false);
                    // An unsuccessful result is only logged, and the loop goes on to the next
                    // bill.
                    if (!operationResult.isSuccess()){
                        LOGGER.error("operationResult:{}",operationResult);
                    }
                } catch (Exception ex) {
                    LOGGER.error("partEffectTask ex",ex);
                    // An exception, unlike a failed result, is rethrown and ends the forEach, so
                    // later bills in this batch are left for a later run.
                    throw new KDException(ex, BosErrorCode.systemError);
                }
            });
            LOGGER.info("partEffectTask end");
        }catch (Exception e){
            LOGGER.error("partEffectTask error",e);
            // The rethrow leaves execute, so partEndEffectTask is skipped for this run.
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    /**
     * 兼职结束单到期生效
     **/
    private void partEndEffectTask() {
        LOGGER.info("partEndEffectTask start");
        try {
            // End bills have no status or discard filter: only isend, the end date and the
            // change-record link decide which are loaded.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_parttimeendbill");
            // 未结束
            QFilter notEndedFilter = new QFilter("isend", "=", Boolean.FALSE);
            // 兼职结束日期小于等于今天
            QFilter endDateFilter = new QFilter("bb_po_enddate", "<=", new Date());
            // 已关联变动记录
            QFilter affRecordFilter = new QFilter("affrecord", "!=", 0L);
            // 根据条件提取兼职结束单
            DynamicObject[] partEndBills = serviceHelper.loadDynamicObjectArray(new QFilter[]{notEndedFilter,endDateFilter,affRecordFilter});
            // This branch only logs; with an empty array the forEach below does nothing and the
            // pass goes on to its end log.
            if (partEndBills.length == 0){
                LOGGER.warn("partEndBills is empty");
            }
            // 兼职结束申请单执行生效
            Arrays.stream(partEndBills).forEach(partEndBill -> {
                try {
                    OperationResult operationResult = OperationServiceUtil.localInvokeOperation(new DynamicObject[]{partEndBill}, "effect", false);
                    if (!operationResult.isSuccess()){
                        LOGGER.error("operationResult:{}",operationResult);
                    }
                } catch (Exception ex) {
                    LOGGER.error("partEndEffectTask ex",ex);
                    // As in the apply pass, an exception stops the remaining end bills and is
                    // wrapped again by the outer catch.
                    throw new KDException(ex, BosErrorCode.systemError);
                }
            });
            LOGGER.info("partEndEffectTask end");
        }catch (Exception e){
            LOGGER.error("partEndEffectTask error",e);
            throw new KDException(e, BosErrorCode.systemError);
        }
    }
}
