/*
 * Declares person-side lookups and checks used by registration bills. Card field maps can be
 * fetched by person object, employee id, employee number or assignment id, singly or in batches
 * keyed by Long. It also covers trial-period queries, labor relation status lookups and version
 * revision. The validate methods share one shape: a bill plus a String to List<String> map,
 * returning boolean. Several checks can therefore run on one bill with the same map. The overloads
 * with a Boolean flag add a filter switch to that shape.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.bill.PersonAboutServiceImpl;

/**
 * Callers reach this contract only through getInstance, since the implementation class is named
 * there directly.
 */
public interface IPersonAboutService {
	/**
	 * 获取实例
	 *
	 */
	static IPersonAboutService getInstance() {
		// getSingletonInstance returns an Object that is cast here, so a class that stops
		// implementing this interface fails with ClassCastException at call time, not at compile
		// time.
		return (IPersonAboutService) InstanceGenUtil.getSingletonInstance(PersonAboutServiceImpl.class);
	}

	/**
	 * 根据指定human id查询其卡片的基础信息
	 *
	 */
	Map<String, Object> getCardFields(DynamicObject basicpersoninfo);

	/**
	 * 批量根据指定human id查询其卡片的基础信息
	 *
	 */
	Map<Long, Map<String, Object>> getCardFields(DynamicObject[] basicpersoninfo);

	/**
	 * 批量根据指定的任职经历查询卡片基础信息
	 *
	 */
	Map<Long, Map<String, Object>> getCardFieldsByAssignment(Collection<Long> assignmentIds);

	/**
	 * 批量构建对应的登记信息
	 *
	 */
	List<Map<String, Object>> batchBuildRegInfo(List<Long> newAffairIds);

	/**
	 * 根据人事业务关系的ID查询人员雇佣关系(人员雇佣状态)
	 *
	 */
	Map<Long, List<DynamicObject>> queryLaborrelstatusStatusByNewAffactions(List<Long> newAffairIds);

	/**
	 * 对于单个登记单进行人员交叉信息校验
	 *
	 */
	boolean doPersonCrossValidate(DynamicObject item, Map<String, List<String>> errorMap, Boolean tipsWithBillNo);

	/**
	 * 对于单个登记单进行人员交叉信息的批量校验
	 *
	 */
	boolean doPersonCrossValidateForBatch(DynamicObject item, Map<String,
			List<String>> errorMap, List<Map<String, Object>> crossValidateResults, Boolean tipsWithBillNo);

	/**
	 * 判断单据是否处理离职的状态中
	 *
	 */
	boolean isExistQuiting(DynamicObject bill);

	/**
	 * 人员已离职判断,如果待生效的登记单据的事务类型为非离职事务,但是其任职经历已经离职,则对登记单进行查询,存在离职的,不能再登记
	 *
	 */
	boolean doValidatePersonQuitAlready(DynamicObject item, Map<String, List<String>> errorMap);

	/**
	 * 根据雇员ID获取人员企业关系
	 *
	 */
	Map<Long, DynamicObject> getEmpEntRelByEmpId(List<Long> empIds);

	/**
	 * 如果单据的事务类型为离职,判断人员是否存在其他的离职流程代办
	 *
	 */
	boolean validateQuit(DynamicObject item, Map<String, List<String>> errorMap);

	/**
	 * 如果是新的事项,则检查是否存在其他的新事项还处于未生成人事业务关系的数据(待审批)
	 *
	 */
	boolean validateTrial(DynamicObject item, Map<String, List<String>> errorMap);

	/**
	 * 试用期唯一性校验,导入或者批量登记时，使用此方法
	 *
	 */
	boolean validateTrial(DynamicObject bill, Map<String, List<String>> errorMap, DynamicObject trialPeriod);

	/**
	 * 批量进行人员交叉信息校验
	 *
	 */
	Map<String, Object> doPersonCrossValidateBatch(List<DynamicObject> items);

	/**
	 * 维护通用的方法,通过雇员ID查询有效的试用期数据
	 *
	 */
	DynamicObject[] queryTrialPeriodByEmployeeId(Collection<Long> employeeIds, boolean isTemporary);

	/**
	 * 维护通用的方法,通过任职经历查询有效的试用期数据
	 *
	 */
	DynamicObject[] queryTrialPeriodByAssignmentId(Collection<Long> assignIds);

	/**
	 * 修订受影响数据的版本信息
	 *
	 */
	void reviseVersionBatch(List<DynamicObject> affectedByDBUpdate);

	/**
	 * 批量返回试用期的数据
	 *
	 */
	Map<Long, DynamicObject> getTrialPeriodByEmpId(Collection<Long> employeeIds);

	/**
	 * 根据人员ID获取人员 卡片基础信息
	 *
	 */
	Map<String, Object> getCardFields(Long empId);

	/**
	 * 根据人员ID们获取人员 卡片基础信息
	 *
	 */
	List<Map<String, Object>> getCardFields(List<Long> empIds);

	/**
	 * 根据人员编号们获取人员 卡片基础信息
	 *
	 */
	List<Map<String, Object>> getCardFieldsByNumber(List<String> empNumbers);

	/**
	 * 判断是否是离职变更
	 *
	 */
	boolean isQuit(DynamicObject bill);

	/**
	 * 人员是否在试用期
	 */
	boolean isTrialPeriod(Long empId);

	/**
	 * Batch counterpart of isTrialPeriod(Long): it returns a Boolean per Long key instead of one
	 * primitive boolean.
	 */
	Map<Long, Boolean> isTrialPeriod(List<Long> empIds);

	/**
	 * 获取试用期内的人员状态id
	 */
	List<Long> getTrialLaborRelStatusIds();

	/**
	 * 根据人员ID获取包含部门的卡片基础信息
	 *
	 */
	Map<String, Object> getCardFieldsIncludeDepart(Long empId);
}
