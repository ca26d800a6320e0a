/*
 * Declares the registration bill lifecycle. It covers in-process validation (single, single with a
 * filter flag, and batch with a nested result map), queries and updates, and workflow and trace
 * syncing. It also covers state moves (effect, submit, audit not passed, resubmit, edit) and
 * termination with its validation. addDLock returns boolean and pairs with releaseDLock on the
 * same bill. beforeValidateUnSubmit works on a form plugin and its before-operation args, not on
 * bills.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.bill.RegBillServiceImpl;
import kd.hr.hdm.common.parttime.entity.DataValidate;

/**
 * 登记单据相关
 *
 */
public interface IRegBillService {

	/**
	 * Interface fields are implicitly public static final, so this comma-separated field list is a
	 * compile-time constant shared by all callers. Each continuation segment must start with a
	 * comma, or two field names would fuse into one.
	 */
	String selectProperties4Op =
			"bb_em_tid,billno,b_effectivedate,affaction,preactualdate,ba_e_laborrelstatus,ba_e_laborreltype,trialstartdate"
					+ ",regbilltype,regcategory,regcomment,org,postponedate,probation,probationex,probationunit,termreason,termdate,termuser,preactualdate"
					+ ",regstatus,syncstatus,isexistsworkflow,modifytime,billstatus,errmsg_tag,affrecord,perchgstatus,perchgbizinfo_tag";

	static IRegBillService getInstance() {
		// The Object from getSingletonInstance is cast to this interface, so a class mismatch
		// shows up here as ClassCastException.
		return (IRegBillService) InstanceGenUtil.getSingletonInstance(RegBillServiceImpl.class);
	}

	/**
	 * 校验登记单事项对应人员是否存在流程中，如果有则不允许提交
	 *
	 */
	boolean doValidateBillInProcess(DynamicObject bill, Map<String, List<String>> errorMap);

	/**
	 * 校验登记单事项对应人员是否存在流程中，如果有则不允许提交
	 *
	 */
	boolean doValidateBillInProcess(DynamicObject bill, Map<String, List<String>> errorMap, Boolean tipsWithBillNo);

	/**
	 * 校验登记单事项对应人员是否存在流程中，如果有则不允许提交(批量)
	 *
	 */
	Map<String, Map<String, List<String>>> doBatchValidateBillInProcess(List<DataValidate<DynamicObject>> dataValidates);

	/**
	 * 根据主键更新一个单据
	 *
	 */
	void update(DynamicObject obj);

	/**
	 * 根据主键更新多个单据
	 *
	 */
	void update(DynamicObject[] objs);

	/**
	 * 查询单据
	 *
	 */
	DynamicObject[] query(String selectProperties, QFilter[] qFilters);

	/**
	 * 批量查询单据审核中的登记单据
	 *
	 */
	DynamicObject[] queryBillInProcess(Collection<Long> empIds);

	/**
	 * 批量查询单据审核中的登记单据
	 *
	 */
	DynamicObject[] queryBillInProcess(Collection<Long> empIds, String filterField);

	/**
	 * 调用工作流同步单据状态
	 *
	 */
	void syncRegProcess(DynamicObject record, String regtype);

	/**
	 * 调用工作流同步单据状态
	 *
	 */
	void syncRegProcess(DynamicObject[] dys, String regtype);

	/**
	 * 同步单据追溯关系
	 */
	void syncRegTrace(DynamicObject[] objs, String type);

	/**
	 * 同步单据追溯关系
	 */
	void syncRegTrace(List<DynamicObject> bills, String type, long sourceid);

	/**
	 * 登记生效
	 *
	 */
	void executeRegEffect(DynamicObject[] bills);

	/**
	 * 单据提交
	 */
	void executeSubmit(DynamicObject[] bills);

	/**
	 * 审核不通过
	 */
	void executeAuditNotPassed(DynamicObject[] bills);

	/**
	 * 审核重新提交
	 */
	void executeAuditToSubmit(DynamicObject[] bills);

	/**
	 * 审核重新编辑
	 */
	void executeAuditToEdit(DynamicObject[] bills);

	/**
	 * 校验是否存在非员工本人发起的工作
	 *
	 */
	boolean doValidateIfSelfApply(DynamicObject item, Map<String, List<String>> errorMap, Boolean tipsWithBillNo);

	/**
	 * 登记终止
	 */
	void doBatchTerminateProcess(DynamicObject[] regbilllist);

	/**
	 * 填充终止信息
	 */
	void fillTerminateInfo(DynamicObject regBillDy, String termDate);

	/**
	 * 终止工作流
	 *
	 */
	boolean terminateWorkFlow(Object poolBizId);

	/**
	 * 终止工作流
	 *
	 */
	boolean terminateWorkFlow(DynamicObject regBillObj);

	/**
	 * 登记终止的批量校验
	 *
	 */
	String terminateBatchValidate(DynamicObject regBillTerminateObj);

	/**
	 * 按过滤条件查询登记单据
	 *
	 */
	DynamicObject[] queryRegBill(Map<String, Object> filterMap, String selectProperties);

	/**
	 * 校验是否选中单据
	 *
	 */
	void beforeValidateUnSubmit(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String errorMessage);

	/**
	 * 登记单据分布式锁
	 *
	 */
	boolean addDLock(DynamicObject bill);

	/**
	 * 登记单据释放锁
	 *
	 */
	void releaseDLock(DynamicObject bill);

	/**
	 * 事务开启前，生效登记单据操作的时候，校验 登记单据 是否处于流程中
	 *
	 */
	void beforeBeginTransactionValidateProcessIn(DynamicObject property);

	/**
	 * Works on one bill, unlike the array-based processLaborRelStatus and processLaborRelType
	 * below.
	 */
	void setLabStatusAndTypeByRegComment(DynamicObject property);

	/**
	 * Takes no arguments, so the Long to DynamicObject map it returns cannot be derived from
	 * caller input.
	 */
	Map<Long, DynamicObject> getAffrecordDy();

	/**
	 * Works on a whole array of bills and returns nothing, so any result is visible only in the
	 * objects passed in.
	 */
	void processLaborRelStatus(DynamicObject[] objs);

	/**
	 * Same array-in, void-out shape as processLaborRelStatus.
	 */
	void processLaborRelType(DynamicObject[] objs);

	/**
	 * 登记生效前设置默认值
	 *
	 */
	void beforeRegEffectSetDefaultValue(DynamicObject[] objs);
}
