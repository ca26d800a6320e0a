/*
 * Validates the rows of a transfer batch import. Each row is an EntryImportWrapper that holds the
 * row's JSON and a ValidateContext, which collects error messages keyed by check name. The checks
 * run in two phases. Before data initialization, each row gets required-field checks, and only
 * rows that passed go on to the effective-date check against position and job records. After
 * initialization, batch-level checks (licence, duplicate position or job, virtual org, job system
 * scheme, personnel-change overlap and job permission) run on the whole list, followed by a
 * per-row company check. Every predicate returns true, so results travel only through the
 * contexts, and most remote-service failures are rethrown as KDException, which stops validation
 * of the whole batch.
 */
package kd.hr.hdm.business.application.transfer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.odc.service.CommonPermissionValidateService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportValidator;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.application.transfer.helper.TransferJobscmHelper;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.application.transfer.service.TransferEntryImportValidateService;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;
import kd.hr.hdm.business.infrastructure.client.hpfs.PersonalChangeExternalService;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.hr.hpfs.business.application.service.cert.ILicenseCertApplicationService;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;

/**
 * 导入校验
 */
public class TransferEntryImportValidateServiceImpl implements TransferEntryImportValidateService {

	/**
	 * Shared logger; most checks log their start and end, so a batch run can be traced step by
	 * step.
	 */
	private static final Log LOGGER = LogFactory.getLog(TransferEntryImportValidateServiceImpl.class);

	/**
	 * Field read from admin org detail records to tell whether an org is virtual; its value is
	 * compared as text against "true".
	 */
	private static final String IS_VIRTUAL_ORG = "isvirtualorg";


	/**
	 * First-phase check over the whole list: required fields per row, then the date check on the
	 * rows that are still clean.
	 */
	@Override
	public Predicate<List<EntryImportWrapper>> beforeDataInitValidate() {

		return entryImportWrappers -> {
			// The boolean from doCommonValidate is ignored; any failures are recorded in each
			// row's own context.
			entryImportWrappers.forEach(temp -> doCommonValidate().test(temp));
			// A row goes on only if its result map is completely empty, so any earlier result
			// excludes it, whatever its key. For example, if 2 of 5 rows lack the transfer reason,
			// only the other 3 reach validateBusinessFieldDate.
			List<EntryImportWrapper> collect = entryImportWrappers.stream().filter(temp -> temp.getValidateContext().getValidateResult().size() < 1).collect(Collectors.toList());
			// The date check runs once over the filtered list, so the external job and position
			// lookups are made per batch rather than per row.
			validateBusinessFieldDate().test(collect);

			return true;
		};
	}


	/**
	 * Second-phase check: the batch checks see every row, including rows that are already flagged,
	 * and then each row gets the company check.
	 */
	@Override
	public Predicate<List<EntryImportWrapper>> afterDataInitValidate() {
		return entryImportWrappers -> {
			// Predicate.and evaluates left to right and stops at the first false. Because each of
			// these returns true, all six run in this order; if one ever returned false, the
			// checks after it would be skipped without notice.
			validateLicence()
					.and(validateSamePosition())
					.and(checkVirtualOrg())
					.and(validateJobScm())
					.and(crossValidateBatch())
					.and(validateJobRelPerm())
			.test(entryImportWrappers);
			// The per-row company check runs after all the batch checks, whatever they found.
			entryImportWrappers.forEach(temp->doBusinessValidate().test(temp));
			return true;
		};
	}


	/**
	 * Checks job-relation permission for each row. It builds one transfer batch entry object per
	 * row, asks TransferJobRelPermValidateService for a message, and stores any non-empty message
	 * under "validateJobRelPerm".
	 */
	private Predicate<List<EntryImportWrapper>> validateJobRelPerm() {
		return entryImportWrappers -> {
			LOGGER.info("start EntryImportValidateServiceImpl validateJobRelPerm");
			try {
				// Null or empty input returns at once, before the service is built.
				if (null == entryImportWrappers || entryImportWrappers.size() <= 0) {
					return true;
				}

				// The built list is index-aligned with the wrappers, and the loop below relies on
				// that to pair row i with object i.
				List<DynamicObject> transferDys = importBillDataToOnBrdData(entryImportWrappers);
				LOGGER.info("TransferEntryImportValidateServiceImpl start new CommonPermissionValidateService, data size:{}", transferDys.size());
				TransferJobRelPermValidateService validateService = new TransferJobRelPermValidateService(transferDys, "hdm_transferbatchentry");
				LOGGER.info("TransferEntryImportValidateServiceImpl end new CommonPermissionValidateService");
				for (int index = 0; index < entryImportWrappers.size(); index++) {
					EntryImportWrapper entryImportWrapper = entryImportWrappers.get(index);
					DynamicObject transferDy = transferDys.get(index);
					// The service is built once for the whole batch and then asked row by row, so
					// each validate call sees the same preloaded batch data.
					String errorMsg = validateService.validate(transferDy);
					if (HRStringUtils.isNotEmpty(errorMsg)) {
						entryImportWrapper.getValidateContext().setResult("validateJobRelPerm", errorMsg);
					}
				}
			} catch (Exception e) {
				LOGGER.info("error EntryImportValidateServiceImpl validateJobRelPerm", e);
				// Any failure, including one thrown while building the service, becomes a system
				// error, so the import stops instead of leaving some rows unchecked.
				throw new KDException(e, BosErrorCode.systemError);
			} finally {
				LOGGER.info("end EntryImportValidateServiceImpl validateJobRelPerm");
			}
			return true;
		};
	}


