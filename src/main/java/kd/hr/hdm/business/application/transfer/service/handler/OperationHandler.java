/*
 * Holds one process-wide instance that maps an operation sign to the list of handlers registered
 * for it. registerHandler appends to that list, so handlers keep their registration order. The
 * static block calls init once when the class loads, after the singleton field is assigned because
 * static initializers run in textual order.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hdm.business.application.transfer.service.handler.submit.operation.FirstSubmitOpHandler;
import kd.hr.hdm.business.application.transfer.service.handler.submit.operation.SecondSubmitOpHandler;
import kd.hr.hdm.business.application.transfer.service.handler.submit.validate.FirstValidateHandler;
import kd.hr.hdm.business.application.transfer.service.handler.submit.validate.SecondValidateHandler;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * 操作事件单例
 */
public class OperationHandler {

    // 操作事件
    private static final OperationHandler OPERATION_HANDLER = new OperationHandler();
    /**
     * Operation sign to handlers; public, so callers can read or change it directly.
     */
    public Map<String, List<AbstractHandler>> hanlderCache = new ConcurrentHashMap<>();

    private OperationHandler() {
    }

    public static OperationHandler getInstance(){
        return OPERATION_HANDLER;
    }

    /**
     * A missing or empty list is replaced by a new one; registering the same handler twice adds it
     * twice.
     */
    public void registerHandler(String opSign, AbstractHandler handler){
        List<AbstractHandler> abstractSubmitHandlers = hanlderCache.get(opSign);
        if(ObjectUtils.isEmpty(abstractSubmitHandlers)){
            abstractSubmitHandlers = new ArrayList<>();
        }
        abstractSubmitHandlers.add(handler);
        hanlderCache.put(opSign,abstractSubmitHandlers);
    }
    static {
        // Runs once per class load; OPERATION_HANDLER is already set at this point.
        init();
    }

    private static void init(){
        FirstSubmitOpHandler firstSubmitOpHandler = new FirstSubmitOpHandler();
        SecondSubmitOpHandler secondSubmitOpHandler = new SecondSubmitOpHandler();

        FirstValidateHandler firstValidateHandler = new FirstValidateHandler();
        SecondValidateHandler secondValidateHandler = new SecondValidateHandler();

    }
}
