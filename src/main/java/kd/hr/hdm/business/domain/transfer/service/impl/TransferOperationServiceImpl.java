/*
 * Runs state-changing operations on transfer bills and terminates single bills or whole batches.
 * The submit, submit-effect, unsubmit and effect methods each pass the bill ids as an array to
 * OperationServiceUtil.localInvokeOperation with an operation key. Each logs the ids first, logs
 * the full result when it is not successful, and returns that result to the caller unchanged. The
 * two termination methods load a bill or batch, stamp termination fields and statuses in memory,
 * discard affiliated records for the ids they terminate, persist, and then release staffing
 * occupation through TransferStaffService.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.domain.transfer.repository.TransferBatchRepository;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillDomainService;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * 调动单操作服务实现
 */
public class TransferOperationServiceImpl implements ITransferOperationService {

    private static final Log LOGGER = LogFactory.getLog(TransferBillServiceImpl.class);

    /**
     * 提交调动单
     *
     * @param ids
     * @param entityNumber
     */
    @Override
    public OperationResult submit(List<Long> ids, String entityNumber) {
        LOGGER.info("invoke transfer submit ids:{}", ids);
        // Unlike the other operations, the entity number comes from the caller. A null ids list
        // fails at toArray, while an empty list is passed on as an empty array.
        OperationResult operationResult =
            OperationServiceUtil.localInvokeOperation(ids.toArray(new Long[0]), entityNumber, "submit", false);
        if (!operationResult.isSuccess()) {
            LOGGER.error("invoke transfer submit error,operationResult:{}", operationResult);
        }
        return operationResult;
    }

    /**
     * 提交生效调动单
     *
     * @param ids
     */
    @Override
    public OperationResult submitEffect(List<Long> ids) {
        LOGGER.info("invoke transfer submitEffect ids:{}", ids);
        // The entity is fixed to hdm_transferbasebill here and in unSubmit and effect.
        OperationResult operationResult = OperationServiceUtil.localInvokeOperation(ids.toArray(new Long[0]),
            "hdm_transferbasebill", "submiteffect", false);
        if (!operationResult.isSuccess()) {
            LOGGER.error("invoke transfer submitEffect error,operationResult:{}", operationResult);
        }
        return operationResult;
    }

    /**
     * 反提交调动单
     *
     * @param ids
     */
    @Override
    public OperationResult unSubmit(List<Long> ids) {
        LOGGER.info("invoke transfer unSubmit ids:{}", ids);
        OperationResult operationResult =
            OperationServiceUtil.localInvokeOperation(ids.toArray(new Long[0]), "hdm_transferbasebill", "unsubmit", false);
        if (!operationResult.isSuccess()) {
            LOGGER.error("invoke transfer unSubmit error,operationResult:{}", operationResult);
        }
        return operationResult;
    }

    /**
     * 生效调动单
     *
     * @param ids
     */
    @Override
    public OperationResult effect(List<Long> ids) {
        LOGGER.info("invoke transfer effect ids:{}", ids);
        OperationResult operationResult =
            OperationServiceUtil.localInvokeOperation(ids.toArray(new Long[0]), "hdm_transferbasebill", "effect", false);
        if (!operationResult.isSuccess()) {
            LOGGER.error("invoke transfer effect error,operationResult:{}", operationResult);
        }
        return operationResult;
    }

    @Override
    @Deprecated
    public String rejectToSubmitTransfer(List<DynamicObject> billDys) {
        return "";
    }

