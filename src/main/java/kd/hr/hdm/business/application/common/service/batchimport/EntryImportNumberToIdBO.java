/*
 * Converts imported numbers to ids by running registered import handlers in levels given by
 * getHandlerSequenceMap. Each level has three phases: every handler of the level caches numbers
 * from every row, each handler then resolves all cached numbers to ids in one batch, and finally
 * each row's numbers are replaced with ids. A level finishes completely before the next one
 * starts, so handlers in a later level can rely on ids filled in by earlier levels.
 */
package kd.hr.hdm.business.application.common.service.batchimport;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;

public abstract class EntryImportNumberToIdBO {


    /**
     * 根据number获取id并设置id值
     *
     * @return Function<CopyOnWriteArrayList < EntryImportWrapper>, CopyOnWriteArrayList < EntryImportWrapper>>
     */
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> number2Id() {
        return entryImportWrappers -> {
            Map<Integer, List<String>> handlerSequenceMap = this.getHandlerSequenceMap();
            Map<String, AbstractImportHandler> executeHandler = this.getExecuteHandler();
            // Levels are run by index from 0 to size-1, so sequence keys must be exactly 0..n-1. A
            // key outside that range is never run. For example, {0:[a], 1:[b,c]} runs a, then b
            // and c.
            for (int i = 0; i < handlerSequenceMap.size(); i++) {
                int tempIndex = i;
                entryImportWrappers.forEach(entryImportWrapper -> {
                    handlerSequenceMap.forEach((sequence, handlerNames)->{
                        if (sequence == tempIndex) {
                            //这边将导入的number进行缓存，便于后续批量获取对应的id操作。
                            handlerNames.forEach(handlerName -> {
                                // Every handler name listed in the sequence map must be a key of
                                // getExecuteHandler; otherwise this lookup gives null and the call
                                // fails.
                                AbstractImportHandler abstractImportHandler = executeHandler.get(handlerName);
                                abstractImportHandler.cacheNumbers(entryImportWrapper);
                            });
                        }

                    });
                });
                handlerSequenceMap.forEach((sequence, handlerNames) -> {
                    if (sequence == tempIndex) {
                        handlerNames.forEach(handlerName -> {
                            AbstractImportHandler abstractImportHandler = executeHandler.get(handlerName);
                            //这边将补全到缓存中
                            abstractImportHandler.listAllIdByNumber().apply(entryImportWrappers);
                        });
                    }
                });
                entryImportWrappers.forEach(entryImportWrapper -> {
                    handlerSequenceMap.forEach((sequence, handlerNames) -> {
                        if (sequence == tempIndex) {
                            handlerNames.forEach(handlerName -> {
                                AbstractImportHandler abstractImportHandler = executeHandler.get(handlerName);
                                //缓存中将number转id
                                abstractImportHandler.number2Id(entryImportWrapper);
                            });
                        }
                    });
                });
            }
            return entryImportWrappers;
        };
    }

    /**
     * @return java.util.Map<java.lang.String, kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler>
     * @Description 获取注册的执行逻辑
     */
    public abstract Map<String, AbstractImportHandler> getExecuteHandler();

    /**
     * @return java.util.Map<java.lang.Integer, java.util.List<java.lang.String>>
     * @Description 获取提前注册好的handler获取执行顺序
     */
    public abstract Map<Integer, List<String>> getHandlerSequenceMap();
}