	/**
	 * For each row, the helper inspects the row's JSON. A true answer means the row fails and
	 * receives the message asking for the job system scheme linked to the job, under key
	 * "getImportJobscmIdsByOnbrd".
	 */
	private Predicate<List<EntryImportWrapper>> validateJobScm() {
		return entryImportWrappers -> {
			LOGGER.info("start EntryImportValidateServiceImpl validateJobScm");
			try {
				// An exception from the helper ends the loop at that row, so later rows stay
				// unchecked before the error is rethrown as a system error.
				entryImportWrappers.forEach(entryImportWrapper -> {
					JSONObject jsonObject = entryImportWrapper.getJsonObject();
					boolean jobscmHasRefPosList = TransferJobscmHelper.getInstance().getImportJobscmIdsByOnbrd(jsonObject);
					if(jobscmHasRefPosList){
						LOGGER.info("start validatePartTimeAndDisPatchProfile getImportJobscmIdsByOnbrd return");
						entryImportWrapper.getValidateContext().setResult("getImportJobscmIdsByOnbrd", ResManager.loadKDString("请填写职位关联的职位体系方案。", "TransferEntryImportValidateServiceImpl_1", "hr-hdm-business"));
					}
				});
			} catch (Exception e) {
				LOGGER.info("error EntryImportValidateServiceImpl validateJobScm", e);
				throw new KDException(e, BosErrorCode.systemError);
			} finally {
				LOGGER.info("end EntryImportValidateServiceImpl validateJobScm");
			}
			return true;
		};
	}

