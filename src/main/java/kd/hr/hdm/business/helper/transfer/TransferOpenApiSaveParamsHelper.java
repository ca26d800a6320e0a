/*
 * Prepares transfer bills received through the open API so they can be saved. Call
 * batchFindEmployeeByEmpNumbers once for the whole batch first, then call processSingleBill for
 * each bill with the map it returns. processSingleBill fills the bill in a fixed order: employee
 * lookup, default values, employee card data (before-transfer company, org leaders and job data),
 * after-transfer position, org, company and job fields, business-object ids, superiors, and
 * default job grades. Most steps read fields that earlier steps wrote, so changing their order
 * changes the result. Business-rule failures throw KDBizException, and processSingleBill turns
 * them into a failed ProcessResult.
 */
package kd.hr.hdm.business.helper.transfer;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.domain.common.HbjmJobhrRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hdm.business.domain.utils.SihcConfigUtil;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmpJobRelRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;
import kd.sdk.hr.hrpi.business.helper.HRPIEmployeeServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 调岗开放API保存参数处理助手类
 */
public class TransferOpenApiSaveParamsHelper {

    /**
     * Shared by every step; most early returns log their reason here instead of failing.
     */
    private static final Log LOGGER = LogFactory.getLog(TransferOpenApiSaveParamsHelper.class);

    /**
     * Throwing here also blocks reflective instantiation, so the class works only through its
     * static methods.
     */
    private TransferOpenApiSaveParamsHelper() {
        throw new AssertionError("Tool classes shall not be instantiated.");
    }

    /**
     * 批量查询员工信息
     * @param transferBills 调岗单数组
     * @return 员工编码到员工信息的映射
     */
    public static Map<String, DynamicObject> batchFindEmployeeByEmpNumbers(DynamicObject[] transferBills) {
        // If any stage finds nothing, the method returns an empty map rather than null. Every bill
        // then fails validateEmployeeExists with a "not found" message instead of hitting a null
        // pointer.
        if (HRArrayUtils.isEmpty(transferBills)) {
            return Collections.emptyMap();
        }

        // 提取所有员工编码
        Set<String> empNumbers = Arrays.stream(transferBills)
                .map(bill -> bill.getString("bb_em_tid.empnumber"))
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toSet());

        if (empNumbers.isEmpty()) {
            LOGGER.info("TransferOpenApiSaveParamsHelper empNumbers isEmpty");
            return Collections.emptyMap();
        }

        // 批量查询员工企业关系
        DynamicObject[] empEntRels = HRPIEmployeeServiceHelper.queryEmpEntRelByEmpNumbers(empNumbers, null, null);
        if (HRArrayUtils.isEmpty(empEntRels)) {
            LOGGER.info("TransferOpenApiSaveParamsHelper empEntRels isEmpty");
            return Collections.emptyMap();
        }

        // 提取员工ID列表
        List<Long> employeeIds = Arrays.stream(empEntRels)
                .map(rel -> rel.getLong("employee"))
                .filter(id -> id != null && id > 0)
                .distinct()
                .collect(Collectors.toList());

        if (employeeIds.isEmpty()) {
            LOGGER.info("TransferOpenApiSaveParamsHelper employeeIds isEmpty");
            return Collections.emptyMap();
        }

        // 批量查询员工信息
        QFilter empFilter = new QFilter("id", "in", employeeIds);
        // Only id, empnumber, number and name are loaded. That is enough for the existence check
        // and for the employee data passed to fillEmployeeCommonInfo.
        DynamicObject[] employees = IEmployeeDomainService.getInstance().query(
                "id,empnumber,number,name", new QFilter[]{empFilter});

        if (HRArrayUtils.isEmpty(employees)) {
            LOGGER.info("TransferOpenApiSaveParamsHelper employees isEmpty");
            return Collections.emptyMap();
        }

