/*
 * Helper routines for part-time bills. They build part-time end bills from an employee
 * position-org relation and mark the bills of employees no longer hired as discarded. They also
 * build the validation-result Excel export, which runs as a chain: getExcelHeads defines the
 * ordered columns, getExcelExportHeads turns them into head objects, buildExceportInfo makes one
 * row per record with the same keys, and getExcelUrl uploads the sheet. The creator, modifier and
 * org come from the current RequestContext.
 */
package kd.hr.hdm.business.application.parttime.service.helper;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeEndRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.sdk.hr.hdm.common.enums.parttime.PartTimeStatusEnum;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

import org.apache.commons.lang3.StringUtils;

public class ParttimeServiceHelper {
	
	private static final Log LOGGER = LogFactory.getLog(ParttimeServiceHelper.class);

	private static final HRBaseServiceHelper BOS_ORG_HELPER = new HRBaseServiceHelper("bos_org");
	
	/**
	 * 生成兼职结束单
	 * @return
	 */
	public static  DynamicObject genPartTimeEndBill(DynamicObject empPosOrgRel, DynamicObject actionDy, Date partEndDate) {
		DynamicObject partTimeEndBill = ParttimeEndRepository.getInstance().generate();
		// The id is set before the code rule is asked for a bill number, so the object passed to
		// CodeRuleServiceHelper already carries its id.
		long billId = ORM.create().genLongId("hdm_parttimeendbill");
		partTimeEndBill.set("id", billId);
		String billNo = CodeRuleServiceHelper.getNumber("hdm_parttimeendbill", partTimeEndBill, null);
		partTimeEndBill.set("billno", billNo);
		return createPartTimeEndBill(partTimeEndBill, empPosOrgRel, actionDy, partEndDate);
	}
	
	/**
	 * 生成兼职结束单(无id)
	 * @return
	 */
	public static  DynamicObject genPartTimeEndBillNoId(DynamicObject empPosOrgRel, DynamicObject actionDy, Date partEndDate) {
		// Unlike genPartTimeEndBill, no id or bill number is assigned here; the caller must supply
		// them before saving if needed.
		DynamicObject partTimeEndBill = ParttimeEndRepository.getInstance().generate();
		return createPartTimeEndBill(partTimeEndBill, empPosOrgRel, actionDy, partEndDate);
	}