	/**
	 * 简单一些的校验，不依托于某一个独立的上下文
	 *
	 * @return
	 */
	@Override
	public Predicate<EntryImportWrapper> doCommonValidate() {
		return temp -> {
			// The message is built once because it serves two uses: it is passed to the customized
			// validator and written straight into the context below.
			String errorMsg = ResManager.loadKDString("“岗位”和“职位”不能同时为空，请至少填写一个。", "EntryImportValidateServiceImpl_36", "hr-hdm-business");

			// Chains the required-field validators for employee number, change action, transfer
			// reason and target department. What each one records, and what it returns on failure,
			// is decided by EntryImportValidator.
			Predicate<EntryImportWrapper> validate = EntryImportValidator.NOT_EMPTY.testOnNotEmpty("bb_em_tid", ResManager.loadKDString("请填写“工号”。", "EntryImportValidateServiceImpl_0", "hr-hdm-business"))
					.and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("affaction", ResManager.loadKDString("请填写“变动操作”。", "EntryImportValidateServiceImpl_1", "hr-hdm-business")))
					.and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("chgreason", ResManager.loadKDString("请填写“调动原因”。", "EntryImportValidateServiceImpl_4", "hr-hdm-business")))
					.and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("aorg", ResManager.loadKDString("请填写“调入部门”。", "EntryImportValidateServiceImpl_5", "hr-hdm-business")))
					.and(EntryImportValidator.CUSTOMIZE.testOnCustomized("aposition", errorMsg, obj -> {
						// The custom rule reads aposition and ajob straight from the row's JSON
						// and records the error only when both are absent. It returns true in
						// every case, so it reports through the context and never through its
						// result.
						JSONObject jsonObject = obj.getJsonObject();
						Object aPositionObj = jsonObject.get("aposition");
						Object aJobObj = jsonObject.get("ajob");
						if (Objects.isNull(aPositionObj) && Objects.isNull(aJobObj)) {
							temp.getValidateContext().setCompleteValidResult("positionAndJobAllEmpty", errorMsg);
							return true;
						}
						return true;
					}));
			// The chain's boolean is discarded; only what the validators wrote into the context
			// matters.
			validate.test(temp);
			return true;
		};
	}


	@Override
	public Predicate<EntryImportWrapper> doBusinessValidate() {
		// Per-row business checks. At present only the company check runs here, and the row always
		// passes the predicate itself.
		return temp -> {
			LOGGER.info("start doBusinessValidate");

			validateCompanyWhetherEquals().test(temp);

			LOGGER.info("end doBusinessValidate");
			return true;
		};
	}

	/**
	 * 校验当前导入数据中的岗位职位是否重复
	 * 1、批次中的数据判重
	 * 2、与在途数据重复
	 * 3、与有效任职信息重复
	 *
	 * @return
	 */
	public Predicate<List<EntryImportWrapper>> validateSamePosition() {
		// Runs four duplicate and standard-position checks in turn on the same list. Each writes
		// under its own key, so one row can collect several of these errors.
		return entryImportWrappers -> {
			LOGGER.info("start validateSamePosition");
			//1
			checkRepeatInBatch(entryImportWrappers);
			//2
			samePosAndJobTransferValidator(entryImportWrappers);
			//3
			sameJobAndPosEmppoValidator(entryImportWrappers);
            // 按组织的评定职位管控配置校验调入岗位/职位
            validateStdPosition(entryImportWrappers);
			return true;
		};
	}

    /**
     * 按组织的评定职位管控配置校验调入岗位/职位
     *
     * @param entryImportWrappers
     */
    private void validateStdPosition(List<EntryImportWrapper> entryImportWrappers) {
        // Null or empty input is a no-op, so neither the permission service nor the config lookups
        // are touched.
        if (null == entryImportWrappers || entryImportWrappers.size() <= 0) {
            return;
        }
        List<DynamicObject> transferDys = importBillDataToOnBrdData(entryImportWrappers);
        LOGGER.info("TransferEntryImportValidateServiceImpl start new CommonPermissionValidateService, data size:{}", transferDys.size());
        // The permission service is built once for the batch with the current user's id from the
        // request context, then asked about each row in turn.
        CommonPermissionValidateService validateService = new CommonPermissionValidateService(transferDys, "hdm_transferbatchentry", "hdm", RequestContext.get().getCurrUserId());
        LOGGER.info("TransferEntryImportValidateServiceImpl end new CommonPermissionValidateService");
        for (int index = 0; index < entryImportWrappers.size(); index++) {
            EntryImportWrapper entryImportWrapper = entryImportWrappers.get(index);
            DynamicObject transferDy = transferDys.get(index);
            // org_id, read from the built object, selects the per-org setting for whether
            // evaluation jobs are controlled. That flag is passed to validate and changes what it
            // checks for this row.
            long orgId = transferDy.getLong("org_id");
            String errorMsg = validateService.validate(transferDy, HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId));
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                entryImportWrapper.getValidateContext().setResult("validateStdPosition", errorMsg);
            }
        }
    }

    /**
     * Builds one empty hdm_transferbatchentry object per row and copies in the target department,
     * position, job and evaluation job JSON. This lets services that expect entity objects read
     * the imported values. The output has the same order and size as the input; 10 is only the
     * initial capacity.
     */
    private List<DynamicObject> importBillDataToOnBrdData(List<EntryImportWrapper> entryImportWrappers) {
        List<JSONObject> jsonObjects = entryImportWrappers.stream().map(entryImportWrapper -> entryImportWrapper.getJsonObject()).collect(Collectors.toList());
        List<JSONObject> entryEntities = jsonObjects.stream().map(e -> e.getJSONObject("entryentity")).collect(Collectors.toList());
        List<DynamicObject> transferBillList = new ArrayList<>(10);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_transferbatchentry");
        for (int i = 0; i < jsonObjects.size(); i++) {
            JSONObject transferEntry = jsonObjects.get(i);
            // Each row gets a fresh object, so no state is shared between rows.
            DynamicObject transferInfo = helper.generateEmptyDynamicObject();
            transferInfo.set("aorg", transferEntry.getJSONObject("aorg"));//调入部门
            transferInfo.set("aposition", transferEntry.getJSONObject("aposition"));//调入岗位
            transferInfo.set("ajob", transferEntry.getJSONObject("ajob"));//调入职位
            transferInfo.set("aevaluationjob", transferEntry.getJSONObject("aevaluationjob"));//评定职位
            transferBillList.add(transferInfo);
        }
        return transferBillList;
    }

    /**
	 * 批次导入内数据判重
	 *
	 * @param entryImportWrappers
	 */
	private void checkRepeatInBatch(List<EntryImportWrapper> entryImportWrappers) {
		// Groups the rows by employee id. Every row must yield a non-null id here, because
		// Collectors.groupingBy throws a NullPointerException on a null key.
		Map<Long, List<EntryImportWrapper>> groupByEmp = entryImportWrappers.stream().collect(Collectors.groupingBy(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "bb_em_tid")));
		groupByEmp.forEach((empId, entryImportWrapperList) -> {
			//主要是防止此人批次数据只有1
			if (entryImportWrapperList.size() <= 1) {
				return;
			}
			// Each row is compared against all of its employee's rows, itself included, so a count
			// above 1 means at least one other row matches.
			entryImportWrapperList.forEach(entryImportWrapper -> {
				JSONObject jsonObject = entryImportWrapper.getJsonObject();
				Long currPositionId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_position");
				Long currJobId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_job");
				Long currOrgId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_adminorg");
				// A non-zero position id takes priority and is compared by position alone. For
				// example, one employee's rows with positions 5, 5 and 7 give counts 2, 2 and 1,
				// so only the first two rows are flagged.
				if (currPositionId != null && currPositionId != 0L) {
					//1对该岗位是否有多次变动
                    List<EntryImportWrapper> repeatData = entryImportWrapperList.stream().filter(empOtherData -> {
                        Long tempPositionId = JsonObjectUtil.jsonObject2Long.apply(empOtherData.getJsonObject(),
                                "ba_po_position");
                        return Objects.nonNull(tempPositionId) && currPositionId == tempPositionId.longValue();
                    }).collect(Collectors.toList());
					if (repeatData.size() > 1) {
						entryImportWrapper.getValidateContext().setResult("checkRepeatInBatch", ResManager.loadKDString("当前导入批次数据存在相同岗位/职位的调动信息，请调整。", "TransferValidatorServiceImpl_57", "hr-hdm-business"));
					}
				} else if (currJobId != null && currJobId != 0L) {

					// A job cannot be compared without an org, so such a row is skipped without
					// any error.
					if (currOrgId == null) {
						return;
					}
					// Job duplicates count only rows that have no position and match both job and
					// org. Two rows with job 3 in org 9 and no position are both flagged; a row
					// with job 3 in org 8 is not.
					List<EntryImportWrapper> repeatData = entryImportWrapperList.stream().filter(empOtherData -> {
                        Long tempPositionId = JsonObjectUtil.jsonObject2Long.apply(empOtherData.getJsonObject(),
                                "ba_po_position");
                        Long tempJobId = JsonObjectUtil.jsonObject2Long.apply(empOtherData.getJsonObject(),
                                "ba_po_job");
                        Long tempAdminOrgId = JsonObjectUtil.jsonObject2Long.apply(empOtherData.getJsonObject(),
                                "ba_po_adminorg");
                        //若该数据岗位字段有值，则无需校验非岗位字段
                        if (tempPositionId != null && tempPositionId.longValue() != 0L) {
                            return false;
                        }
                        return Objects.nonNull(tempJobId) && Objects.nonNull(tempAdminOrgId)
                                && currJobId.longValue() == tempJobId.longValue()
                                && currOrgId.longValue() == tempAdminOrgId.longValue();
                    }).collect(Collectors.toList());
					if (repeatData.size() > 1) {
						entryImportWrapper.getValidateContext().setResult("checkRepeatInBatch", ResManager.loadKDString("当前导入批次数据存在相同岗位/职位的调动信息，请调整。", "TransferValidatorServiceImpl_57", "hr-hdm-business"));
					}
				} else {
					LOGGER.info("start validatePartTimeAndDisPatchProfile node5 return");
					// The both-empty error is raised here only for employees with more than one
					// row, because single-row employees returned early above.
					entryImportWrapper.getValidateContext().setResult("positionAndJobAllEmpty", ResManager.loadKDString("“岗位”和“职位”不能同时为空，请至少填写一个。", "TransferValidatorServiceImpl_56", "hr-hdm-business"));
				}
			});
		});
	}

	/**
	 * 不允许与已有任职同岗位/职位
	 *
	 * @param entryImportWrappers
	 */
	private void sameJobAndPosEmppoValidator(List<EntryImportWrapper> entryImportWrappers) {
		// Distinct employee ids drive one bulk query for existing assignment relations. Grouping
		// the results by employee.id lets each row look only at its own employee's records.
		List<Long> empIds = entryImportWrappers.stream().map(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "bb_em_tid")).distinct().collect(Collectors.toList());
		DynamicObject[] expInfo = AssignmentRepository.getInstance().getEmpposorgrelsByEmpID(empIds);
		// If no relation exists for any employee in the batch, the check records nothing.
		if (HRArrayUtils.isNotEmpty(expInfo)) {
            Map<Long, List<DynamicObject>> groupEmpId =
                Arrays.stream(expInfo).collect(Collectors.groupingBy(expDy -> expDy.getLong("employee.id")));

			entryImportWrappers.forEach(entryImportWrapper -> {
				long empId = JsonObjectUtil.jsonObject2Long.apply(entryImportWrapper.getJsonObject(), "bb_em_tid");
				String employeeName = JsonObjectUtil.jsonObject2String.apply(entryImportWrapper.getJsonObject().getJSONObject("bb_em_tid"), "name");
				// The effective date must be present: it is formatted for the message and compared
				// against each record's end date below.
				Date effectDate = entryImportWrapper.getJsonObject().getDate("b_effectivedate");
				String effectDateStr = HRDateTimeUtils.format(effectDate, "yyyy-MM-dd");
				// bb_po_tid is compared with each record's id, so the record the row itself refers
				// to is left out and the row cannot conflict with it.
				long bbPoTid = JsonObjectUtil.jsonObject2Long.apply(entryImportWrapper.getJsonObject(), "bb_po_tid");
				List<DynamicObject> expDys = groupEmpId.get(empId);
				if (HRCollUtil.isNotEmpty(expDys)) {
					JSONObject jsonObject = entryImportWrapper.getJsonObject();
					Long currOrg = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_adminorg");
					Long currPositionId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_position");
					Long currJobId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_job");
					if (currPositionId != null && currPositionId != 0L) {
						// A conflict is another record with the same org and position whose end
						// date is on or after the row's effective date. A record that ended the
						// day before the effective date does not conflict; one that ends on that
						// day does.
						boolean anyMatch = expDys.stream().anyMatch(expDy -> {
							return bbPoTid != expDy.getLong("id")
									&& currOrg==expDy.getLong("adminorg.boid")
									&& currPositionId == expDy.getLong("position.boid")
									&& effectDate.compareTo(expDy.getDate("enddate")) <= 0;
						});
						if (anyMatch) {
							entryImportWrapper.getValidateContext().setResult("sameJobAndPosEmppoValidator", ResManager.loadKDString("{0}在{1}已存在相同岗位的任职，请重新调整。", "TransferValidatorServiceImpl_60", "hr-hdm-business", employeeName,effectDateStr));
						}
					} else if(currJobId != null && currJobId != 0L) {
						if(currOrg == null){
							return;
						}
						// For job-only rows, only records without a position count. They are
						// matched on org and job, with the same end-date rule.
						boolean anyMatch = expDys.stream().anyMatch(expDy -> {
							return bbPoTid != expDy.getLong("id")
									&& HRObjectUtils.isEmpty(expDy.getLong("position"))
									&& currOrg==expDy.getLong("adminorg.boid")
									&& currJobId == expDy.getLong("job.boid")
									&& effectDate.compareTo(expDy.getDate("enddate")) <= 0;
						});
						if(anyMatch){
							entryImportWrapper.getValidateContext().setResult("sameJobAndPosEmppoValidator", ResManager.loadKDString("{0}在{1}已存在相同职位的任职，请重新调整。", "TransferValidatorServiceImpl_61", "hr-hdm-business",employeeName,effectDateStr));
						}
					} else {
						LOGGER.info("start validatePartTimeAndDisPatchProfile node5 return");
						// The both-empty error is reached only for employees who already have
						// relation records; rows of other employees are not checked here.
						entryImportWrapper.getValidateContext().setResult("positionAndJobAllEmpty", ResManager.loadKDString("“岗位”和“职位”不能同时为空，请至少填写一个。", "TransferValidatorServiceImpl_56", "hr-hdm-business"));
					}
				}
			});
		}
	}

	/**
	 * 不允许与在途生效中调动同岗位
	 *
	 * @param entryImportWrappers
	 */
	private void samePosAndJobTransferValidator(List<EntryImportWrapper> entryImportWrappers) {
		// One query fetches the in-flight transfer bills for the distinct employee ids; the bills
		// are then grouped by bb_em_tid.id.
		List<Object> empIds = entryImportWrappers.stream().map(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "bb_em_tid")).distinct().collect(Collectors.toList());
		DynamicObject[] onTheWayBills = ITransferBillApplicationService.getInstance().listOnTheWayBillsByEmpId(Lists.newArrayList(empIds));
		if (HRArrayUtils.isNotEmpty(onTheWayBills)) {
            Map<Long, List<DynamicObject>> groupByEmpId =
                Arrays.stream(onTheWayBills).collect(Collectors.groupingBy(bill -> bill.getLong("bb_em_tid.id")));

			entryImportWrappers.forEach(entryImportWrapper -> {
				long empId = JsonObjectUtil.jsonObject2Long.apply(entryImportWrapper.getJsonObject(), "bb_em_tid");
				List<DynamicObject> bills = groupByEmpId.get(empId);
				if (HRCollUtil.isNotEmpty(bills)) {

					JSONObject jsonObject = entryImportWrapper.getJsonObject();
					Long currPositionId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_position");
					Long currJobId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_job");
					// A non-zero position is matched against ba_po_position.boid of any in-flight
					// bill for the same employee. No date is considered, so any such bill with the
					// same position conflicts.
					if (currPositionId != null && currPositionId != 0L) {
						boolean anyMatch = bills.stream().anyMatch(onTheWayBill -> {
							return currPositionId == onTheWayBill.getLong("ba_po_position.boid");
						});
						if (anyMatch) {
							entryImportWrapper.getValidateContext().setResult("samePosAndJobTransferValidator", ResManager.loadKDString("已存在相同岗位/职位的调动单据，请重新调整。", "TransferValidatorServiceImpl_51", "hr-hdm-business"));
						}
					} else if(currJobId != null && currJobId != 0L) {
						// The job branch needs the org as well; a row without one is skipped
						// without any error.
						Long currOrg = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_adminorg");
						if(currOrg == null){
							return;
						}
						boolean anyMatch = bills.stream().anyMatch(onTheWayBill -> {
							return currOrg == onTheWayBill.getLong("ba_po_adminorg.boid")
									&& currJobId == onTheWayBill.getLong("ba_po_job.boid");
						});
						if(anyMatch){
							entryImportWrapper.getValidateContext().setResult("samePosAndJobTransferValidator", ResManager.loadKDString("已存在相同岗位/职位的调动单据，请重新调整。", "TransferValidatorServiceImpl_51", "hr-hdm-business"));
						}
					} else {
						LOGGER.info("start validatePartTimeAndDisPatchProfile node5 return");
						// As in the other duplicate checks, the both-empty error appears only for
						// employees who have in-flight bills.
						entryImportWrapper.getValidateContext().setResult("positionAndJobAllEmpty", ResManager.loadKDString("“岗位”和“职位”不能同时为空，请至少填写一个。", "TransferValidatorServiceImpl_56", "hr-hdm-business"));
					}
				}
			});
		}
	}


	/**
	 * Checks that the entered transfer date is not before the first effective date of the chosen
	 * position, job or evaluation job. Numbers are collected into sets so each external service is
	 * called once per batch; compareDate then applies the resulting number-to-date maps row by
	 * row.
	 */
	public Predicate<List<EntryImportWrapper>> validateBusinessFieldDate() {
		return entryImportWrappers -> {

			Set<String> positionSet = new HashSet<>();
			Set<String> jobSet = new HashSet<>();
			Set<String> evaluationJobSet = new HashSet<>();
			for (EntryImportWrapper entryImportWrapper : entryImportWrappers) {
				JSONObject jsonObject = entryImportWrapper.getJsonObject();
				// 评定职位
				JSONObject evaluationJob = jsonObject.getJSONObject("aevaluationjob");
				if (evaluationJob != null) {
					evaluationJobSet.add(evaluationJob.getString("number"));
				}
				JSONObject aposition = jsonObject.getJSONObject("aposition");
				JSONObject ajob = jsonObject.getJSONObject("ajob");
				// A job number is collected only when no position is given. This matches
				// compareDate, which checks the job only in that case.
				if (aposition != null) {
					String  positionNumber = aposition.getString("number");
					positionSet.add(positionNumber);
				} else if (ajob != null){
					String  jobNumber = ajob.getString("number");
					jobSet.add(jobNumber);
				}
			}

			// Both job lookups go through the same service; preResolveDate turns each response
			// into a map from number to first effective date.
			HrApiResponse jobHisSimpleInfo = JobExternalService.getInstance().invokeQueryJobHisInfoByNumberToMap(new ArrayList<>(jobSet), null);
			HrApiResponse evaluationJobHisInfo  = JobExternalService.getInstance().invokeQueryJobHisInfoByNumberToMap(new ArrayList<>(evaluationJobSet), null);
			Map<String, Date> jobNumberAndDate = preResolveDate(jobHisSimpleInfo);
			Map<String, Date>  evaluationJobNumberAndDate = preResolveDate(evaluationJobHisInfo);
			// Positions are queried as of the current time, asking only for firstbsed and number.
			// If the call fails or returns nothing, the map stays empty and every row skips the
			// position comparison.
			HrApiResponse<List<DynamicObject>> hrApiResponse = PositionExternalService.getInstance().queryPositionHisByNumber(new ArrayList(positionSet), new Date(), String.join(",", Lists.newArrayList("firstbsed", "number")));
			List<DynamicObject> positionHisSimpleData = hrApiResponse.getData();
			Map<String, Date> positionNumberAndDate = Maps.newHashMap();
			if(hrApiResponse.isSuccess()){
				if (HRCollUtil.isNotEmpty(positionHisSimpleData)){
					// Entries missing either field are dropped, and when a number repeats, the
					// first date is kept.
					positionNumberAndDate = positionHisSimpleData.stream().filter(temp -> Objects.nonNull(temp.getDate("firstbsed")) && Objects.nonNull(temp.getString("number")))
							.collect(Collectors.toMap(temp->(String) temp.get("number"), temp->temp.getDate("firstbsed"), (k1, k2)->k1));
				}
			}
			compareDate(entryImportWrappers, positionNumberAndDate, jobNumberAndDate, evaluationJobNumberAndDate);
			return true;
		};

	}

	/**
	 * Applies the date maps row by row. Errors are stored with setCompleteValidResult, and the
	 * message quotes the date the user entered.
	 */
	private void compareDate(List<EntryImportWrapper> entryImportWrappers, Map<String, Date> positionNumberAndDate, Map<String, Date> jobNumberAndDate, Map<String, Date> evaluationJobNumberAndDate) {
		entryImportWrappers.forEach(entryImportWrapper -> {
			JSONObject jsonObject = entryImportWrapper.getJsonObject();
			Date userInputDate;
			String formatDate;
			try {
				// 调动日期 / 计划日期
				Date transferdate = jsonObject.getDate("transferdate");
				Date plandate = jsonObject.getDate("plandate");
				// The transfer date takes precedence over the plan date; formatDate is that chosen
				// date as yyyy-MM-dd.
				userInputDate = transferdate != null ? transferdate : plandate;
				formatDate = HRDateTimeUtils.format(userInputDate, "yyyy-MM-dd");
			} catch (Exception e) {
				// If JSON cannot read the value as a date, getDate throws. The row then gets a
				// date-format error and skips the rest of its checks.
				entryImportWrapper.setCompleteValidResult("compareDate", ResManager.loadKDString("“调动日期”格式有误，请修改。", "EntryImportValidateServiceImpl_33", "hr-hdm-business"));
				LOGGER.info("compareDate dateformat exception ", e);
				return;
			}

			// 评定职位
			JSONObject evaluationJobJson = jsonObject.getJSONObject("aevaluationjob");
			if (evaluationJobJson != null) {

				String evaluationJobNumber = evaluationJobJson.getString("number");
				Date date = evaluationJobNumberAndDate.get(evaluationJobNumber);
				if(Objects.nonNull(date) && Objects.nonNull(userInputDate)){
					// before is strict, so an entered date equal to the first effective date
					// passes. If the first date is the 10th and the entered date is the 9th, the
					// row is flagged.
					boolean before = userInputDate.before(date);
					if (before) {
						// The evaluation job uses its own key, so its error can stand beside a
						// position or job error on the same row.
						entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate1", String.format(ResManager.loadKDString("当前所填的评定职位的生效日期晚于%s", "", ""), formatDate));
					}
				}
			}
			// 岗位 / 职位
			JSONObject aposition = jsonObject.getJSONObject("aposition");
			JSONObject ajob = jsonObject.getJSONObject("ajob");
			// As when the numbers were collected, a position takes priority and the job is checked
			// only when there is no position.
			if (aposition != null){
				String positionNumber = aposition.getString("number");
				Date positionFirstBesd = positionNumberAndDate.get(positionNumber);
				if(Objects.nonNull(positionFirstBesd)){
					// Evaluation jobs, positions and jobs missing from their map are passed over,
					// so an unknown number never fails this check.
					boolean positionBefore = userInputDate.before(positionFirstBesd);
					if (positionBefore) {
						entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate", String.format(ResManager.loadKDString("当前所填的岗位的生效日期晚于%s", "", ""), formatDate));
					}
				}
			}else if (ajob != null) {
				String jobNumber = ajob.getString("number");
				Date jobFirstBesd = jobNumberAndDate.get(jobNumber);
				if (Objects.nonNull(jobFirstBesd)) {
					boolean jobBefore = userInputDate.before(jobFirstBesd);
					if (jobBefore) {
						entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate", String.format(ResManager.loadKDString("当前所填的任职职位的生效日期晚于%s", "", ""), formatDate));
					}
				}
			}
		});
	}

	/**
	 * Turns a job-history response into a map from number to first effective date. A null
	 * response, or data that is neither a DynamicObjectCollection nor a List, gives an empty map.
	 * Entries missing either value are dropped, and the first date wins when a number repeats.
	 */
	private Map<String, Date> preResolveDate(HrApiResponse invokeResult){
		if(invokeResult == null){return new HashMap<>(16);}
		Object data = invokeResult.getData();
		// The collection branch is tested first, so its entries are read as DynamicObjects through
		// get rather than as plain maps.
		if (data instanceof DynamicObjectCollection) {
			DynamicObjectCollection maps = (DynamicObjectCollection) data;
			return maps.stream().filter(temp -> Objects.nonNull(temp.get("firstbsed")) && Objects.nonNull(temp.get("number")))
					.collect(Collectors.toMap(temp -> (String) temp.get("number"), temp -> (Date) temp.get("firstbsed"), (k1, k2) -> k1));
		} else if(data instanceof List){
			List<Map<String, Object>> maps = (List<Map<String, Object>>)data;
			// The raw Map cast keeps the values as stored; they are not converted to String or
			// Date.
			return (Map) maps.stream().filter(temp -> Objects.nonNull(temp.get("firstbsed")) && Objects.nonNull(temp.get("number")))
					.collect(Collectors.toMap(temp ->temp.get("number"), temp ->temp.get("firstbsed"), (k1, k2) -> k1));
		}else {
			return new HashMap<>(16);
		}
	}

	/**
	 * 校验 '调入公司' 和 '调出公司' 是否允许相等
	 *   - 跨公司调动时，该等字段不允许相等
	 *   - 公司内调动时，该等字段需相等
	 *
	 * @return
	 */
	private Predicate<EntryImportWrapper> validateCompanyWhetherEquals() {

		// Compares the outgoing and target company ids against the row's action id. With both
		// companies at 10 and action 201060, an acompany error is recorded; with different
		// companies and action 201050, the opposite error is recorded. Other action ids are not
		// checked.
		return temp -> {
			LOGGER.info("start validateCompanyWhetherEquals");
			JSONObject jsonObject = temp.getJsonObject();
			ValidateContext validateContext = temp.getValidateContext();

			JSONObject affActionJSON = jsonObject.getJSONObject("affaction");
			// affaction must be present as an object with an id, because its id is read without a
			// null check.
			Long affActionId = affActionJSON.getLong("id");
			long bCompanyId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "bcompany");
			long aCompanyId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "acompany");
			boolean comRemained = bCompanyId == aCompanyId;
			if (comRemained && 201060L == affActionId) {
				//跨公司调动时，该等字段相等
				validateContext.setCompleteValidResult("acompany", ResManager.loadKDString("跨公司调动时，调入公司与调出公司不能相同，请修改。", "EntryImportValidateServiceImpl_14", "hr-hdm-business"));
			} else if (!comRemained && 201050L == affActionId) {
				//公司内调动时，该等字段不相等
				validateContext.setCompleteValidResult("acompany", ResManager.loadKDString("公司内调动时，调入公司应与调出公司相同。", "EntryImportValidateServiceImpl_13", "hr-hdm-business"));
			}

			LOGGER.info("end validateCompanyWhetherEquals");
			return true;
		};
	}

	/**
	 * 校验导入人员的许可
	 *
	 * @return
	 */
	private Predicate<List<EntryImportWrapper>> validateLicence() {
		// Checks the licence status of every employee in the batch with one service call.
		return entryImportWrappers -> {
			try{
				// Collecting the ids into a set means an employee with several rows is sent only
				// once.
				Set<Long> empIds = entryImportWrappers.stream().map(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "bb_em_tid")).collect(Collectors.toSet());
				Map<Long, Map<String, Object>> license = ILicenseCertApplicationService.getInstance().validateEmployeeLicenseSign(empIds);
				// An empty answer means no licensed employee was found, so every row is flagged
				// with the same message.
				if (license.isEmpty()) {
					String message = ResManager.loadKDString("未检查到许可人员。", "EntryImportValidateServiceImpl_19", "hr-hdm-business");
					entryImportWrappers.forEach(temp -> temp.getValidateContext().setCompleteValidResult("validateLicence", message));
				} else {
					entryImportWrappers.forEach(entryImportData -> {
						long empId = JsonObjectUtil.jsonObject2Long.apply(entryImportData.getJsonObject(), "bb_em_tid");
						Map<String, Object> personInfo = license.get(empId);
						// Employees missing from the answer pass. Only an entry whose status is
						// false fails, and its message shows the name and number from that entry.
						if(!CollectionUtils.isEmpty(personInfo)){
							if (!(boolean) personInfo.get("status")) {
								String name = (String) personInfo.get("name");
								String number = (String) personInfo.get("number");
								String message = String.format(Locale.ROOT, ResManager.loadKDString("%1$s（%2$s）许可校验异常，无法发起调动，请联系系统管理员确认许可信息。", "EntryImportValidateServiceImpl_21", "hr-hdm-business"), name, number);
								entryImportData.getValidateContext().setCompleteValidResult("validateLicence", message);
							}
						}
					});
				}
				return true;

			}catch (Exception e){
				// On any failure every row is flagged before the exception is rethrown, so the
				// contexts still show the failure even though validation stops.
				String message = ResManager.loadKDString("未检查到许可人员。", "EntryImportValidateServiceImpl_19", "hr-hdm-business");
				entryImportWrappers.forEach(temp -> temp.getValidateContext().setCompleteValidResult("validateLicence", message));
				LOGGER.error(e);
				throw new KDException(e, BosErrorCode.systemError);
			}
		};
	}

	/**
	 * 校验【调入部门】【调入公司】是否为虚拟组织
	 *
	 * @return
	 */
	private Predicate<List<EntryImportWrapper>> checkVirtualOrg() {
		// Flags rows whose target department or target company is a virtual org.
		return entryImportWrappers -> {
			LOGGER.info("start EntryImportValidateServiceImpl checkVirtualOrg");
			try {

				// 获取批次中的调入部门，校验是否有调入虚拟组织。
				Set<Long> aOrgIds = entryImportWrappers.stream().map(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "aorg")).collect(Collectors.toSet());
				// 获取批次中的调入公司，校验是否有调入虚拟组织。
				Set<Long> aCompanyIds = entryImportWrappers.stream().map(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "acompany")).collect(Collectors.toSet());
				// Department and company ids are merged into one set, so a single lookup covers
				// both.
				Set<Long> orgIds = new HashSet<>(aOrgIds);
				orgIds.addAll(aCompanyIds);

				AdminOrgExternalService adminOrgService = AdminOrgExternalService.getInstance();
				Map<Long, DynamicObject> adminOrgInfoMap = adminOrgService.queryAdminOrgDetailInfoByBoidToMap(new ArrayList<>(orgIds), null, null);
				// If the lookup returns nothing, no row can be judged and all rows pass.
				if (CollectionUtils.isEmpty(adminOrgInfoMap)) {
					return true;
				}
				entryImportWrappers.forEach(temp -> {
					// 校验【调入部门】是否为虚拟组织
					Long aOrgId = JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "aorg");
					DynamicObject aOrgInfo = adminOrgInfoMap.get(aOrgId);
					// The value is compared through its string form, so both a Boolean true and
					// the text "true" count. A row whose department and company are both virtual
					// gets two errors under separate keys.
					if (aOrgInfo != null && HRStringUtils.equals(aOrgInfo.get(IS_VIRTUAL_ORG) + "", "true")) {
						temp.setCompleteValidResult("checkOrgIsVirtualOrg", String.format(ResManager.loadKDString("调入部门“%1$s”为虚拟组织，请修改。", "EntryImportValidateServiceImpl_34", "hr-hdm-business"), aOrgInfo.get("name")));
					}
					// 校验【调入公司】是否为虚拟组织
					Long aCompanyId = JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "acompany");
					DynamicObject aCompanyInfo = adminOrgInfoMap.get(aCompanyId);
					if (aCompanyInfo != null && HRStringUtils.equals(aCompanyInfo.get(IS_VIRTUAL_ORG) + "", "true")) {
						temp.setCompleteValidResult("checkCompanyIsVirtualOrg", String.format(ResManager.loadKDString("调入公司“%1$s”为虚拟组织，请修改。", "EntryImportValidateServiceImpl_35", "hr-hdm-business"), aCompanyInfo.get("name")));
					}
				});

			} catch (Exception e) {
				LOGGER.info("error EntryImportValidateServiceImpl checkVirtualOrg", e);
				throw new KDException(e, BosErrorCode.systemError);
			} finally {
				LOGGER.info("end EntryImportValidateServiceImpl checkVirtualOrg");
			}
			return true;
		};
	}

    /**
	 * 人事事务批量关联检查
	 *
	 * @return
	 */
	private Predicate<List<EntryImportWrapper>> crossValidateBatch() {
		// Sends one batched personnel-change overlap check to the external service and maps the
		// conflicts it finds back onto the import rows.
		return entryImportWrappers -> {
			LOGGER.info("start EntryImportValidateServiceImpl excuteBatchPersonChangeCrossValidate");
			try {
				// The capacity is twice the row count; 8 rows give 16.
				Map<Long, EntryImportWrapper> map = new HashMap<>(entryImportWrappers.size()<<1);
				List<Map<String, Object>> params = new ArrayList<>();
				entryImportWrappers.forEach((temp)-> {
					Long actionId = JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "affaction");
					// Rows without a change action are left out of the request and get no result
					// from this check.
					if(actionId == null || actionId == 0L){
						return;
					}
					Map<String, Object> paramMap = buildPersonChangeOverlapCheckParam(temp.getJsonObject());
					params.add(paramMap);
					// The map is keyed by employee id, so a later row for the same employee
					// replaces an earlier one, and only the last row per employee can receive
					// messages.
					map.put(JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "bb_em_tid"), temp );
				});
				// When no row qualifies, the remote call is skipped.
				if(params.size() < 1){ return true;}
				Map<String, Object> perChgResult = PersonalChangeExternalService.getInstance().crossValidateBatch(params);
				LOGGER.error("crossValidateBatch#parse#is-perChgResult:{}", perChgResult);
				// When the service reports no success, every row that does not already hold a
				// crossValidateBatch result gets a generic message with code "9", and the check
				// ends.
				if (!(boolean)perChgResult.get("success")) {
					entryImportWrappers.forEach(temp -> {
						ValidateContext context = temp.getValidateContext();
						if(!context.getValidateResult().containsKey("crossValidateBatch")){
							context.setResult("crossValidateBatch", ResManager.loadKDString("人事事务变动校验异常，请联系管理员。", "TransferPersonChangeServiceImpl_1", "hr-hdm-business"),  "9");
						}
					});
					LOGGER.error("crossValidateBatch#result#is-error:{}", perChgResult);
					return true;
				}
				Map<Long, List<Map<String, Object>>> crossValidateMap = (Map<Long, List<Map<String, Object>>>) perChgResult.get("data");
				LOGGER.error("crossValidateBatch#parse#is-crossValidateMap:{}", crossValidateMap);
				// Each key of the returned data is looked up in the map built from bb_em_tid to
				// find the row that receives the message.
				crossValidateMap.forEach((employeeId, result) -> {
					EntryImportWrapper entryImportWrapper = map.get(employeeId);
					for (Map<String, Object> temp : result) {
						String crossValidRes = (String)temp.get("crossValidRes");
						// Entries with crossValidRes "0" are passed over. The first other entry
						// produces the message, and the break leaves the rest unreported.
						if(crossValidRes.equals("0")){continue;}
						String billNo = (String) temp.get("billNo");
						String empName = entryImportWrapper.getJsonObject().getJSONObject("bb_em_tid").getString("name");
						// effectTime arrives as epoch milliseconds and is turned into a Date for
						// the formatted message.
						long quitEffectTime = (long)temp.get("effectTime");
						Date quitEffectDate = new Date(quitEffectTime);
						String actionName = (String)temp.get("actionName");
                        String quitTime = HRDateTimeUtils.formatDate(quitEffectDate, null);
						entryImportWrapper.getValidateContext().setCompleteValidResult("crossValidateBatch",
								MessageFormat.format(ResManager.loadKDString("员工“{0}”已处于{1}流程中，{1}日期为“{2}”，{1}单据编号为“{3}”，无法发起调动，请修改调动日期。",
										"EntryImportValidateServiceImpl_31", "hr-hdm-business"),
										empName, actionName, quitTime, billNo));
						// 只返回一个即可，给出修改建议
						break;
					}
				});
			} catch (Exception e) {
				LOGGER.error("EntryImportValidateServiceImpl#crossValidateBatch#exception:", e);
				throw new KDException(e, BosErrorCode.systemError);
			} finally {
				LOGGER.info("EntryImportValidateServiceImpl#crossValidateBatch#finally");
			}
			return true;
		};
	}

	/**
	 * 构造检查参数
	 * @param transferBill 调动单据对象
	 * @return HashMap
	 */
	private Map<String, Object> buildPersonChangeOverlapCheckParam(JSONObject transferBill){
		// Builds the request entry for one row. Ids are sent as strings through String.valueOf, so
		// a missing id becomes the text "null". The effective time is sent as epoch milliseconds,
		// so b_effectivedate must be present.
		Map<String, Object> params = new HashMap<>();
		params.put("billNo", transferBill.getString("billno"));
		params.put("actionId", String.valueOf(JsonObjectUtil.jsonObject2Long.apply(transferBill, "affaction")));
		params.put("effectTime", transferBill.getDate("b_effectivedate").getTime());
		params.put("employeeId", String.valueOf(JsonObjectUtil.jsonObject2Long.apply(transferBill, "bb_em_tid")));
		params.put("assignmentId", String.valueOf(JsonObjectUtil.jsonObject2Long.apply(transferBill, "bb_a_tid")));
		return params;
	}

}
