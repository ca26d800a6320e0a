/*
 * Scheduled job that runs the registration effect processing through IRegPersonChangeService. Any
 * exception is logged and rethrown as a KDException with the system error code, so the scheduler
 * records the run as failed.
 */
package kd.hr.hdm.business.application.reg.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hdm.business.domain.reg.service.bill.IRegPersonChangeService;

public class RegEffectTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(RegEffectTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try {
            logger.info("RegEffectTask start ...");
            // The task passes neither the request context nor the parameter map on.
            IRegPersonChangeService.getInstance().executeRegEffect();
        } catch (Exception e) {
            logger.error(e);
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

}