        // 构建员工编码到员工信息的映射
        return Arrays.stream(employees)
                .collect(Collectors.toMap(
                        emp -> emp.getString("empnumber"),
                        emp -> emp,
                        (existing, replacement) -> existing
                ));
    }

    /**
     * 处理单个调岗单
     * @param dataEntity 调岗单数据对象
     * @param employeeMap 员工映射
     * @return 处理结果
     */
    public static ProcessResult processSingleBill(DynamicObject dataEntity, Map<String, DynamicObject> employeeMap) {
        // 设置计划生效日期
        setPlanDate(dataEntity);
        // setPlanDate runs before this try, so an exception thrown there reaches the caller
        // instead of becoming a failed result.
        String billNo = dataEntity.getString("billno");
        try {
            // 1. 验证员工存在性
            ProcessResult validateResult = validateEmployeeExists(dataEntity, employeeMap);
            if (!validateResult.isSuccess()) {
                return validateResult;
            }

            // 2. 获取员工信息
            String empNumber = dataEntity.getString("bb_em_tid.empnumber");
            // Never null at this point, because validateEmployeeExists has just checked the same
            // key.
            DynamicObject employeeDy = employeeMap.get(empNumber);

            // 3. 初始化基础数据
            initBillBaseData(dataEntity);

            // 4. 填充员工信息
            fillEmployeeCommonInfo(dataEntity, employeeDy);
            // Must run before fillTransferFieldInfo: it sets bcompany, which setAOrg compares
            // against, and the before-transfer job data that handleJobValidate later copies.
            fillEmployeeTransferSpecialInfo(dataEntity);
            // 5. 填充调岗字段信息
            fillTransferFieldInfo(dataEntity);

            // Runs after fillTransferFieldInfo so the ba_po_* and ba_a_* references that it just
            // set are turned into their bo_id columns.
            setBOValue(dataEntity);

            // The org-leader fields still hold plain Object[] id arrays at this point (set by
            // setAOrg and fillBeforeOrgLeaderInfo); this step turns them into proper multi-value
            // collections.
            processSuperiorFields(dataEntity);
            // 6. 处理评定、职等和职级字段
            if (needSetDefaultJobValues(dataEntity)) {
                handleJobValidate(dataEntity);
            }

            // On success the bill number travels in the result's message slot.
            return ProcessResult.success(billNo);
        } catch (Exception e) {
            // Any exception, including KDBizException raised by the validations, becomes a failed
            // result whose message holds the bill number and the exception text, so one bad bill
            // does not stop the batch.
            LOGGER.error("TransferOpenApiSaveParamsHelper*****exception***", e);
            String errorMsg = ResManager.loadKDString("单据{0}：处理失败，{1}",
                    "TransferOpenApiSaveParamsServiceImpl_2", "hr-hdm-business",
                    new Object[]{billNo, e});
            return ProcessResult.fail(errorMsg);
        }
    }

    /**
     * 填充调岗字段信息
     */
    private static void fillTransferFieldInfo(DynamicObject dataEntity) {
        // Order matters. setAPosition may fill ajob, which setAJob reads; setAOrg fills acompany,
        // which setAcompany repeats; setAJob copies ajob into aevaluationjob, which
        // setAEvaluationjob reads; setAEvaluationjob fills the grade and level schemes, which the
        // last two setters validate. setSuperior needs the ba_po_* fields set above.
        setBaseLocation(dataEntity);
        setAcountry(dataEntity);
        setAPosition(dataEntity);
        setAOrg(dataEntity);
        setAcompany(dataEntity);
        setBeforeOrgAndManageAdminOrg(dataEntity);
        setAJob(dataEntity);
        setAEvaluationjob(dataEntity);
        setSuperior(dataEntity);
        setAJobgradescm(dataEntity);
        setAJoblevelscm(dataEntity);
        setAppDisPatchNum(dataEntity);
    }

    /**
     * 判断是否需要设置默认的评定、职等、职级值
     * @param dataEntity 调岗单数据对象
     * @return true表示需要设置，false表示不需要
     */
    private static boolean needSetDefaultJobValues(DynamicObject dataEntity) {
        // Any after-transfer job value that is already present, whether supplied by the caller or
        // set by setAJob, means no defaults are needed.
        DynamicObject aEvaluationJob = dataEntity.getDynamicObject("aevaluationjob");
        DynamicObject aJobGrade = dataEntity.getDynamicObject("ajobgrade");
        DynamicObject aJobLevel = dataEntity.getDynamicObject("ajoblevel");

        if (aEvaluationJob != null || aJobGrade != null || aJobLevel != null) {
            return false;
        }

        String billStatus = dataEntity.getString("billstatus");
        // Only bills in status A or G qualify (see needSecondConfirm).
        if (!needSecondConfirm(billStatus)) {
            return false;
        }

        // Defaults are applied only when the "out" configuration marks ajobgrade as true; a
        // missing entry counts as false.
        Map<String, Boolean> devConfigFields = ITransferConfirmValidatorService.getInstance().getDevConfigFields("out");
        Boolean jobGradeConfig = devConfigFields.get("ajobgrade");
        return jobGradeConfig != null && jobGradeConfig;
    }

    /**
     * 验证员工是否存在
     * @param dataEntity 调岗单数据对象
     * @param employeeMap 员工映射
     * @return 处理结果
     */
    private static ProcessResult validateEmployeeExists(DynamicObject dataEntity, Map<String, DynamicObject> employeeMap) {
        // A missing or empty employee number looks up a null key, finds no entry, and leads to the
        // failure message below.
        String empNumber = dataEntity.getString("bb_em_tid.empnumber");
        DynamicObject employeeDy = employeeMap.get(empNumber);
        if (employeeDy != null) {
            // The message is null here. processSingleBill only checks isSuccess on this result.
            return ProcessResult.success(null);
        }

        String billNo = dataEntity.getString("billno");
        String errorMsg = ResManager.loadKDString("单据{0}：员工编码{1}在系统中不存在，请先确认",
                "TransferOpenApiSaveParamsServiceImpl_0", "hr-hdm-business",
                new Object[]{billNo, empNumber});
        return ProcessResult.fail(errorMsg);
    }


    private static void handleJobValidate(DynamicObject dataEntity) {
        // Copies every before-transfer job value into its after-transfer counterpart, so the bill
        // keeps the employee's current job assignment.
        dataEntity.set("ajoborg", dataEntity.get("bjoborg"));
        DynamicObject job = dataEntity.getDynamicObject("bevaluationjob");
        // The caller has already left aevaluationjob empty, so a missing before-transfer
        // evaluation job leaves nothing to copy and is treated as an error.
        if (job == null) {
            throw new KDBizException(ResManager.loadKDString("调动前调动前评定职位(bevaluationjob)为空，请检查",
                    "TransferOpenApiSaveParamsServiceImpl_3", "hr-hdm-business"));
        }
        // The job is reloaded by primary key through the repository rather than reusing the
        // reference stored on the bill.
        DynamicObject newJob = HbjmJobhrRepository.getInstance().queryOne(job.getPkValue());
        dataEntity.set("aevaluationjob", newJob);
        dataEntity.set("ajobgradescm", dataEntity.get("bjobgradescm"));
        dataEntity.set("ajobgrade", dataEntity.get("bjobgrade"));
        dataEntity.set("ajoblevelscm", dataEntity.get("bjoblevelscm"));
        dataEntity.set("ajoblevel", dataEntity.get("bjoblevel"));

        DynamicObject bevaluationjob = (DynamicObject) dataEntity.get("bevaluationjob");
        if (null != bevaluationjob) {
            DynamicObject employeeDy = (DynamicObject) dataEntity.get("bb_em_tid");
            // The job scheme, family, class and sequence are taken from the employee's first job
            // relation row; if there are none, those after-transfer fields are left unchanged.
            DynamicObject[] empJobRelDys = EmpJobRelRepository.getInstance().getEmpJobRelByEmpIds(Collections.singletonList(employeeDy.getLong("id")), null, null);
            if (!HRArrayUtils.isEmpty(empJobRelDys)) {
                dataEntity.set("ajobscm", empJobRelDys[0].get("jobscm"));
                dataEntity.set("ajobfamily", empJobRelDys[0].get("jobfamily"));
                dataEntity.set("ajobclass", empJobRelDys[0].get("jobclass"));
                dataEntity.set("ajobseq", empJobRelDys[0].get("jobseq"));
            }
        }
    }

    private static boolean needSecondConfirm(String billStatus) {
        // Returns true only for the exact status strings "A" and "G"; null gives false.
        return "A".equals(billStatus) || "G".equals(billStatus);
    }

    /**
     * 处理上级相关字段
     * @param dataEntity 调岗单数据对象
     */
    private static void processSuperiorFields(DynamicObject dataEntity) {
        // Covers both superior fields on both sides of the transfer plus the two org-leader
        // fields; fields holding no convertible ids are left unchanged.
        processMulBasedataField(dataEntity, "bb_su_superior");
        processMulBasedataField(dataEntity, "bb_su_defsuperior");
        processMulBasedataField(dataEntity, "ba_su_superior");
        processMulBasedataField(dataEntity, "ba_su_defsuperior");
        processMulBasedataField(dataEntity, "borgleader");
        processMulBasedataField(dataEntity, "arealityorgleader");
    }

    /**
     * 处理多值基础资料字段
     * @param dataEntity 调岗单数据对象
     * @param fieldName 字段名称
     */
    private static void processMulBasedataField(DynamicObject dataEntity, String fieldName) {
        Object fieldValue = dataEntity.get(fieldName);

        // A value that is already a collection or some other type converts to null, so such fields
        // are not rebuilt.
        Long[] idArray = convertToLongArray(fieldValue);
        if (idArray == null || idArray.length == 0) {
            return;
        }

        // 创建集合并设置值
        MulBasedataDynamicObjectCollection collection = buildMulBasedataCollection(dataEntity, fieldName, idArray);
        // The new collection replaces the whole field value; it never merges with existing rows.
        dataEntity.set(fieldName, collection);
    }

    /**
     * 构建多值基础资料集合
     * @param dataEntity 调岗单数据对象
     * @param fieldName 字段名称
     * @param idArray ID数组
     * @return 构建好的集合
     */
    private static MulBasedataDynamicObjectCollection buildMulBasedataCollection(
            DynamicObject dataEntity, String fieldName, Long[] idArray) {

        MulBasedataDynamicObjectCollection collection = new MulBasedataDynamicObjectCollection();
        // The field's metadata decides how rows are built; for a field that is not multi-basedata
        // the empty collection returned below still replaces the value.
        IDataEntityProperty property = dataEntity.getDataEntityType().getProperties().get(fieldName);

        if (!(property instanceof MulBasedataProp)) {
            return collection;
        }

        MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
        DynamicObjectType subEntityType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        // Each row of a multi-basedata collection wraps its referenced record through the
        // "fbasedataid" property.
        BasedataProp basedataProp = (BasedataProp) subEntityType.getProperties().get("fbasedataid");
        DynamicObjectType baseDataType = basedataProp.getDynamicComplexPropertyType();

        // Null and non-positive ids are skipped. For example {5, 0, 9} yields two rows, each
        // holding a stub record with only its id set.
        for (Long id : idArray) {
            if (id != null && id > 0L) {
                DynamicObject baseDataObj = new DynamicObject(baseDataType);
                baseDataObj.set("id", id);
                DynamicObject row = new DynamicObject(subEntityType);
                basedataProp.setValue(row, baseDataObj);
                collection.add(row);
            }
        }
        return collection;
    }

    /**
     * 将对象转换为Long数组
     * @param obj 待转换的对象
     * @return Long数组
     */
    private static Long[] convertToLongArray(Object obj) {
        if (obj == null) {
            return null;
        }

        // A Long[] is returned as is, without filtering out nulls.
        if (obj instanceof Long[]) {
            return (Long[]) obj;
        }

        if (obj instanceof Object[]) {
            // Elements are parsed through toString. For example {"12", 34L, null} becomes {12,
            // 34}; a non-numeric element throws NumberFormatException.
            Object[] arr = (Object[]) obj;
            return Arrays.stream(arr)
                    .filter(Objects::nonNull)
                    .map(o -> Long.valueOf(o.toString()))
                    .toArray(Long[]::new);
        }

        if (obj instanceof List<?>) {
            List<?> list = (List<?>) obj;
            return list.stream()
                    .filter(Objects::nonNull)
                    .map(o -> Long.valueOf(o.toString()))
                    .toArray(Long[]::new);
        }

        // Any other type, including an existing collection, gives null, so the caller leaves the
        // field unchanged.
        return null;
    }

    /**
     * 处理结果封装类
     */
    public static class ProcessResult {
        /**
         * Immutable outcome of one bill; only the two static factories in this class create
         * instances.
         */
        private final boolean success;
        /**
         * Holds the localized failure text. On success it holds the bill number or null instead.
         */
        private final String errorMessage;

        private ProcessResult(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;
        }

        static ProcessResult success(String successMessage) {
            return new ProcessResult(true, successMessage);
        }

        static ProcessResult fail(String errorMessage) {
            return new ProcessResult(false, errorMessage);
        }

        public boolean isSuccess() {
            return success;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    private static void setJobScheme(DynamicObject dataEntity, String schemeKey, String valueKey, String collectionKey) {
        // Checks the after-transfer grade or level against its scheme: the value must list the
        // chosen scheme among its allowed schemes.
        DynamicObject scheme = dataEntity.getDynamicObject(schemeKey);
        DynamicObject value = dataEntity.getDynamicObject(valueKey);
        // If either side is missing, the value is cleared rather than kept unchecked, so a grade
        // or level never remains without a scheme.
        if (HRObjectUtils.isEmpty(value) || scheme == null) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setJobScheme===" + "schemeKey:" + schemeKey + " valueKey:" + valueKey + " value:" + value + " scheme" + scheme);
            dataEntity.set(valueKey, null);
            return;
        }
        DynamicObjectCollection schemeColl = value.getDynamicObjectCollection(collectionKey);
        // 拿到schemeId,判断scheme.getPkValue()在schemeId中
        List<Long> schemeIds = schemeColl.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
        if (!schemeIds.contains(scheme.getPkValue())) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setJobScheme===schemeIds:" + schemeIds + " scheme.getPkValue():" + scheme.getPkValue());
            throw new KDBizException(ResManager.loadKDString(
                    "{0}不在{1}范围内，{2}:{3}****\n*****{4}:{5}", "ransferOpenApiSaveParamsServiceImpl_５", "hr-hdm-business",
                    valueKey, schemeKey, valueKey, value, schemeKey, scheme));
        }
    }
    private static void setAJobgradescm(DynamicObject dataEntity) {
        // Checks ajobgrade against ajobgradescm using the grade's "jobgradescm" collection.
        setJobScheme(dataEntity, "ajobgradescm", "ajobgrade", "jobgradescm");
    }

    private static void setAJoblevelscm(DynamicObject dataEntity) {
        // Same check for ajoblevel against ajoblevelscm.
        setJobScheme(dataEntity, "ajoblevelscm", "ajoblevel", "joblevelscm");
    }

    private static void setBOValue(DynamicObject dataEntity) {

        // Each call writes the referenced record's boid into the same field name followed by
        // "bo_id", or null when the reference is empty.
        setBOValue(dataEntity, "empmanageadminorg");
        setBOValue(dataEntity, "bb_a_manageadminorg");
        setBOValue(dataEntity, "ba_a_manageadminorg");
        setBOValue(dataEntity, "bb_po_adminorg");
        setBOValue(dataEntity, "bb_po_position");
        setBOValue(dataEntity, "ba_po_adminorg");
        setBOValue(dataEntity, "ba_po_position");
    }

    private static void setAppDisPatchNum(DynamicObject dataEntity) {
        String appDispatchNum = dataEntity.getString("appdispatchnum");
        // Relates the bill to an appoint-remove record only when a dispatch number is given and
        // the setting checked by SihcConfigUtil.enableSihc is on.
        if (StringUtils.isEmpty(appDispatchNum)) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setAppDisPatchNum===appDispatchNum is null");
            return;
        }
        Boolean enableSihc = SihcConfigUtil.enableSihc();
        if (!enableSihc) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setAppDisPatchNum===enableSihc is false");
            return;
        }
        long employeeId = dataEntity.getLong("bb_em_tid.id");
        // The relation is looked up by dispatch number and the bill's employee id; if none is
        // found, appremoverel is left unchanged.
        DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
        if (!HRObjectUtils.isEmpty(appointRemoveRelObj)) {
            long appRemRelId = appointRemoveRelObj.getLong("id");
            setDynamicObjectById(dataEntity, "appremoverel", appRemRelId, "hrpi_appointremoverel");
        }
    }

    private static void setAEvaluationjob(DynamicObject dataEntity) {
        DynamicObject aevaluationjob = dataEntity.getDynamicObject("aevaluationjob");
        // Nothing is derived when no after-transfer evaluation job is present.
        if (HRObjectUtils.isEmpty(aevaluationjob)) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setAEvaluationjob===aevaluationjob is null");
            return;
        }
        long jobId = aevaluationjob.getLong("id");
        List<Long> jobIds = Collections.singletonList(jobId);
        // One timestamp is shared by all three job queries below, so they all read the job as of
        // the same moment.
        Date currentDate = new Date();
        Map<Long, Map<String, Object>> gradeResult = JobExternalService.getInstance().queryJobGradeRangeByJobBoIds(jobIds, currentDate);
        Map<String, Object> gradeInfoMap = gradeResult.get(jobId);
        Map<Long, Map<String, Object>> levelResult = JobExternalService.getInstance().queryJobLevelRangeByJobBoIds(jobIds, currentDate);
        Map<String, Object> levelInfoMap = levelResult.get(jobId);
        // The grade and level schemes come from the job's allowed ranges. This runs before
        // setAJobgradescm and setAJoblevelscm, which check the grade and level against these
        // schemes.
        setDynamicObjectById(dataEntity, "ajobgradescm", gradeInfoMap.get("jobGradeScmId"), "hbjm_jobgradescmhr");
        setDynamicObjectById(dataEntity, "ajoblevelscm",levelInfoMap.get("jobLevelScmId"), "hbjm_joblevelscmhr");
        dataEntity.set("ajobclass", aevaluationjob.get("jobclass"));
        DynamicObjectCollection jobscms = (DynamicObjectCollection) aevaluationjob.get("jobscm");
        if (!CollectionUtils.isEmpty(jobscms)) {
            // ajobscm is filled only when the job has exactly one scheme; with several the choice
            // is ambiguous and the field is left unchanged.
            if (jobscms.size() == 1) {
                dataEntity.set("ajobscm", jobscms.get(0).get("fbasedataid"));
            }
        }
        dataEntity.set("ajobseq", aevaluationjob.get("jobseq"));
        dataEntity.set("ajobfamily", aevaluationjob.get("jobfamily"));
        Map<Long, String> jobClassInfoMap = JobExternalService.getInstance().invokeQueryJobClassLongNameByJobAndBsedToMap(jobIds, currentDate);
        // A job without a class long name stores an empty string rather than null.
        String jobAllClass = jobClassInfoMap.getOrDefault(jobId,"");
        dataEntity.set("ajobclasstext", jobAllClass);
    }

    private static void setDynamicObjectById(DynamicObject dataEntity, String fieldKey, Object id, String entityNumber) {
        // A null id, or one that converts to zero or less, leaves the field unchanged instead of
        // clearing it.
        if (id == null) {
            return;
        }
        // Accepts a Long or anything whose toString parses as a long. For example "15" loads
        // record 15 of the given entity from the cache.
        Long longId = id instanceof Long ? (Long) id : Long.valueOf(id.toString());
        if (longId <= 0) {
            return;
        }
        DynamicObject schemeObj = BusinessDataServiceHelper.loadSingleFromCache(longId, entityNumber);
        dataEntity.set(fieldKey, schemeObj);
    }

    private static void setAJob(DynamicObject dataEntity) {
        DynamicObject ajob = dataEntity.getDynamicObject("ajob");
        // The position-side job always mirrors ajob, even when ajob is null, so the later superior
        // lookup sees the current value.
        dataEntity.set("ba_po_job", ajob);
        if (ajob == null) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setAJob===ajob is null");
            return;
        }
        DataEntityPropertyCollection properties = ajob.getDataEntityType().getProperties();
        // ajoborg is copied only when the job's entity type defines an "org" property, because
        // reading a property the type lacks is avoided.
        List<String> propertyList = properties.stream().map(IMetadata::getName).collect(Collectors.toList());
        if (propertyList.contains("org")) {
            dataEntity.set("ajoborg", ajob.get("org"));
        }
        // The chosen job also becomes the evaluation job, overwriting any value supplied for
        // aevaluationjob.
        dataEntity.set("aevaluationjob", ajob);
    }

    private static void setPlanDate(DynamicObject dataEntity) {
        // The transfer date becomes both the plan date and the before-transfer effective date;
        // null is copied as is.
        Date planDate = dataEntity.getDate("transferdate");
        dataEntity.set("plandate", planDate);
        dataEntity.set("b_effectivedate", planDate);
    }

    private static void setAOrg(DynamicObject dataEntity) {
        // The target department is required here: aOrg is dereferenced without a null check.
        DynamicObject aOrg = dataEntity.getDynamicObject("aorg");
        dataEntity.set("ba_po_adminorg", aOrg);
        dataEntity.set("ba_a_manageadminorg", aOrg);
        dataEntity.set("aorgbo_id", aOrg.getLong("boid"));
        long orgId = aOrg.getLong("boid");
        // Org leaders come from the chargers of the department's business object; an empty list
        // clears the field, otherwise an Object[] is stored for processSuperiorFields to convert.
        List<Long> orgChargers = ITransferBillService.getInstance().getOrgChargers(Collections.singletonList(orgId));
        if (orgChargers.isEmpty()) {
            dataEntity.set("arealityorgleader", null);
        } else {
            dataEntity.set("arealityorgleader", orgChargers.toArray());
        }
        Map<Long, DynamicObject> adminOrgInfoQuery = AdminOrgExternalService.getInstance().queryAdminOrgDetailInfoByBoidToMap(Collections.singletonList(orgId), null, null);
        // The owning company is resolved through the department's detail info. A missing map, a
        // missing entry or a belongcompany boid of 0 all throw the same no-company error.
        if(null == adminOrgInfoQuery) {
            throwOrgNoCompanyException(aOrg);
        } else {
            LOGGER.info("TransferBillPropChangeEdit get belong companyInfo : {}", adminOrgInfoQuery.toString());
            DynamicObject companyInfo = adminOrgInfoQuery.get(orgId);
            if(null == companyInfo) {
                throwOrgNoCompanyException(aOrg);
            } else {
                long belongCompanyId = companyInfo.getLong("belongcompany.boid");
                if(belongCompanyId == 0) {
                    throwOrgNoCompanyException(aOrg);
                } else {
                    // The current version of the owning company is loaded by its boid, and its id
                    // is compared with the before-transfer company's id. bcompany and affaction
                    // must be set at this point.
                    DynamicObject aCompany = AdminOrgHrRepository.getInstance().getCurVIdByBoId(belongCompanyId, "id,boid");
                    Long aCompanyId = aCompany != null ? aCompany.getLong("id") : null;
                    Long bCompanyId = dataEntity.getDynamicObject("bcompany").getLong("id");
                    Long chgcategoryId = dataEntity.getDynamicObject("affaction").getLong("chgcategory.id");
                    // Validation runs before acompany is written, so a rejected bill never gets
                    // the new company.
                    validateCompanyTransfer(chgcategoryId, aCompanyId, bCompanyId);
                    dataEntity.set("acompany", aCompany);
                    dataEntity.set("arealitycompany", aCompany);
                    if (HRObjectUtils.isEmpty(aCompany)){
                        LOGGER.info("TransferOpenApiSaveParamsHelper===setAOrg===aCompany is null");
                        dataEntity.set("acompanybo", null);
                        dataEntity.set("arealitycompanybo", null);
                        return;
                    }
                    dataEntity.set("acompanybo_id", aCompany.getLong("boid"));
                    dataEntity.set("arealitycompanybo_id", aCompany.getLong("boid"));
                }
            }
        }
    }

    private static void validateCompanyTransfer(long chgcategoryId, Long aCompanyId, Long bCompanyId) {
        // Category id 1050 requires the same company on both sides and 1060 requires different
        // ones; other categories are not checked. For example 1050 with companies 5 and 7 throws.
        if (chgcategoryId == 1050) {
            if (!Objects.equals(aCompanyId, bCompanyId)) {
                throw new KDBizException(ResManager.loadKDString("公司内调动时，调入公司应与调出公司相同，请重新选择调入部门。",
                        "TransferOpenApiSaveParamsServiceImpl_6", "hr-hdm-business"));
            }
        } else if (chgcategoryId == 1060 && Objects.equals(aCompanyId, bCompanyId)) {
            throw new KDBizException(ResManager.loadKDString("跨公司调动时，调入公司应与调出公司不同，请重新选择调入部门。",
                    "TransferOpenApiSaveParamsServiceImpl_7", "hr-hdm-business"));
        }
    }

    private static void throwOrgNoCompanyException(DynamicObject aOrg) {
        // The department name is inserted with Locale.ROOT so the formatting does not depend on
        // the server locale.
        String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("部门“%s”无所属公司，请重新选择调入部门。",
                "TransferOpenApiSaveParamsServiceImpl_4", "hr-hdm-business"), aOrg.getString("name"));
        throw new KDBizException(errorMsg);
    }

    private static void setAPosition(DynamicObject dataEntity) {
        DynamicObject aPosition = dataEntity.getDynamicObject("aposition");
        // The position-side field always mirrors aposition, and apositionbo is cleared first so
        // that a null position leaves no stale business-object id.
        dataEntity.set("ba_po_position", aPosition);
        dataEntity.set("apositionbo", null);
        if (aPosition == null) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setAPosition===aPosition is null");
            return;
        }
        long positionId = aPosition.getLong("boid");
        // The position's history is queried as of today, asking for its job, so that ajob can be
        // derived from the position.
        HrApiResponse<Map<String, Object>> apiResponse = PositionExternalService.getInstance().queryPositionHis(Collections.singletonList(positionId), new Date(), "job");
        dataEntity.set("apositionbo_id", aPosition.getLong("boid"));
        // If the query fails or returns no data, ajob is left as the caller supplied it.
        if (!apiResponse.isSuccess() || CollectionUtils.isEmpty(apiResponse.getData())) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setAPosition===apiResponse:" + apiResponse.getErrorMessage());
            return;
        }
        List<DynamicObject> hisData = (List<DynamicObject>) apiResponse.getData().get("hisdata");
        if (hisData == null || hisData.isEmpty()) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setAPosition===hisData is null");
            return;
        }
        // Only the first history row is used. Its job, or the lack of one, is handled by
        // jobEmptyHandle.
        DynamicObject positionHisDy = hisData.get(0);
        DynamicObject jobDy = positionHisDy.getDynamicObject("job");
        jobEmptyHandle(dataEntity, aPosition, jobDy);
    }

    private static void setAcompany(DynamicObject dataEntity) {
        //目标公司=调入公司=实际调入公司
        DynamicObject aCompany = dataEntity.getDynamicObject("acompany");
        dataEntity.set("acompany",aCompany);
        dataEntity.set("arealitycompany",aCompany);
        if (HRObjectUtils.isEmpty(aCompany)){
            dataEntity.set("acompanybo", null);
            dataEntity.set("arealitycompanybo", null);
            LOGGER.info("TransferOpenApiSaveParamsHelper===setAcompany===aCompany is null");
            return;
        }
        dataEntity.set("acompanybo_id", aCompany.getLong("boid"));
        dataEntity.set("arealitycompanybo_id", aCompany.getLong("boid"));
    }

    private static void setAcountry(DynamicObject dataEntity) {
        // Copies the target country into the assignment-side country field.
        DynamicObject acountry = dataEntity.getDynamicObject("acountry");
        dataEntity.set("ba_a_country", acountry);
    }

    private static void setBaseLocation(DynamicObject dataEntity) {
        // Copies the target base location into the position-side workplace field.
        DynamicObject baseLocation = dataEntity.getDynamicObject("abaselocation");
        dataEntity.set("ba_po_workplace", baseLocation);
    }

    private static void setSuperior(DynamicObject dataEntity) {
        //处理调岗前上级
        handleBillSuperior(dataEntity, true);
        //处理调岗后上级
        handleBillSuperior(dataEntity, false);
    }

    private static void fillEmployeeTransferSpecialInfo(DynamicObject dataEntity) {
        // The card is looked up by the employee-position-org relation when it has a non-zero id,
        // otherwise by the assignment; when neither is usable the bill is rejected.
        DynamicObject empPoDy = dataEntity.getDynamicObject("bb_po_tid");
        DynamicObject assignment = dataEntity.getDynamicObject("bb_a_tid");
        long queryId;
        Map<Long, Map<String, Object>> perInfo;
        if (null != empPoDy && empPoDy.getLong("id") != 0) {
            queryId = empPoDy.getLong("id");
            perInfo = IAssignmentApplicationService.getInstance().queryCardFieldsByEmpPosOrgRel(Collections.singletonList(queryId));
        } else {
            if (null == assignment || assignment.getLong("id") == 0) {
                throwNoCardException();
                return;
            }
            queryId = assignment.getLong("id");
            perInfo = IAssignmentApplicationService.getInstance().queryCardFields(Collections.singletonList(queryId));
        }
        // An empty result or a missing entry for the queried id means the card could not be read,
        // so the bill is rejected.
        if (CollectionUtils.isEmpty(perInfo) || CollectionUtils.isEmpty(perInfo.get(queryId))) {
            LOGGER.error("TransferOpenApiSaveParamsHelper===fillEmployeeTransferSpecialInfo===queryId:" + queryId);
            throwNoCardException();
        }
        Map<String, Object> perInfoMap = perInfo.get(queryId);
        // employee_id is unboxed directly, so the card data must contain it.
        long employeeId = (long) perInfoMap.get("employee_id");
        // The license check runs before any before-transfer field is filled.
        checkEmployeeLicense(employeeId);
        fillBeforeCompanyInfo(dataEntity, perInfoMap);
        fillBeforeOrgLeaderInfo(dataEntity, perInfoMap);
        // Must follow fillBeforeCompanyInfo, because it may copy bcompany into acompany.
        fillAffactionDefaultCompanyInfo(dataEntity);
        fillBeforeJobGradeLevelInfo(dataEntity, employeeId);
    }

    private static void throwNoCardException() {
        throw new KDBizException(ResManager.loadKDString("无法获取到人员卡片信息，请联系管理员。", "TransferOpenApiSaveParamsServiceImpl_1",
                "hr-hdm-business", new Object[0]));
    }

    private static void setJobInfoFromEmpRel(DynamicObject dataEntity, DynamicObject jobInfo) {
        if (jobInfo == null) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setJobInfoFromEmpRel===jobInfo is null");
            return;
        }
        // Fills the before-transfer job fields from one employee job relation row, with the job's
        // HR business unit as bjoborg.
        dataEntity.set("bjoborg", jobInfo.get("hrbu"));
        dataEntity.set("bevaluationjob", jobInfo.getDynamicObject("job"));
        dataEntity.set("bjobscm", jobInfo.get("jobscm"));
        dataEntity.set("bjobseq", jobInfo.get("jobseq"));
        dataEntity.set("bjobfamily", jobInfo.get("jobfamily"));
        dataEntity.set("bjobgradescm", jobInfo.get("jobgradescm"));
        dataEntity.set("bjobgrade", jobInfo.get("jobgrade"));
        dataEntity.set("bjoblevelscm", jobInfo.get("joblevelscm"));
        dataEntity.set("bjoblevel", jobInfo.get("joblevel"));
        // 调动后-调动前任职经历 调动前职务分类
        Long jobId = jobInfo.getLong("job.id");
        // The job class long name is looked up only for a positive job id; otherwise bjobclasstext
        // is left unchanged.
        if(jobId != null && jobId > 0) {
            Map<Long, String> jobClassInfoMap = JobExternalService.getInstance().invokeQueryJobClassLongNameByJobAndBsedToMap(Collections.singletonList(jobId), new Date());
            String jobAllClass = jobClassInfoMap.getOrDefault(jobId,"");
            LOGGER.info("TransferOpenApiSaveParamsHelper===setJobInfoFromEmpRel===jobAllClass:" + jobAllClass);
            dataEntity.set("bjobclasstext", jobAllClass);
        } else {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setJobInfoFromEmpRel===jobId is null");
        }
    }

    private static void fillBeforeJobGradeLevelInfo(DynamicObject dataEntity, long employeeId) {
        // Only the first job relation row returned for the employee is used.
        DynamicObject[] empJobRel = EmployeeRepository.getEmpJobRel("", Collections.singletonList(employeeId));
        if (HRArrayUtils.isEmpty(empJobRel)) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===fillBeforeJobGradeLevelInfo===empJobRel is null");
            return;
        }
        setJobInfoFromEmpRel(dataEntity, empJobRel[0]);
    }

    private static void fillAffactionDefaultCompanyInfo(DynamicObject dataEntity) {
        DynamicObject affaction = dataEntity.getDynamicObject("affaction");
        if (affaction == null) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===fillAffactionDefaultCompanyInfo===affaction is null");
            return;
        }
        // When the transfer action's id is 201050, the target company defaults to the
        // before-transfer company; setAOrg later replaces it from the department's owning company.
        if (201050L == affaction.getLong("id")) {
            dataEntity.set("acompany", dataEntity.getDynamicObject("bcompany"));
        }
    }

    private static void fillBeforeOrgLeaderInfo(DynamicObject dataEntity, Map<String, Object> perInfoMap) {
        // The card's admin org id is used to find the current department's leaders.
        Long orgId = (Long) perInfoMap.get("adminorg_id");
        LOGGER.info("TransferOpenApiSaveParamsHelper===fillBeforeOrgLeaderInfo===orgId:" + orgId);
        if (orgId == null) {
            return;
        }
        List<Long> orgChargers = ITransferBillService.getInstance().getOrgChargers(Collections.singletonList(orgId));
        if (CollectionUtils.isEmpty(orgChargers)) {
            return;
        }
        // Stored as an Object[] of ids; processSuperiorFields later turns it into a multi-value
        // collection.
        dataEntity.set("borgleader", orgChargers.toArray());
    }

    private static void fillBeforeCompanyInfo(DynamicObject dataEntity, Map<String, Object> perInfoMap) {
        Long companyId = (Long) perInfoMap.get("company_id");
        LOGGER.info("TransferOpenApiSaveParamsHelper===fillBeforeCompanyInfo===companyId:" + companyId);
        // A missing or zero company clears only bcompanybo; bcompany itself is left unchanged.
        if (null == companyId || 0 == companyId) {
            dataEntity.set("bcompanybo", null);
            return;
        }
        dataEntity.set("bcompanybo_id", companyId);
        // The card gives a company business-object id, so its current version is loaded to get the
        // record stored in bcompany.
        DynamicObject bCompanyDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(companyId, "id,boid");
        dataEntity.set("bcompany", bCompanyDy);
    }

    private static void checkEmployeeLicense(long employeeId) {
        String businessMsg = ResManager.loadKDString("调动", "EmployeeHRF7Handler_1", "hr-hdm-business", new Object[0]);
        // A non-empty message means the employee does not pass the license check for the transfer
        // business, so the bill is rejected with that text.
        String licenseValidateMsg = HRCertValidateServiceHelper.getLicenseMsg(employeeId, businessMsg);
        if (StringUtils.isNotEmpty(licenseValidateMsg)) {
            throw new KDBizException(licenseValidateMsg);
        }
    }

    private static void fillEmployeeCommonInfo(DynamicObject dataEntity, DynamicObject employeeDy) {
        // 复用公共方法改变员工信息
        PerChgBillTplLoadUtils.changeEmployee(dataEntity, null, employeeDy);
        PerChgBillTplLoadUtils.handleEmpposorOfHdm(dataEntity, null);
    }

    private static void initBillBaseData(DynamicObject dataEntity) {
        // 设置基础数据
        String transferStage = dataEntity.getString("transferstage");
        // Defaults apply only when the value is null; an empty string is kept.
        if (transferStage == null) {
            dataEntity.set("transferstage", TransferStageEnum.INIT.getName());
        }
        String workflowFlag = dataEntity.getString("workflowflag");
        if (workflowFlag == null) {
            dataEntity.set("workflowflag", WorkFlowFlagEnum.INIT.getFlag());
        }
        // 目标人员组
        DynamicObject empGroupDy = dataEntity.getDynamicObject("ba_a_empgroup");
        // A missing employee group or one with id 0 gets group 1010.
        Long empGroup = empGroupDy != null ? empGroupDy.getLong("id") : null;
        if (empGroup == null || empGroup == 0) {
            dataEntity.set("ba_a_empgroup_id", 1010L);
        }
    }


    private static void jobEmptyHandle(DynamicObject model, DynamicObject positionDy, DynamicObject jobDy) {
        long positionBoId = positionDy.getLong("boid");
        // A job with a positive boid on the position wins: ajob is loaded from hbjm_jobhr and
        // nothing else changes.
        if (jobDy != null && jobDy.getLong("boid") > 0) {
            setDynamicObjectById(model, "ajob", jobDy.getLong("boid"), "hbjm_jobhr");
            return;
        }
        //job is null begin
        model.set("ajob", null);
        //if set evaluation free, return
        boolean evaluationJobIsCtr = HdmAppConfigUtil.
                getEvaluationJobIsCtr();
        // With evaluation-job control off, a position without a job just leaves ajob empty.
        if (!evaluationJobIsCtr) {
            return;
        }
        // ajoborg is cleared first so it stays empty if no range data is found below.
        model.set("ajoborg", null);
        DynamicObject aPosition = model.getDynamicObject("aposition");
        if (aPosition == null){
            return;
        }
        Map<Long, Object> data = PositionExternalService.getInstance()
                .queryJobLevelGradeRangeAndScmOfPositionVersion(Lists.newArrayList(aPosition.getLong("boid")), new Date());
        if (data == null) {
            return;
        }
        Map<String, Object> map = (Map<String, Object>) data.get(positionBoId);
        if (map == null) {
            return;
        }
        // The range data for the position version provides the grade and level schemes; null ids
        // leave those fields unchanged.
        Long jobGradeScmId = (Long) map.get("jobgradescm");
        Long jobLevelScmId = (Long) map.get("joblevelscm");
        // The position's org stands in for the job org when the position has no job.
        model.set("ajoborg", positionDy.get("org"));
        setDynamicObjectById(model, "ajobgradescm", jobGradeScmId, "hbjm_jobgradescmhr");
        setDynamicObjectById(model, "ajoblevelscm", jobLevelScmId, "hbjm_joblevelscmhr");
    }


    private static void handleBillSuperior(DynamicObject dataEntity, boolean isBefore) {
        // The "bb_" prefix selects the before-transfer fields and "ba_" the after-transfer ones.
        String prefix = isBefore ? "bb_" : "ba_";
        // Both superiors are cleared first, so a bill lacking enough data ends with no superior
        // rather than a stale one.
        dataEntity.set(prefix + "su_defsuperior", null);
        dataEntity.set(prefix + "su_superior", null);
        Object adminOrg = dataEntity.get(prefix + "po_adminorg");
        Object position = dataEntity.get(prefix + "po_position");
        Object job = dataEntity.get(prefix + "po_job");
        // Superiors are computed only with an org plus a position or a job. For example org set,
        // position null and job set still qualifies.
        if (adminOrg != null && (position != null || job != null)) {
            PerChgBillTplLoadUtils.setBillSuperior(dataEntity, null, isBefore);
        } else {
            LOGGER.info("TransferOpenApiSaveParamsHelper===handleBillSuperior===adminOrg:" + adminOrg + " position:" + position + " job:" + job + " isBefore:" + isBefore);
        }
    }

    private static void setBOValue(DynamicObject dataEntity, String fieldName){
        DynamicObject dynamicObject = dataEntity.getDynamicObject(fieldName);
        // Example: "bb_po_position" writes the position's boid into "bb_po_positionbo_id", or null
        // when no position is set.
        Long boId = dynamicObject != null ? dynamicObject.getLong("boid") : null;
        dataEntity.set(fieldName + "bo_id", boId);
    }

    /**
     * 按调岗后部门、是否主任职及变动类型，设置管理部门并按策略计算组织
     */
    private static void setBeforeOrgAndManageAdminOrg(DynamicObject dataEntity) {
        DynamicObject baPoAdminOrg = dataEntity.getDynamicObject("ba_po_adminorg");
        if (baPoAdminOrg == null) {
            LOGGER.info("TransferOpenApiSaveParamsHelper===setBeforeOrgAndManageAdminOrg===baPoAdminOrg is null");
            return;
        }
        // The change types are compared as strings; a null type counts as empty.
        boolean baPoIsPrimary = dataEntity.getBoolean("ba_po_isprimary");
        String bbAChgType = dataEntity.getString("bb_a_chgtype");
        String baAChgType = dataEntity.getString("ba_a_chgtype");
        long baPoAdminOrgBoId = baPoAdminOrg.getLong("boid");
        LOGGER.info("baPoAdminOrgBoId:{},baPoIsPrimary:{},bbAChgType:{},baAChgType:{}", baPoAdminOrgBoId, baPoIsPrimary,
                bbAChgType, baAChgType);
        //按策略计算：调岗前组织，调岗前管理部门
        if(baPoIsPrimary && (HRStringUtils.isEmpty(baAChgType) || HRStringUtils.equals("0", baAChgType))
                && HRStringUtils.equals("3", bbAChgType)){
            dataEntity.set("bb_a_manageadminorg", baPoAdminOrg);
            dataEntity.set("bb_a_org", getDefaultAdminOrgFromManageOrgStrategy(baPoAdminOrgBoId));

        }
        //按策略计算：调岗后组织，调岗后管理部门
        if(baPoIsPrimary && HRStringUtils.equals(baAChgType, "2")){
            dataEntity.set("ba_a_manageadminorg", baPoAdminOrg);
            dataEntity.set("ba_a_org", getDefaultAdminOrgFromManageOrgStrategy(baPoAdminOrgBoId));

        }
    }

    private static DynamicObject getDefaultAdminOrgFromManageOrgStrategy(long orgId) {
        // Calls the HRCS strategy service remotely with the department id and fixed arguments. The
        // HR business unit it returns under "hrbu" becomes the org field.
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSStrategyService",
                "getHrbuFromManageEmpStrategy",
                new Object[]{orgId, 0L, 1010L, 0L});
        LOGGER.info("Got default adminOrg :{} from HrbuFromManageEmpStrategy with orgId: {}.", result, orgId);
        return (DynamicObject) result.get("hrbu");
    }
}