    /**
     * Terminates one bill and always reports success with an empty message. A bill whose
     * transferstatus is already "2" is returned untouched, so nothing is written or released for
     * it.
     */
    @Override
    public Tuple<Boolean, String> handleTermination(Long id, IDataModel dataModel) {
        TransferBillRepository transferBillRepository = TransferBillRepository.getInstance();
        DynamicObject dy = transferBillRepository
            .queryOne(TransferPageHelperUtil.getInstance().getSingleAllFieldsStr(), id);
        if ("2".equals(dy.getString("transferstatus"))) {
            return Tuple.create(true, "");
        }
        // The workflow is terminated for every remaining status except "4". The field updates
        // below still run for "4".
        if (!"4".equals(dy.getString("transferstatus"))) {
            ITransferBillDomainService.getInstance().terminateWorkFlow(dy);
        }
        // Reason and description come from the form model only when one is given. With a null
        // model, the values already on the bill are kept.
        if (null != dataModel) {
            dy.set("terminationreason", dataModel.getValue("terminationreason"));
            dy.set("terminationdesc", dataModel.getValue("terminationdesc"));
        }
        dy.set("terminationperson", RequestContext.get().getCurrUserId());
        dy.set("terminationtime", new Date());
        dy.set("billstatus", "F");
        dy.set("transferstatus", "3");
        dy.set("transferinstatus", TransferInStatusEnum.transferInDiscard.getApproveStatus());
        dy.set("transferoutstatus", TransferOutStatusEnum.transferOutDiscard.getApproveStatus());
        ITransferBillApplicationService service = ITransferBillApplicationService.getInstance();
        // Affiliated records are discarded before the bill is saved, and staffing is released only
        // after the save. If the update throws, the release below is never reached, but the
        // discard has already run.
        service.discardAffRecord(Lists.newArrayList(id));
        transferBillRepository.update(dy);
        // 释放编制占用
        TransferStaffService.getInstance().staffAbortOccupy(Collections.singletonList(dy));
        return Tuple.create(true, "");
    }

    /**
     * Terminates a batch and its eligible entries, always returning success with an empty message.
     * The header is set to F and its workflow terminated only when its billstatus is B or D.
     * Entries are handled whatever the header status is.
     */
    @Override
    public Tuple<Boolean, String> batchHandleTermination(Long id, IDataModel dataModel) {
        DynamicObject dy = ITransferBatchService.getInstance()
            .queryOne(TransferPageHelperUtil.getInstance().getBatchAllFieldsStr(), id);
        if ("B".equals(dy.getString("billstatus"))
            || "D".equals(dy.getString("billstatus"))) {
            // The status is set to F before terminateWorkFlow runs, so that call receives the
            // batch already marked F.
            dy.set("billstatus", "F");
            ITransferBillDomainService.getInstance().terminateWorkFlow(dy);
        }
        DynamicObjectCollection entryDyCollection = dy.getDynamicObjectCollection("entryentity");
        List<Long> transferBillIds = new ArrayList<>(entryDyCollection.size());
        // An entry is terminated only when its entrybillstatus is not yet F and its
        // transfereffectstatus is 0 or 3. Its id is then gathered for discarding affiliated
        // records. The values set mirror handleTermination, with entrybillstatus in place of
        // billstatus.
        entryDyCollection.stream()
            .filter(entry -> !"F".equals(entry.getString("entrybillstatus"))
                && ("0".equals(entry.getString("transfereffectstatus"))
                    || "3".equals(entry.getString("transfereffectstatus"))))
            .forEach(entry -> {
                if (null != dataModel) {
                    entry.set("terminationreason", dataModel.getValue("terminationreason"));
                    entry.set("terminationdesc", dataModel.getValue("terminationdesc"));
                }
                entry.set("terminationperson", RequestContext.get().getCurrUserId());
                entry.set("terminationtime", new Date());
                entry.set("entrybillstatus", "F");
                entry.set("transferstatus", "3");
                entry.set("transferinstatus", TransferInStatusEnum.transferInDiscard.getApproveStatus());
                entry.set("transferoutstatus", TransferOutStatusEnum.transferOutDiscard.getApproveStatus());
                transferBillIds.add(entry.getLong("id"));
            });
        // This list holds every entry now at F, including entries that were already F before this
        // call, so the staffing release can cover more entries than transferBillIds. Example:
        // entries A (already F), B (not F, effect 0) and C (not F, effect 1) give transferBillIds
        // [B] and a release list [A, B]. C is left unchanged.
        List<DynamicObject> terminatedDyList = entryDyCollection.stream()
            .filter(entry -> "F".equals(entry.getString("entrybillstatus")))
            .collect(Collectors.toList());
        // One update of the batch persists the header and all entry changes made in memory above.
        TransferBatchRepository.getInstance().update(dy);
        ITransferBillApplicationService service = ITransferBillApplicationService.getInstance();
        service.discardAffRecord(transferBillIds);
        // 释放编制占用
        TransferStaffService.getInstance().staffAbortOccupy(terminatedDyList);
        return Tuple.create(true, "");
    }
}
