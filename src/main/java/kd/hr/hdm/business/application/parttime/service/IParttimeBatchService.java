/*
 * Declares the batch service for part-time bills. It covers single and filtered lookups by entity
 * key, single and batch updates, a check run before delete from a form plugin's before-operation
 * event, and a lookup from employee IDs to part-time number and person name data. Callers get the
 * implementation through the static getInstance and do not construct it.
 */
package kd.hr.hdm.business.application.parttime.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.parttime.service.impl.ParttimeBatchServiceImpl;

/**
 * description: 兼职批量服务接口
 *
 */
public interface IParttimeBatchService {

	/**
	 * description: 获取实例[兼职批量服务]
	 *
	 * @return 实例[兼职批量服务]
	 */
	static IParttimeBatchService getInstance() {
		// Delegates to InstanceGenUtil.getSingletonInstance with ParttimeBatchServiceImpl and
		// casts the result, so this cast only holds while that class implements the interface.
		return (IParttimeBatchService) InstanceGenUtil.getSingletonInstance(ParttimeBatchServiceImpl.class);
	}

	/**
	 * description: 根据单据ID查询单据
	 *
	 * @param fields 单据实体
	 * @param id     单据ID
	 * @return 单据
	 */
	public DynamicObject queryOne(String fields, long id);

	/**
	 * description: 根据过滤器获取单据
	 *
	 * @param fields 单据实体
	 * @param filters 过滤器
	 * @return 单据
	 */
	public DynamicObject[] query(String fields, QFilter[] filters);

	/**
	 * description: 更新单据对象
	 *
	 * @param updateDObj 单据对象
	 */
	public void update(DynamicObject updateDObj);

	/**
	 * description: 批量更新单据对象
	 *
	 * @param userTableDatas 单据对象数据
	 **/
	public void batchUpdate(List<DynamicObject> userTableDatas);

	/**
	 * 删除操作前校验
	 *
	 * @param formPlugin  发起校验的FormPlugin对象
	 * @param args 操作的事件源
	 * @param entityKey 实体标识
	 */
	public void beforeValidateDelete(AbstractFormPlugin formPlugin,
									 BeforeDoOperationEventArgs args, String entityKey);

	/**
	 * 根据ID获取兼职工号、人员名称的信息
	 *
	 * @param employeeIds ID列表
	 */
	public Map<Long, Map<String, Object>> getParttimenumberByIds(List<Long> employeeIds);
}
