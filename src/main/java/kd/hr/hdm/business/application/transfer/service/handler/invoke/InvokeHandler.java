/*
 * Calls a business service through HRMServiceHelper.invokeBizService, using the cloud, app,
 * service and method ids carried by an InvokeParam and passing the varargs through unchanged. The
 * public invokeService builds a Function from the arguments and applies it at once to the
 * InvokeParam. That function logs the call, times it with a StopWatch and casts the raw result to
 * the caller's type T. Any exception from the call is logged and rethrown as a KDException with
 * the system error code.
 */
package kd.hr.hdm.business.application.transfer.service.handler.invoke;

import java.util.Arrays;
import java.util.function.Function;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.application.common.dto.InvokeParam;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 业务服务调用处理类
 */
public class InvokeHandler<T> {


    private static final Log LOGGER = LogFactory.getLog(InvokeHandler.class);
    /**
     * One shared instance serves every T, which works because the handler keeps no per-call state.
     */
    private static final InvokeHandler INVOKE_HANDLER = new InvokeHandler();

    private InvokeHandler() {
    }

    public static InvokeHandler getInstance() {
        return INVOKE_HANDLER;
    }

    /**
     * 执行
     *
     * @param invokeParam {@link InvokeParam}
     * @param param       参数{@link Object} 可变长
     * @return 返回结果 {@link Object} 范性
     */
    public T invokeService(InvokeParam invokeParam, Object... param) {
        return this.invokeService(param).apply(invokeParam);
    }

    /**
     * 调用业务服务
     *
     * @param param 参数
     * @return  调用结果
     */
    private Function<InvokeParam, T> invokeService(Object... param) {
        return invokeParam -> {
            // 统计耗时
            StopWatch stopWatch = new StopWatch(invokeParam.getMethodId());
            try {
                stopWatch.start();
                LOGGER.info("InvokeHandler start invoke {},invoke param:{} ", invokeParam.getMethodId(), Arrays.toString(param));
                Object invokeResult = HRMServiceHelper.invokeBizService(invokeParam.getCloudId(),
                        invokeParam.getAppId(),
                        invokeParam.getServiceId(),
                        invokeParam.getMethodId(), param);

                // The cast is unchecked, so a result of another type fails only where the caller
                // uses it, outside this catch.
                return (T) invokeResult;
            } catch (Exception e) {
                LOGGER.error("InvokeHandler Invoke {},error ", invokeParam.getMethodId());
                LOGGER.error("error info: ", e);
                throw new KDException(e, BosErrorCode.systemError);
            } finally {
                // Runs on success and on failure alike, so the elapsed time in nanoseconds is
                // logged for every call.
                stopWatch.stop();
                LOGGER.info("InvokeHandler finish invoke {},cost time :{}", invokeParam.getMethodId(), stopWatch.getNanoTime());
            }
        };
    }

}
