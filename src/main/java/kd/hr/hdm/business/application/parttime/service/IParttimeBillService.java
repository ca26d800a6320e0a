/*
 * Declares the part-time bill service. It handles quit messages and finds the latest valid
 * part-time job history for a position, standard position or employee as of a start date. It also
 * offers the changeBoIdToVId and changeToBoId conversions on bill data, updates, audit-pass
 * handling, a check before unsubmit, org charger lookup and discarding of affiliation records.
 */
package kd.hr.hdm.business.application.parttime.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.parttime.service.impl.PartimeBillServiceImpl;

public interface IParttimeBillService {

	public static IParttimeBillService getInstance() {
		// Resolved through InstanceGenUtil.getSingletonInstance on PartimeBillServiceImpl and cast
		// to this interface.
		return (IParttimeBillService)InstanceGenUtil.getSingletonInstance(PartimeBillServiceImpl.class);
	}
	
	public Map<String, Object> dealQuitMessage(Map<String, Object> messageMap);
	
	/**
	 * 新法历（有效）兼职任职经历验证，取生效日期最后一条
	 * @param positionId
	 * @param startdate
	 */
	public Map<String, Long> getJobHisOfPosition(Long positionId, Date startdate);

	/**
	 * 新法历（有效）兼职任职经历验证，取生效日期最后一条
	 * @param stdposition
	 * @param startdate
	 */
	public Map<String, Long> getJobHisOfStdPosition(Long stdposition, Date startdate);

	/**
	 * 新法历兼职任职经历验证，取最大的版本号
	 * @param employeeId
	 * @param startdate
	 */
	public Map<String, Long> getNewHisJob(Long employeeId, Date startdate);

	public void changeBoIdToVId(DynamicObject dataEntity);

	public void changeToBoId(DynamicObject dataEntity);

	/**
	 * Array overload of changeToBoId; a list overload exists only for changeBoIdToVId.
	 */
	public void changeToBoId(DynamicObject[]  dataEntitys);

	public void update(DynamicObject obj);
	
	public DynamicObject[] auditPassEvent(DynamicObject[] dataEntities);
	
	/**
	 * 反提交操作事务提交前校验
	 * @param formPlugin  发起校验的FormPlugin对象
	 * @param args 反提交校验操作的事件源
	 * @param billStatus 实体标识
	 */
	public void beforeValidateUnSubmit(AbstractFormPlugin formPlugin, BeforeDoOperationEventArgs args, String billStatus);
	
	public List<Long> getOrgChargers(List<Long> empIdList);

	/**
	 * Reports the outcome of discarding the given ids as an OperationResult, so callers inspect
	 * that result.
	 */
	public OperationResult discardAffRecord(List<Long> ids);
	public void changeBoIdToVId(List<DynamicObject>  dataEntitys);
}
