/*
 * Base type for handlers that turn a menu flag and a list of records into a consumer of strings,
 * with an init hook each subclass must supply and a static per-thread DataDiv list.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;

@Deprecated
public abstract class AbstractHandler {
    /**
     * Static, so one ThreadLocal is shared by every subclass, while each thread reads and writes
     * only its own list.
     */
    public static final ThreadLocal<List<DataDiv>> CACHE = new ThreadLocal<>();

    /**
     * 抽象执行器
     */
    @Deprecated
    public abstract Consumer<String> handler(String menuFlag, List<DynamicObject> dynamicObjects);

    @Deprecated
    public void setCache(List<DataDiv> dataDivs) {

    }

    @Deprecated
    protected abstract void init();
}
