/*
 * Scheduled task entry point that ignores its context and parameters and hands all work to the
 * effect-transfer service's executeEffectTransfer on each trigger.
 */
package kd.hr.hdm.business.application.transfer.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hdm.business.application.transfer.service.IEffectTransferService;

public class TransferEffectTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        IEffectTransferService.getInstance().executeEffectTransfer();
    }
}
