/*
 * Supplies the parent EntryImportNumberToIdBO with the handlers that turn imported numbers into
 * IDs for part-time entries, and with the order in which to run them. Each instance builds its own
 * org, position and job handlers, each bound to this instance and keyed by simple class name. A
 * shared static map then names the keys run in each batch.
 */
package kd.hr.hdm.business.application.parttime.service.batchimport;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hdm.business.application.common.service.batchimport.EntryImportNumberToIdBO;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimeJobImportHandler;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimeOrgImportHandler;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimePositionImportHandler;

/**
 * description: 兼职分录编号转为ID
 *
 */
public class PartTimeEntryImportNumberToIdBO extends EntryImportNumberToIdBO {

  	/**
  	 * Keys are handler simple class names; they must match the names in firstHandler, or a
  	 * sequenced handler is not found.
  	 */
  	private Map<String, AbstractImportHandler> executeHandler = new ConcurrentHashMap<>();

	public PartTimeEntryImportNumberToIdBO() {
		executeHandler.put(PartTimeJobImportHandler.class.getSimpleName(), new PartTimeJobImportHandler(this));
		executeHandler.put(PartTimeOrgImportHandler.class.getSimpleName(), new PartTimeOrgImportHandler(this));
		executeHandler.put(PartTimePositionImportHandler.class.getSimpleName(), new PartTimePositionImportHandler(this));
	}


	/** 第一批执行的处理器 **/
	private static final List<String> firstHandler = Collections.unmodifiableList(new LinkedList<String>() {
		{
			// Batch order is org, then position, then job, which differs from the insertion order
			// in the constructor; only this list sets the run order.
			add(PartTimeOrgImportHandler.class.getSimpleName());
			add(PartTimePositionImportHandler.class.getSimpleName());
			add(PartTimeJobImportHandler.class.getSimpleName());
		}
	});

	/** 执行顺序 **/
	private static final Map<Integer, List<String>> handlerSequenceMap = Collections
		.unmodifiableMap(new HashMap<Integer, List<String>>() {
			{
				// Only batch 0 is defined, so all three handlers run in one batch.
				put(0, firstHandler);
			}
	});

	@Override
	public Map<String, AbstractImportHandler> getExecuteHandler() {
		return executeHandler;
	}

	@Override
	public Map<Integer, List<String>> getHandlerSequenceMap() {
		return handlerSequenceMap;
	}
}
