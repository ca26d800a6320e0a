/*
 * Declares a scheduled-job class: extending AbstractTask lets the scheduler call execute with a
 * request context and a parameter map, and this execute leaves both unused.
 */
package kd.hr.hdm.business.application.parttime.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 该类用于定义自动触发任务
 * 批量处理兼职结束定时任务类
 */

public class BatchPartTimeQuitTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(BatchPartTimeQuitTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

    }
}
