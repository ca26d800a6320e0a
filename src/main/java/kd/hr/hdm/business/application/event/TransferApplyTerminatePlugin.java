/*
 * Terminates the workflow of each transfer bill named by the event. The event's business keys are
 * parsed as transfer bill ids and passed one by one to the transfer domain service's
 * terminateWorkFlow. Errors are logged and rethrown.
 */
package kd.hr.hdm.business.application.event;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillDomainService;

/**
 * 调动申请单工作流终止事件监听
 */
public class TransferApplyTerminatePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(TransferApplyTerminatePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        try {
            String source = kdBizEvent.getSource();
            LOG.info("start TransferApplyTerminatePlugin source:{}", source);
            EntityEvent entityEvent = (EntityEvent) kdBizEvent;
            // An empty key list returns without calling the domain service.
            if (entityEvent.getBusinesskeys().size() == 0) {
                LOG.warn("TransferApplyTerminatePlugin businessKeys is empty, nothing to process");
                return null;
            }

            List<Long> transferIds = entityEvent.getBusinesskeys()
                    .stream()
                    .map(Long::valueOf)
                    .collect(Collectors.toList());
            // Bills are terminated one by one. An exception stops the loop, so later ids are not
            // terminated, and is rethrown after logging.
            transferIds.forEach(transferId -> {
                ITransferBillDomainService.getInstance().terminateWorkFlow(transferId);
            });
        } catch (Exception e) {
            LOG.error("TransferApplyTerminatePlugin error:", e);
            throw e;
        }
        return null;
    }
}
