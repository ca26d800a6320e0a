/*
 * Deprecated submit-operation handler. Its handler method returns a consumer that ignores the menu
 * flag and does nothing, and its final init is empty and cannot be overridden.
 */
package kd.hr.hdm.business.application.transfer.service.handler.submit.operation;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.transfer.service.handler.AbstractHandler;

@Deprecated
public class SecondSubmitOpHandler extends AbstractHandler {
    @Deprecated
    @Override
    public Consumer<String> handler(String sign, List<DynamicObject> transferBills) {
        return menuFlag -> {

        };
    }

    @Override
    @Deprecated
    public final void init() {

    }
}
