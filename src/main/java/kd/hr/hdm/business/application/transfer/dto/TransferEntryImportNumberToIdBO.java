/*
 * Gives the import base class the handlers used to turn the numbers in imported transfer entry
 * rows into ids, and the groups they are ordered in. Each instance registers one handler per name,
 * each built with this object, while the static sequence map lists the names in two groups keyed 0
 * and 1. The strings in the groups must match the registry keys exactly, because handlers are
 * found by name.
 */
package kd.hr.hdm.business.application.transfer.dto;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hdm.business.application.common.service.batchimport.EntryImportNumberToIdBO;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.transfer.service.handler.EvaluationJobImportHandler;
import kd.hr.hdm.business.application.transfer.service.handler.EvaluationJobRelativeScmInfoHandler;
import kd.hr.hdm.business.application.transfer.service.handler.JobGradeImportHandler;
import kd.hr.hdm.business.application.transfer.service.handler.JobGradeScmImportHandler;
import kd.hr.hdm.business.application.transfer.service.handler.JobImportHandler;
import kd.hr.hdm.business.application.transfer.service.handler.JobLevelImportHandler;
import kd.hr.hdm.business.application.transfer.service.handler.JobLevelScmImportHandler;
import kd.hr.hdm.business.application.transfer.service.handler.OrgImportHandler;
import kd.hr.hdm.business.application.transfer.service.handler.PositionImportHandler;

public class TransferEntryImportNumberToIdBO extends EntryImportNumberToIdBO {

    /**
     * The registry belongs to each instance, so every import gets its own handler objects, keyed
     * by their simple class names.
     */
    private final Map<String, AbstractImportHandler> executeHandler = new ConcurrentHashMap<>();

    /**
     * 第一批处理器的名字
     */
    private static final List<String> firstHandler = Collections.unmodifiableList(new LinkedList<String>() {
        {
            add("OrgImportHandler");
            add("PositionImportHandler");
            add("JobImportHandler");
            add("EvaluationJobImportHandler");
            add("EvaluationJobRelativeScmInfoHandler");
            add("JobGradeScmImportHandler");
            add("JobLevelScmImportHandler");
        }
    });

    /**
     * 第二批处理器的名字
     */
    private static final List<String> secondHandler = Collections.unmodifiableList(new LinkedList<String>() {
        {
            add("JobLevelImportHandler");
            add("JobGradeImportHandler");
        }
    });

    /**
     * 处理器的组合
     */
    private static final Map<Integer, List<String>> handlerSequenceMap = Collections.unmodifiableMap(new HashMap<Integer, List<String>>() {
        {
            put(0, firstHandler);
            put(1, secondHandler);
        }
    });

    /**
     * Every name in both groups is registered here, so adding a handler needs both a put here and
     * an entry in one of the lists.
     */
    public TransferEntryImportNumberToIdBO() {
        executeHandler.put("EvaluationJobImportHandler", new EvaluationJobImportHandler(this));
        executeHandler.put("EvaluationJobRelativeScmInfoHandler", new EvaluationJobRelativeScmInfoHandler(this));
        executeHandler.put("JobGradeScmImportHandler", new JobGradeScmImportHandler(this));
        executeHandler.put("JobImportHandler", new JobImportHandler(this));
        executeHandler.put("JobLevelScmImportHandler", new JobLevelScmImportHandler(this));
        executeHandler.put("OrgImportHandler", new OrgImportHandler(this));
        executeHandler.put("PositionImportHandler", new PositionImportHandler(this));
        executeHandler.put("JobLevelImportHandler", new JobLevelImportHandler(this));
        executeHandler.put("JobGradeImportHandler", new JobGradeImportHandler(this));

    }

    @Override
    public Map<String, AbstractImportHandler> getExecuteHandler() {
        return executeHandler;
    }

    @Override
    public Map<Integer, List<String>> getHandlerSequenceMap() {
        return handlerSequenceMap;
    }
}
