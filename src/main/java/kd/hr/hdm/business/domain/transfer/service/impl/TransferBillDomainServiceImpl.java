/*
 * Abandons the workflow instance bound to a transfer bill, found by using the bill id as the
 * business key; the DynamicObject overload reads "id" and delegates. A null or 0 instance id
 * returns without action. Otherwise abandon runs under TX.notSupported, and a failure is logged,
 * marked for rollback and rethrown as a KDBizException, with the handle always closed.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillDomainService;

public class TransferBillDomainServiceImpl implements ITransferBillDomainService {

    private static final Log LOG = LogFactory.getLog(TransferBillDomainServiceImpl.class);


    @Override
    public void terminateWorkFlow(DynamicObject dy) {
        terminateWorkFlow(dy.getLong("id"));
    }

    @Override
    public void terminateWorkFlow(long id) {
        Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(String.valueOf(id));
        if (Objects.isNull(instanceId) || instanceId.equals(0L)) {
            return;
        }
        LOG.info("terminateWorkFlow,instanceid:{}",instanceId);
        TXHandle txHandle = TX.notSupported();
        try {
            WorkflowServiceHelper.abandon(instanceId);
        } catch (Exception e) {
            LOG.error("terminateWorkFlow error:",e);
            txHandle.markRollback();
            // The caller receives only the localized message; the cause goes to the log.
            throw new KDBizException(ResManager.loadKDString("流程实例终止异常，请联系技术人员查看日志。", "TransferBillDomainServiceImpl_0", "hr-hdm-opplugin", new Object[0]));
        }finally {
            txHandle.close();
        }
    }

}
