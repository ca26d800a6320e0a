/*
 * Asks the remote standard-position service to create hidden positions from job-experience rows.
 * The call is kept outside the caller's transaction, and any failure is turned into a business
 * exception.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.List;
import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.hr.hdm.business.application.common.dto.InvokeParam;
import kd.hr.hdm.business.application.transfer.service.handler.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.parttime.external.IJobExternalService;

/**
 * @Description 任职经历外部Service
 */
public class JobExternalServiceImpl implements IJobExternalService {
    /**
     * 用任职经历的兼职岗位生成暗岗
     * @param list
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    @Override
    public Map<String, Object> getDarkPositionByJob(List<Map<String, Object>> list) {
        // 远程调用不加入当前事务
        TXHandle txHandle = TX.notSupported();
        // The whole list goes as the single argument, and the untyped reply is cast to a map
        // without checking.
        try {
            return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam(
                    "hrmp", "hbpm",
                    "IStandardPositionService", "addDarkPositionByJob"), list);
        } catch (Exception e) {
            // Marks the handle for rollback before rethrowing; every failure, whatever its cause,
            // reaches the caller as a KDBizException with a fixed message.
            txHandle.markRollback();
            throw new KDBizException("method getDarkPositionByJob error");
        } finally {
            // Runs on success and on failure, so the handle opened by TX.notSupported is always
            // closed.
            txHandle.close();
        }
    }
}
