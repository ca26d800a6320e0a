/*
 * Ends in-progress transfer bills, either for an employee who has quit or for a given list of bill
 * ids. dealPersonQuit checks the request map and loads the employee's bills whose transferstatus
 * is in ONTHEWAYSTATUS. It discards them inside a new transaction, then closes any parent batch
 * bill whose entries are now all discarded. Discarding a bill first sets its termination and
 * status fields in memory. It then abandons the workflow instance and discards the linked change
 * record, depending on the old status. Staff occupancy is released and all bills are saved in one
 * batch update. Lookups for appointment-removal relations and a development parameter are also
 * provided.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.domain.transfer.repository.TransferBatchRepository;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillDomainService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

import org.apache.commons.lang3.ArrayUtils;

public class TransferBillApplicationService implements ITransferBillApplicationService {
    private final static Log LOGGER = LogFactory.getLog(TransferBillApplicationService.class);

    private static final String PARAM_EMPLOYEEID = "employee_id";

    private static final String RESULT_SUCCESS = "success";

    private static final String RESULT_MESSAGE = "msg";

    /**
     * Written into terminationreason on every bill that discard processes.
     */
    private static final Long TERMINATEREASON_QUIT_ID = 1070L;

    /**
     * The transferstatus values that every list query here accepts; bills in any other status are
     * never loaded, so they are never discarded.
     */
    private static final List<String> ONTHEWAYSTATUS = Arrays.asList("0", "1", "4");


    /**
     * Field list used only by the lookup by bill id; it covers the fields that discard and
     * updateTransferBill2Discard read and write.
     */
    private static final String SELECT_FIELDS = "id,billno,billstatus,transferoutstatus,transferinstatus,transferstatus,bb_em_tid,terminationreason,terminationtime,terminationdesc";

    // region interface method
    @Override
    public Map<String, Object> dealPersonQuit(Map<String, Object> quitInfo) {
        LOGGER.info("Transfer dealPersonQuit begin, the request param is :[{}]", quitInfo);

        // A null or empty map, or a missing or empty employee_id, returns a result with success
        // false rather than throwing.
        if (!validateRequestParam(quitInfo)) {
            return buildResult(Boolean.FALSE, "Transfer dealPersonQuit request param error");
        }

        // The cast requires employee_id to be a Long; any other type throws ClassCastException
        // here, before any data changes.
        DynamicObject[] transferBills = listOnTheWayTransferBillsByEmployeeId(
                (Long) quitInfo.get(PARAM_EMPLOYEEID));

        // The discards run in their own new transaction; an exception marks it for rollback and is
        // rethrown to the caller, and close in finally ends the transaction in both cases.
        TXHandle tx = TX.requiresNew();
        try {
            discardTransferBills(transferBills);
        } catch (Exception exception) {
            LOGGER.info("discardTransferBills Exception", quitInfo);
            tx.markRollback();
            throw exception;
        } finally {
            tx.close();
        }
        // 处理调动单关联的批量母单据
        dealTransferBatchBill(transferBills);
        LOGGER.info("Transfer dealPersonQuit end", quitInfo);

        // Success is reported even when the employee had no in-progress bills, because an empty
        // array only logs a warning.
        return buildResult(Boolean.TRUE, "");
    }

    @Override
    public void discardTransferBills(List<Long> transferBillIds) {
        LOGGER.info("TransferBillApplicationService >> discardTransferBill, the transferBillIds is [{}] ", transferBillIds);
        // An empty list only logs a warning; the query still runs with the empty list.
        if (ObjectUtils.isEmpty(transferBillIds)) {
            LOGGER.warn("TransferBillApplicationService >> discardTransferBill, the transferBillIds is empty");
        }
        DynamicObject[] transferBills = listOnTheWayTransferBillsByTransferBillIds(transferBillIds);
        discardTransferBills(transferBills);
    }

    /**
     * Order matters: discard changes each bill in memory, and may already abandon workflows and
     * discard change records, before occupancy is released for the whole list. A single
     * batchUpdate then saves the new statuses. A null or empty array only logs.
     */
    public void discardTransferBills(DynamicObject[] transferBills) {
        if (!ObjectUtils.isEmpty(transferBills)) {
            List<DynamicObject> transferBillList = Arrays.asList(transferBills);
            transferBillList.forEach(this::discard);
            TransferStaffService.getInstance().staffAbortOccupy(transferBillList);
            TransferBillRepository.getInstance().batchUpdate(transferBillList);
        } else {
            LOGGER.warn("TransferBillApplicationService#discardTransferBills >> the transfefrBills is empty");
        }
    }

    /**
     * Gathers the id of each bill's "mid" reference and loads those batch bills with all fields.
     * Each batch that isUpdateBatchBill accepts gets billstatus F and is saved in one batchUpdate.
     * For example, a batch whose entries have status 3 and 3 is closed, while one with 3 and 1 is
     * left as it is.
     */
    private void dealTransferBatchBill(DynamicObject[] transferBills) {

        if (ObjectUtils.isEmpty(transferBills)) {
            return;
        }
        List<DynamicObject> transferBillList = Arrays.asList(transferBills);
        List<Long> batchBillIds = Lists.newArrayListWithCapacity(10);
        List<DynamicObject> batchBillsToUpdate = Lists.newArrayListWithCapacity(10);
        transferBillList.forEach(transferBill -> {
            DynamicObject midDy = (DynamicObject) transferBill.get("mid");
            // Bills without a batch reference add no id.
            if (!HRObjectUtils.isEmpty(midDy)) {
                batchBillIds.add(midDy.getLong("id"));
            }
        });

        DynamicObject[] batchTransferBills = TransferBatchRepository.getInstance()
                .query(TransferPageHelperUtil.getInstance().getBatchAllFieldsStr(), batchBillIds);

        if (HRArrayUtils.isEmpty(batchTransferBills)) {
            return;
        }
        for (DynamicObject batchTransferBill : batchTransferBills) {
            // 所有子单据都已废弃时，废弃母单据
            boolean isUpdateBatchBill = isUpdateBatchBill(batchTransferBill);
            // The workflow is abandoned only when billstatus is neither C nor A; billstatus is
            // then set to F in either case.
            if (isUpdateBatchBill) {
                // 母单据状态不为C、A时终止其工作流
                if (!"C".equals(batchTransferBill.getString("billstatus"))
                        && !"A".equals(batchTransferBill.getString("billstatus"))) {
                    ITransferBillDomainService.getInstance().terminateWorkFlow(batchTransferBill);
                }
                batchTransferBill.set("billstatus", "F");
                batchBillsToUpdate.add(batchTransferBill);
            }
        }
        TransferBatchRepository.getInstance().batchUpdate(batchBillsToUpdate);
    }


    /**
     * "3" is the transferstatus that updateTransferBill2Discard writes. One entry with any other
     * value keeps the batch open. A collection with no rows skips the loop and returns true.
     */
    private boolean isUpdateBatchBill(DynamicObject batchTransferBill) {
        DynamicObjectCollection dyColl = batchTransferBill.getDynamicObjectCollection("entryentity");
        for (DynamicObject dy : dyColl) {
            // 任一分录未废弃则不更新母单据
            String transferStatus = dy.getString("transferstatus");
            if (!HRStringUtils.equals(transferStatus, "3")) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 根据人员id查询该人员所有处于在途流程中的调动记录
     *
     * @param employeeId 人员id
     * @return DynamicObject[] 多条员工信息调动记录的DynamicObject集合
     */
    private DynamicObject[] listOnTheWayTransferBillsByEmployeeId(Long employeeId) {

        // Both filters are combined, so only this employee's bills in an in-progress status are
        // returned, with all single-bill fields.
        QFilter employeeFilter = new QFilter("bb_em_tid", "=", employeeId);
        QFilter transferStatusFilter = new QFilter("transferstatus", "in", ONTHEWAYSTATUS);

        return TransferBillRepository.getInstance().query(TransferPageHelperUtil.getInstance().getSingleAllFieldsStr()
                , new QFilter[]{employeeFilter, transferStatusFilter});
    }

    @Override
    public DynamicObject[] listOnTheWayBillsByEmpId(List<Object> empIds) {
        // Uses "in", so several employees are covered by one query with the same status
        // restriction.
        QFilter employeeFilter = new QFilter("bb_em_tid", "in", empIds);
        QFilter transferStatusFilter = new QFilter("transferstatus", "in", ONTHEWAYSTATUS);

        return TransferBillRepository.getInstance().query(TransferPageHelperUtil.getInstance().getSingleAllFieldsStr(),
                new QFilter[]{employeeFilter, transferStatusFilter});
    }

    @Override
    public DynamicObject[] listOnTheWayBillsByEmpId(String selectProperties, List<Object> empIds) {
        // The caller picks the fields, and the result comes from queryOriginalArray rather than
        // query.
        QFilter employeeFilter = new QFilter("bb_em_tid", "in", empIds);
        QFilter transferStatusFilter = new QFilter("transferstatus", "in", ONTHEWAYSTATUS);

        return TransferBillRepository.getInstance().queryOriginalArray(selectProperties,
                new QFilter[]{employeeFilter, transferStatusFilter});
    }

    private DynamicObject[] listOnTheWayTransferBillsByTransferBillIds(List<Long> transferBillIds) {
        // 构建查询参数
        QFilter idsFilter = new QFilter("id", "in", transferBillIds);
        QFilter transferStatusFilter = new QFilter("transferstatus", "in", ONTHEWAYSTATUS);

        return TransferBillRepository.getInstance().query(SELECT_FIELDS, new QFilter[]{idsFilter, transferStatusFilter});
    }

    // endregion

    // region util method
    private void discard(DynamicObject transferBill) {
        // The status is read before updateTransferBill2Discard overwrites it with "3", so the
        // switch sees the bill's original status.
        String transferStatus = transferBill.getString("transferstatus");
        LOGGER.info("Transfer dealQuit begin: the billId is : [{}], the transferStatus is : [{}]", transferBill.getString("id"), transferStatus);
        updateTransferBill2Discard(transferBill);
        // Status "1" abandons the workflow and then falls through to the "4" branch, which
        // discards the change record. Every other status, such as "0", only gets the field
        // updates.
        switch (transferStatus) {
            case "1":
                terminateWorkFlow(transferBill);
                // 终止流程后继续废弃异动记录
            case "4": {
                // The change record is discarded through the service obtained from the interface,
                // one bill id at a time.
                ITransferBillApplicationService service = ITransferBillApplicationService.getInstance();
                long id = transferBill.getLong("id");
                service.discardAffRecord(Lists.newArrayList(id));
                break;
            }
            default:
                break;
        }
    }

    /**
     * 终止流程实例
     *
     * @param transferBill 调动单
     */
    private void terminateWorkFlow(DynamicObject transferBill) {
        String transferBillId = transferBill.getString("id");
        // The bill id is the workflow business key; a null or 0 result means no instance, and
        // nothing is done.
        Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(transferBillId);
        if (Objects.isNull(instanceId) || instanceId.equals(0L)) {
            return;
        }
        try {
            LOGGER.info("Transfer terminate work flow , billId is :[{}], instanceid : [{}]", transferBillId, instanceId);
            // TX.notSupported runs the abandon call outside the surrounding transaction. A failure
            // is logged, marked for rollback and rethrown, and the outer catch wraps it in a
            // KDException with systemError.
            TXHandle txHandle = TX.notSupported();
            try {
                WorkflowServiceHelper.abandon(instanceId);
            } catch (Exception exception) {
                LOGGER.error(exception);
                txHandle.markRollback();
                throw exception;
            } finally {
                txHandle.close();
            }
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

    /**
     * 废弃
     * 终止原因是离职
     * 终止时间为当前时间
     *
     * @param transferBill 调动单
     */
    private void updateTransferBill2Discard(DynamicObject transferBill) {
        // The termination time is the server's current time. The bill gets billstatus F and
        // transferstatus "3", and both the in and out statuses are set to their discard values.
        transferBill.set("terminationreason", TERMINATEREASON_QUIT_ID);
        transferBill.set("terminationdesc", ResManager.loadKDString("系统自动终止", "TransferBillApplicationService_0", "hr-hdm-business", new Object[0]));
        transferBill.set("terminationtime", new Date());
        transferBill.set("billstatus", "F");
        transferBill.set("transferstatus", "3");
        transferBill.set("transferinstatus", TransferInStatusEnum.transferInDiscard.getApproveStatus());
        transferBill.set("transferoutstatus", TransferOutStatusEnum.transferOutDiscard.getApproveStatus());
    }

    private boolean validateRequestParam(Map<String, Object> quitInfo) {
        // Both the map and the employee_id value must be non-empty as judged by
        // ObjectUtils.isEmpty.
        return !ObjectUtils.isEmpty(quitInfo) && !ObjectUtils.isEmpty(quitInfo.get(PARAM_EMPLOYEEID));
    }

    private Map<String, Object> buildResult(Boolean isSuccess, String msg) {
        // The result map has the keys success and msg, with a Boolean and a String.
        Map<String, Object> result = new HashMap<>();
        result.put(RESULT_SUCCESS, isSuccess);
        result.put(RESULT_MESSAGE, msg);
        return result;
    }

    /**
     * 查询员工的任命解除关系
     */
    @Override
    public DynamicObject getAppointRemoveRelObj(String appDispatchNum, long employeeId) {
        DynamicObject[] appRemoveRelArr = queryAppointRemoveRel(appDispatchNum, employeeId);
        // A single match is required. No match or two or more matches, for example two active
        // relations for the same dispatch number, return null instead of choosing one.
        if (ArrayUtils.isEmpty(appRemoveRelArr) || appRemoveRelArr.length > 1) {
            LOGGER.info("TransferBillApplicationService.getAppointRemoveRelObj appRemoveRelArr not match");
            return null;
        }
        return appRemoveRelArr[0];
    }

    public DynamicObject[] queryAppointRemoveRel(String appDispatchNum, Long employeeId) {
        LOGGER.info("###TransferBillApplicationService.queryAppointRemovErels param employeeId:{},appdispatchnum:{}",
                employeeId, appDispatchNum);
        String selectFields = "company,adminorgvid,positionvid,jobvid";
        // All four conditions must hold: employee, dispatch number, posstatus 1010 and
        // appointtypestatus "1". Only the four organisation fields in selectFields are loaded.
        QFilter qFilters = new QFilter("employee", "=", employeeId)
                .and(new QFilter("appointdispatchnymber", "=", appDispatchNum))
                .and(new QFilter("posstatus", "=", 1010L))
                .and(new QFilter("appointtypestatus", "=", "1"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_appointremoverel");
        DynamicObject[] appointRemoveRels = helper.query(selectFields, new QFilter[]{qFilters});
        LOGGER.info("###TransferBillApplicationService.queryAppointRemovErels result appointRemovErels length is :{}",
                appointRemoveRels.length);
        return appointRemoveRels;
    }

    @Override
    public boolean needConfirmAppointmentWritten() {
        // 读取开发参数 confirm_appointment_written
        DynamicObject paramConfig = DevParamConfigRepository.queryConfigByBusinessKey("confirm_appointment_written");
        // The answer is the businessvalue flag on the configuration row found for that key.
        return paramConfig.getBoolean("businessvalue");
    }

    /**
     * 废弃异动记录
     */
    @Override
    public OperationResult discardAffRecord(List<Long> transferBillIds) {
        // A null or empty list returns null, not an OperationResult, as do the other cases below
        // where nothing is discarded.
        if (CollectionUtils.isEmpty(transferBillIds)) {
            LOGGER.warn("transferBillIds is empty");
            return null;
        }
        LOGGER.info("discardAffRecord###transferBillIds:{}", transferBillIds);
        ITransferBillService transferBillService = ITransferBillService.getInstance();
        DynamicObject[] transferBills = transferBillService.query("affrecord", new QFilter[]{new QFilter("id", "in", transferBillIds)});
        if (transferBills.length > 0) {
            // An affrecord value of 0 means the bill has no linked record and is dropped. For
            // example, bills with affrecord 11 and 0 give [11].
            List<Long> affRecordIds = Arrays.stream(transferBills)
                    .map(bill -> bill.getLong("affrecord"))
                    .filter(affRecordId -> affRecordId != 0)
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(affRecordIds)) {
                LOGGER.error("affRecordId is empty");
                return null;
            }
            // Runs the discard operation of hpfs_chgrecord locally for all collected ids in one
            // call and returns its result.
            return OperationServiceUtil.localInvokeOperation(affRecordIds.toArray(new Long[]{}), "hpfs_chgrecord", "discard", false);
        }
        return null;
    }
    // endregion
}