	private static DynamicObject createPartTimeEndBill(DynamicObject partTimeEndBill, DynamicObject empPosOrgRel, DynamicObject actionDy,
			Date partEndDate) {
		// 设置修改和创建人字段
		setCreateField(partTimeEndBill);
		// Create and modify fields each call new Date separately, so the two timestamps can differ
		// by a few milliseconds.
		setModifyField(partTimeEndBill);
		// The end date is the last working day, and the change takes effect the next day: an end
		// date of day N gives b_effectivedate N+1.
		Date effectDate = HRDateTimeUtils.addDay(partEndDate, 1L);
		partTimeEndBill.set("bb_po_enddate", partEndDate);
		partTimeEndBill.set("b_effectivedate", effectDate);
		partTimeEndBill.set("lastworkdate", partEndDate);
		// 事由
		partTimeEndBill.set("affaction", actionDy);
		// 生成业务编码
		String barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), "PAE");
		// The barcode comes from the current time with the "PAE" prefix argument, so it differs
		// from the billno set by the code rule.
		partTimeEndBill.set("barcode", barCode);
		// 是否多分录
		partTimeEndBill.set("ismultientry", "0");
		//是否存在流程
		partTimeEndBill.set("isexistsworkflow", "0");
		// 当前用户归属组织
		long orgId = RequestContext.get().getOrgId();
		// The org is looked up in bos_org from the current request's org id, not taken from
		// empPosOrgRel.
		partTimeEndBill.set("org", BOS_ORG_HELPER.queryOne(Long.valueOf(orgId)));
		// Every generated bill starts with billstatus "A", no multiple entries and no workflow
		// flag.
		partTimeEndBill.set("billstatus", "A");
		partTimeEndBill.set("bb_po_tid",empPosOrgRel);
		// Runs only after bb_po_tid holds empPosOrgRel, with null as the second argument.
		PerChgBillTplLoadUtils.changeEmpposorgrel(partTimeEndBill, null, empPosOrgRel);
		return partTimeEndBill;
	}

	private static void setCreateField(DynamicObject dy) {
		// 当前用户
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		// 系统当前时间
		Date sysCurrentTime = new Date();
		dy.set("creator", userId);
		dy.set("createtime", sysCurrentTime);
	}

	private static void setModifyField(DynamicObject dy) {
		// 当前用户
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		// 系统当前时间
		Date sysCurrentTime = new Date();
		dy.set("modifier", userId);
		dy.set("modifytime", sysCurrentTime);
	}
	
	/**
	 * 员工的状态不在聘用中，把其兼职关系设置为废弃
	 * @param bills
	 * @return
	 */
	public static List<DynamicObject> getDiscardBills(List<DynamicObject> bills) {
		// Groups the input bills by employee id, so all bills of one employee are discarded or
		// kept together.
		Map<Long, List<DynamicObject>> employeeMap = groupByEmployeeId(bills);
		List<Long> employeeIdList = Lists.newArrayListWithExpectedSize(10);
		for (Long id: employeeMap.keySet()) {
			employeeIdList.add(id);
		}
		// 查询员工的聘用状态信息
		List<DynamicObject> empEntrelDyList = HRPIEmployeeRepository
			.listBatchEmpEntrelAttachs("id ,employee.id,ishired ", employeeIdList);
			// 根据员工ID构建员工Map
		Map<Long, DynamicObject> employeeStatusMap = empEntrelDyList.stream().collect(
			Collectors.toMap(empEntrel -> empEntrel.getLong("employee.id"), v -> v, (key1, key2) -> key1));
		List<DynamicObject> discardBills = new ArrayList<>();
		Iterator<Entry<Long, DynamicObject>> iterator = employeeStatusMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Long, DynamicObject> entry = iterator.next();
			DynamicObject statusDy = entry.getValue();
			if(null != statusDy) {
				// Only employees with a returned relation whose ishired is false are discarded;
				// employees with no returned relation keep their bills. Example: bills A and B for
				// employee 1 and C for employee 2, with employee 1 not hired, returns A and B,
				// each with parttimestatus "-1", and C is untouched.
				if (!statusDy.getBoolean("ishired")) {
					employeeMap.get(entry.getKey()).forEach(bill->{
						bill.set("parttimestatus", PartTimeStatusEnum.TERMINATE.getCode());
					});
					discardBills.addAll(employeeMap.get(entry.getKey()));
				}
			}
		}
		return discardBills;
	}

	private static Map<Long, List<DynamicObject>> groupByEmployeeId(List<DynamicObject> bills) {
		// Each bill starts a one-item list; the merge appends lists for the same bb_em_tid.id, so
		// bills keep their input order within each employee.
		return bills.stream()
			.collect(Collectors.toMap(bill -> bill.getLong("bb_em_tid.id"),
				bill -> {
					List<DynamicObject> list = new ArrayList<>();
					list.add(bill);
					return list;
				},
				(list1, list2) -> {
					list1.addAll(list2);
					return list1;
				}));
	}
	
	public static List<HRExportHeadObject> getExcelExportHeads(Map<String, String> excelHeads) {
		List<HRExportHeadObject> headdatalist = new ArrayList<>();
		// Head order follows the map's iteration order; the LinkedHashMap from getExcelHeads keeps
		// its insertion order.
		excelHeads.forEach((columnKey, columnAlias) -> {
			headdatalist.add(new HRExportHeadObject(columnKey, columnAlias));
		});
		return headdatalist;
	}
	
	/**
	 * 构建导出的校验结果Map
	 *
	 * @param failMap    reason
	 * @param erManFileMap 兼职异动单
	 * @return List<Map < String, Object>
	 */
	public static List<Map<String, Object>> buildExceportInfo(Map<Long, String> failMap,
															  Map<Long, Map<String, Object>> erManFileMap) {

		// One row per erManFileMap entry; a failMap id with no matching entry produces no row.
		List<Map<String, Object>> exportDataList = new ArrayList<>(erManFileMap.size());
		// 校验成功
		String success = ResManager.loadKDString("成功", "ParttimeServiceHelper_11", "hr-hdm-business");
		// 校验失败
		String fail = ResManager.loadKDString("失败", "ParttimeServiceHelper_12", "hr-hdm-business");
		for (Map.Entry<Long, Map<String, Object>> entry : erManFileMap.entrySet()) {
			Map<String, Object> erManFile = entry.getValue();
			// 单据字段信息Map<业务种类key, 字段及数据>
			Map<String, Object> map = new HashMap<>(16);

			// 当前行人员兼职档案信息key
			Long id = entry.getKey();
			// Row keys must match the column keys from getExcelHeads; the record's "number" value
			// fills the "worknumber" column.
			map.put("name", erManFile.get("name"));
			map.put("worknumber", erManFile.get("number"));
			map.put("empposrel.company.name", erManFile.get("company"));
			map.put("empposrel.adminorg.name", erManFile.get("adminorg"));
			map.put("empposrel.position.name", erManFile.get("position"));
			map.put("empposrel.job.name", erManFile.get("job"));
			
			// An id present in failMap gets the fail label and its reason; all other ids get the
			// success label and an empty description.
			if (failMap.containsKey(id)) {
				map.put("validate.result", fail);
				map.put("validate.description", failMap.get(id));
			} else {
				// 校验成功
				map.put("validate.result", success);
				map.put("validate.description", "");
			}
			exportDataList.add(map);
		}

		return exportDataList;
	}
	
	public static String getExcelUrl(String excelName, List<Map<String, Object>> exportDataList,
			List<HRExportHeadObject> headDataList) {
		try {
			// excelName must be non-null because it is trimmed. An IOException is logged and
			// rethrown as a KDException with systemError, so callers never see the checked
			// exception.
			return HRExportDataHelper.getExportExcelUrl(excelName.trim(), exportDataList, headDataList);
		} catch (IOException e) {
			LOGGER.error("upload result excel error: ", e);
			throw new KDException(e, BosErrorCode.systemError);
		}
		
	}
	
	public static Map<String, String> getExcelHeads() {
		// Insertion order sets the exported column order, and the keys are the field keys rows use
		// in buildExceportInfo.
		Map<String, String> map = new LinkedHashMap<>();
		map.put("name", ResManager.loadKDString("姓名", "ParttimeServiceHelper_1", "hr-hdm-business"));
		map.put("worknumber", ResManager.loadKDString("工号", "ParttimeServiceHelper_2", "hr-hdm-business"));
		map.put("empposrel.company.name", ResManager.loadKDString("兼职公司", "ParttimeServiceHelper_3", "hr-hdm-business"));
		map.put("empposrel.adminorg.name", ResManager.loadKDString("兼职部门", "ParttimeServiceHelper_4", "hr-hdm-business"));
		map.put("empposrel.position.name", ResManager.loadKDString("兼职岗位", "ParttimeServiceHelper_6", "hr-hdm-business"));
		map.put("empposrel.job.name", ResManager.loadKDString("兼职职位", "ParttimeServiceHelper_8", "hr-hdm-business"));
		map.put("validate.result", ResManager.loadKDString("校验结果", "ParttimeServiceHelper_9", "hr-hdm-business"));
		map.put("validate.description", ResManager.loadKDString("校验说明", "ParttimeServiceHelper_10", "hr-hdm-business"));
		return map;
	}

	/**
	 * @Description 任命解聘中的发文文号变更申请，获取人员及基于发文文号申请兼职时的提示内容
	 */
	public static String getAppDispatchNumChangeTip(DynamicObject appointRemoveRelObj,DynamicObject dataEntity) {

		StringBuilder tipContent = new StringBuilder();
		String personName = dataEntity.getString("bb_em_tid.name");
		String appDispatchNum = dataEntity.getString("appdispatchnum");

		// Placeholder {0} is the person name and {1} the dispatch number, both read from
		// dataEntity.
		tipContent.append(ResManager.loadKDString("系统检测到员工“{0}”已有基于发文文号“{1}”任命信息，确认根据该任命信息进行兼职申请？",
			"ParttimeServiceHelper_16", "hr-hdm-business", new Object[]{personName, appDispatchNum}));
		tipContent.append("\r\n");

		tipContent.append(ResManager.loadKDString("任命信息：", "ParttimeServiceHelper_17", "hr-hdm-business"));
		// Collects non-blank company and admin org names, then the position name, or the job name
		// only when the position is blank.
		List<String> appointRemoveInfoList = Lists.newArrayListWithExpectedSize(3);
		String companyName = appointRemoveRelObj.getString("company.name");
		if (StringUtils.isNotBlank(companyName)) {
			appointRemoveInfoList.add(companyName);
		}
		String adminOrgName = appointRemoveRelObj.getString("adminorgvid.name");
		if (StringUtils.isNotBlank(adminOrgName)) {
			appointRemoveInfoList.add(adminOrgName);
		}
		String positionName = appointRemoveRelObj.getString("positionvid.name");
		String jobName = appointRemoveRelObj.getString("jobvid.name");
		if (StringUtils.isNotBlank(positionName)) {
			appointRemoveInfoList.add(positionName);
		} else if (StringUtils.isNotBlank(jobName)) {
			appointRemoveInfoList.add(jobName);
		}
		// Joins the parts with "/": company C, blank admin org, blank position and job J give
		// "C/J". If all parts are blank, nothing follows the label.
		tipContent.append(String.join("/", appointRemoveInfoList));

		return tipContent.toString();
	}
}
