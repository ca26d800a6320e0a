/*
 * Builds and checks the rows of a batch part-time import. Each stage is a function that takes the
 * shared list of wrapped JSON rows, changes the rows in place and returns the same list, so the
 * stages can be chained. baseDataNumber2Id creates the PartTimeEntryImportNumberToIdBO held in
 * numberToIdBO, and getBelongCompany and setPositionJob later read its org and position handlers,
 * so that stage must run first. The employee stage looks up employees by number, sets aside those
 * outside the user's data permission, copies profile fields into each row, and checks the name,
 * employment stage and start date. Most problems are recorded on each row's validate context;
 * several inherited stages are left as pass-throughs.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportDataBuilder;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.parttime.service.batchimport.PartTimeEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimeOrgImportHandler;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimePositionImportHandler;
import kd.hr.hdm.business.domain.transfer.repository.BatchTransferBillRepository;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;
import kd.hr.hdm.business.infrastructure.client.hrpi.PersonExternalService;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;

/**
 * 兼职批量分录数据构建实现类
 *
 */
public class PartTimeEntryImportDataBuilder extends EntryImportDataBuilder {

    private static final Log LOGGER = LogFactory.getLog(PartTimeEntryImportDataBuilder.class);
    /**
     * Pattern used to format the department's establishment date in the getBelongCompany error
     * message.
     */
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * Set by baseDataNumber2Id each time that stage runs and read by getBelongCompany and
     * setPositionJob. It stays null until that stage has run, so those stages depend on it running
     * first.
     */
    private PartTimeEntryImportNumberToIdBO numberToIdBO;
    /**
     * 员工花名册相关字段映射关系
     * key : transferBill 字段
     * value : Ermanfile 字段
     */
    private static final Map<String, String> ermanfileMap = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                {
                    // Keys are row fields that getPeopleRecordByNumber writes; values are keys of
                    // the profile maps returned by invokeGetCardFields. Both sides must match
                    // those names exactly.
                    put("company", "company_id");
                    put("bb_po_adminorg", "bb_po_adminorg_id");

                    put("bb_po_workplace", "location_id");
                    put("bb_po_position", "bb_po_position_id");
                    put("bb_po_job", "bb_po_job_id");

                    put("blaborreltype", "laborreltype_id");
                    put("blaborrelstatus", "laborrelstatus_id");
                    put("person", "person_id");
                    put("primaryemployee", "employee_id");
                    // partperson takes the profile's own id, while the other entries take its
                    // referenced ids.
                    put("partperson", "id");
                }
            });
    /**
     * Key of the virtual-organisation flag in the admin org detail objects, compared as a string.
     */
    private static final String IS_VIRTUAL_ORG = "isvirtualorg";

    /**
     * 基础数据编号转id
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> baseDataNumber2Id() {
        // A new BO is created every time the function is applied, so later stages read the
        // handlers of the most recent conversion only. The conversion fills ids into the same
        // rows, which are then returned.
        return importSource -> {
            this.numberToIdBO = new PartTimeEntryImportNumberToIdBO();
            this.numberToIdBO.number2Id().apply(importSource);
            return importSource;
        };
    }

    /**
     * 根据人员工号查询人员/员工信息
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getPeopleRecordByNumber() {
        return importSource -> {
            // 获取分录数据中的所有人员工号
            List<String> personNumbers = importSource.stream()
                    .map(temp -> temp.getJsonObject().getString("bb_em_tidnumber"))
                    .collect(Collectors.toList());
            // 查询员工信息
            DynamicObject[] dynamicObjects = HRPIEmployeeRepository.listBatchEmpEntrelByEmpNumber(personNumbers);
            // When no employee is found at all, every row gets the not-found message and all
            // further checks are skipped.
            if (HRArrayUtils.isEmpty(dynamicObjects)) {
                importSource.forEach(entryImportWrapper -> entryImportWrapper.getValidateContext().setCompleteValidResult("getPeopleRecordByNumber",
                    ResManager.loadKDString("无匹配的人员，该人员可能已离职或输入的工号有误。", "EntryImportDataBuilder_2", "hr-hdm-business")));
                return importSource;
            }
            // key:employee的number, value:employee的用工关系状态id号
            Map<String, Long> labrelstatusprdMap = Arrays.stream(dynamicObjects)
                    .collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy.getLong("empentrel.labrelstatusprd.id")));
            // 获取有权限的个人档案id
            List<Long> permErmanfileIds = getPermErmanFileIds(dynamicObjects);
            // 遍历无权限的人员number
            Set<String> personNumbersNoPerm = Arrays.stream(dynamicObjects).filter(dy -> !permErmanfileIds.contains(dy.getLong("id"))).map(dy -> dy.getString("number")).collect(Collectors.toSet());
            // 根据人员编号分组
            // key : 人员编号 | value : List<EntryImportWrapper>
            Map<String, List<EntryImportWrapper>> rowsByPersonNumber = new HashMap<>(importSource.size() << 1);
            // Rows are grouped by ermanfilenumber so that one profile serves several rows for the
            // same person; with 5 rows, for example, the map starts at capacity 10. A row rejected
            // for permission is left out of every group, so it gets no further checks.
            importSource.forEach(temp -> {
                String ermanfilenumber = temp.getJsonObject().getString("ermanfilenumber");
                // Membership is tested with the row's ermanfilenumber against the employee numbers
                // collected from the query.
                if (personNumbersNoPerm != null && personNumbersNoPerm.contains(ermanfilenumber)) {
                    temp.getValidateContext().setCompleteValidResult("getPeopleRecordByNumber", ResManager.loadKDString("当前员工不在您的管理权限范围内。", "EntryImportDataBuilder_18", "hr-hdm-business"));
                    return;
                }
                // Fetches the group or starts a new one. The put is needed for a new list and only
                // rebinds an existing one.
                List<EntryImportWrapper> entryImportWrappers = rowsByPersonNumber.get(ermanfilenumber);
                if (entryImportWrappers == null) {
                    entryImportWrappers = new ArrayList<>(16);
                }
                entryImportWrappers.add(temp);
                rowsByPersonNumber.put(ermanfilenumber, entryImportWrappers);
            });
            // 通过有权限的档案id查询出个人档案
            List<Map<String, Object>> ermanfileList = PersonExternalService.getInstance().invokeGetCardFields(permErmanfileIds);
            // With no profile data for the permitted ids, every grouped row is marked not found.
            // Rows already rejected for permission keep their permission message.
            if (null == ermanfileList || ermanfileList.isEmpty()) {
                rowsByPersonNumber.forEach((personNumber, entryImportWrappers) -> {
                    entryImportWrappers.forEach(temp -> temp.getValidateContext()
                        .setCompleteValidResult("getPeopleRecordByNumber", ResManager.loadKDString("无匹配的人员，该人员可能已离职或输入的工号有误。", "EntryImportDataBuilder_2", "hr-hdm-business"))
                    );
                });
                return importSource;
            }
            // 将查询成功的数据组装成以人员的number为key,数据为value的map
            // key: ermanfile的number, value: ermanfile的Map
            Map<String, Map<String, Object>> resultMap = ermanfileList
                    .stream()
                    .collect(Collectors.toMap(temp -> (String) temp.get("number"), temp -> temp));
            // 遍历入参rowsByPersonNumber, 匹配字段, 设置填充数据
            rowsByPersonNumber.forEach((personNumber, entryImportWrappers) -> {
                // A group whose number has no profile fails as not found before any field is
                // copied.
                Map<String, Object> ermanfile = resultMap.get(personNumber);
                if (null == ermanfile) {
                    entryImportWrappers.forEach(temp -> temp.getValidateContext()
                        .setCompleteValidResult("getPeopleRecordByNumber", ResManager.loadKDString("无匹配的人员，该人员可能已离职或输入的工号有误。", "EntryImportDataBuilder_2", "hr-hdm-business"))
                    );
                    return;
                }
                // 校验用工关系阶段
                if (labrelstatusprdMap.get(personNumber).longValue() != 1010L) {
                    entryImportWrappers.forEach(temp -> temp.getValidateContext()
                        .setCompleteValidResult("getPeopleRecordByNumber", ResManager.loadKDString("当前员工的用工关系阶段不是“用工进行中”，请修改。", "EntryImportDataBuilder_12", "hr-hdm-business"))
                    );
                    return;
                }
                entryImportWrappers.forEach(entryImportWrapper -> {
                    JSONObject source = entryImportWrapper.getJsonObject();
                    String importName = (String) source.get("ename");
                    String ermanfileName = (String) ermanfile.get("name");
                    // importName不为null
                    if (importName != null && !importName.equals(ermanfileName)) {
                        entryImportWrapper.getValidateContext()
                            .setCompleteValidResult(
                                "importname",
                                String.format(
                                    ResManager.loadKDString("该员工工号与姓名匹配失败，请核实。", "", "hr-hdm-business"),
                                    personNumber));
                    } else {
                        // 给姓名重新赋值
                        entryImportWrapper.getJsonObject().put("ename", ermanfileName);
                    }
                    // 填充兼职业务类型相关数据
                    ermanfileMap.forEach((transferMetaField, ermanfileField) -> source.put(transferMetaField, genJSONObject(ermanfile, ermanfileField)));
                    // 校验生效日期
                    Date effectdate = source.getDate("b_effectivedate");
                    Date startdate = (Date) ermanfile.get("startdate");
                    // Date.before is strict, so an effect date on the employment start day passes
                    // and one a day earlier fails. Both dates must be present.
                    if (effectdate.before(startdate)) {
                        entryImportWrapper.setCompleteValidResult("validateStartdate", ResManager.loadKDString("兼职开始日期应晚于或等于用工开始日期“%s”。","EntryImportDataBuilder_13", "hr-hdm-business", DateUtils.dateToString(startdate, DatePattern.YYYY_MM_DD)));
                    }
                });
            });
            return importSource;
        };
    }

    /**
     * 获取有权限的个人档案id
     * @param dynamicObjects 导入的员工
     * @return 有权限的个人档案id
     */
    private List<Long> getPermErmanFileIds(DynamicObject[] dynamicObjects) {
        // The ids of the queried employee records are used directly as ids in the hspm_ermanfile
        // filter below.
        List<Long> ermanFileIds = Arrays.asList(dynamicObjects).stream().map(temp -> temp.getLong("id")).distinct().collect(Collectors.toList());
        // 根据表单id获取操作对应的用户权限
        HRBaseServiceHelper ermanfileHelper = new HRBaseServiceHelper("hspm_ermanfile");
        QFilter qf = new QFilter("id", "in", ermanFileIds);
        qf.and(new QFilter("initstatus", "=", "2"));
        // Asks the permission service for a data-rule filter for the current user on the
        // hdm_batchparttime form's bb_em_tid field. The result is cast to QFilter and may be null.
        QFilter resultQFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp", new Object[]{RequestContext.get().getCurrUserId(),
            BizAppServiceHelp.getAppIdByFormNum("hdm_batchparttime"), "hdm_batchparttime", "bb_em_tid", "47150e89000000ac", null});
        // With a rule, only profiles that are in the id list, have initstatus 2 and match the rule
        // are returned. With no rule, every input id is returned without querying and without the
        // initstatus condition.
        if (Objects.nonNull(resultQFilter)) {
            qf.and(resultQFilter);
            DynamicObject[] permErmanfiles = ermanfileHelper.queryOriginalArray("id", qf.toArray());
            // When no profile matches, the list is empty, so every queried employee counts as
            // lacking permission in getPeopleRecordByNumber.
            if (permErmanfiles == null || permErmanfiles.length == 0) {
                return new ArrayList<>(0);
            }
            return Arrays.stream(permErmanfiles).map(dy -> dy.getLong("id")).distinct().collect(Collectors.toList());
        }else {
            return ermanFileIds;
        }
    }

    /**
     * 设置默认字段值，兼职场景不处理
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setDefaultFieldValue() {
        // Returns the rows unchanged; part-time rows keep whatever default values they already
        // carry.
        return importSource -> importSource;
    }

    /**
     * 获取所属公司
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getBelongCompany() {

        return importSource -> {
            // The org handler is looked up by simple class name in the map filled by
            // baseDataNumber2Id. Its collected org ids, de-duplicated, drive one bulk detail query
            // instead of one query per row.
            PartTimeOrgImportHandler orgImportHandler = (PartTimeOrgImportHandler) this.numberToIdBO.getExecuteHandler().get(PartTimeOrgImportHandler.class.getSimpleName());
            // 去重后的行政组织id
            List<Long> orgIds = orgImportHandler.getOrgIds().stream().distinct().collect(Collectors.toList());
            // 根据行政组织id集合查询行政组织的基本信息
            Map<Long, DynamicObject> adminOrgInfoQuery = AdminOrgExternalService.getInstance().queryAdminOrgDetailInfoByBoidToMap(orgIds, null, null);
            // 查询用户所有权限组织
            AuthorizedOrgResult permResult = (AuthorizedOrgResult)HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7",
                    new Object[]{RequestContext.get().getCurrUserId(),
                            "1WX49GDDDZ0V",
                            "hdm_batchparttime",
                            "47150e89000000ac",
                            "ba_po_adminorg"});
            // 遍历数据
            for (EntryImportWrapper temp : importSource) {
                // Each row gets three checks: virtual org, establishment date and permission. Each
                // check only records a message; the org's belongcompany is then copied into
                // acompany.
                try {
                    JSONObject jsonObject = temp.getJsonObject();
                    // ba_po_adminorg holds the department's boid, which is the key of the detail map
                    // built above.
                    Long aadminorgBoid = JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "ba_po_adminorg");
                    // ba_po_adminorg;部门的行政组织基本信息
                    DynamicObject adminorg = adminOrgInfoQuery.get(aadminorgBoid);
                    // Concatenating with "" turns a Boolean true into "true" and a missing value
                    // into "null", so only a true flag marks the row.
                    if (HRStringUtils.equals(adminorg.get(IS_VIRTUAL_ORG)+"","true")) {
                        temp.getValidateContext().setCompleteValidResult("getBelongCompany", ResManager.loadKDString("兼职部门不能为虚拟组织，请修改。", "PartTimeEntryImportDataBuilder_4", "hr-hdm-business"));
                    }
                    // An effect date on the establishment day passes, because before is strict.
                    Date establishmentdate = (Date) adminorg.get("firstbsed");
                    Date effectdate = jsonObject.getDate("b_effectivedate");
                    if (effectdate.before(establishmentdate)) {
                        temp.getValidateContext().setCompleteValidResult("getBelongCompany", String.format(ResManager.loadKDString("兼职开始日期应晚于或等于当前兼职部门的成立日期“%s”。", "EntryImportDataBuilder_15", "hr-hdm-business"),
                            HRDateTimeUtils.format(establishmentdate, YYYY_MM_DD)));
                    }
                    // 判断是否拥有当前行政组织的数据权限
                    if (!permResult.isHasAllOrgPerm() && !permResult.getHasPermOrgs().contains(aadminorgBoid)) {
                        // A row fails only when the user lacks all-org permission and the boid is
                        // not in the authorised set.
                        temp.getValidateContext().setCompleteValidResult("getBelongCompany", String.format(ResManager.loadKDString("兼职部门 “%s” 不在您的当前的权限范围内，请修改。", "EntryImportDataBuilder_16", "hr-hdm-business"), adminorg.get("number")));
                    }
                    // belongcompany is read as a Long and wrapped into the JSON object stored as
                    // the row's acompany.
                    Long belongCompany = (Long) adminorg.get("belongcompany");
                    jsonObject.put("acompany", JsonObjectUtil.genJSONObject.apply(belongCompany));
                }catch (Exception exception) {
                    // Any exception in the checks, for example a department missing from the
                    // detail map, marks this row with the no-company message. It is then logged
                    // and the loop goes on with the next row.
                    JSONObject jsonObject = temp.getJsonObject();
                    String orgNumber = jsonObject.getJSONObject("ba_po_adminorg").getString("number");
                    String errorMsg = String.format(ResManager.loadKDString("部门编码“%1$s”没有匹配到对应的公司，请检查。", "EntryImportDataBuilder_5", "hr-hdm-business"), orgNumber);
                    temp.getValidateContext().setCompleteValidResult("getBelongCompany", errorMsg);
                    LOGGER.error("PartTimeEntryImportDataBuilder getBelongCompany error", exception);
                }
            }
            return importSource;
        };
    }

    /**
     * 获取兼职部门负责人，兼职场景不处理
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getOrgChargers() {
        return importSource -> importSource;
    }

    /**
     * 通过兼职岗位获取岗位序列
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setPositionJob() {
        return importSource -> {
            // Same order dependency as getBelongCompany: the position handler comes from the BO
            // created in baseDataNumber2Id.
            PartTimePositionImportHandler positionimporthandler = (PartTimePositionImportHandler) this.numberToIdBO.getExecuteHandler().get(PartTimePositionImportHandler.class.getSimpleName());
            List<Long> positionIds = positionimporthandler.getPositionIds();
            // When no positions were converted, no row gets a job and the belongs-to check is
            // skipped for all rows.
            if (positionIds.isEmpty()) {
                return importSource;
            }
            // 调用服务加载岗位历史，得到岗位序列、所属行政组织
            Map<String, Object> positionHis = PositionExternalService.getInstance().invokeQueryPositionHis(positionIds, new Date());
            LOGGER.info("EntryImportValidateServiceImpl start validatePositionBelongsToOrg inoke result info :  {} ", positionHis.toString());
            Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) positionHis.get("data");
            // A reply without data or hisdata fails every row with the no-match message, whatever
            // position the row holds.
            if (null == data) {
                LOGGER.info("EntryImportValidateServiceImpl setPositionVid data is null");
                importSource.forEach(temp -> temp.getValidateContext()
                    .setCompleteValidResult("validatePositionBelongsToOrg", ResManager.loadKDString("岗位编码无匹配的基础资料", "", "hr-hdm-business"))
                );
                return importSource;
            }

            List<Map<String, Object>> hisdata = data.get("hisdata");
            if (null == hisdata) {
                LOGGER.info("EntryImportValidateServiceImpl setPositionVid hisdata is null");
                importSource.forEach(temp -> temp.getValidateContext()
                    .setCompleteValidResult("validatePositionBelongsToOrg", ResManager.loadKDString("岗位编码无匹配的基础资料", "", "hr-hdm-business"))
                );
                return importSource;
            }
            // 岗位id, 兼职部门id
            Map<Long, Long> positionBelongOrgMap = new HashMap<>(hisdata.size());
            // 岗位id, 岗位序列id
            Map<Long, Long> positionAndJob = new HashMap<>(16);
            // Builds two lookups keyed by position boid: the owning org and the job. If a boid
            // repeats, the last history entry wins.
            hisdata.forEach(temp ->{
                Long adminorg = (Long) temp.get("adminorg");
                positionAndJob.put((Long)temp.get("boid"),(Long)temp.get("job"));
                positionBelongOrgMap.put((Long)temp.get("boid"), adminorg);
            });
            // 遍历数据
            importSource.forEach(entryImportWrapper -> {
                JSONObject jsonObject = entryImportWrapper.getJsonObject();
                JSONObject aposition = jsonObject.getJSONObject("ba_po_position");
                // Rows without a converted position get neither a job nor a check.
                if (aposition == null) {
                    return;
                }
                // 填充后的兼职部门
                Long inputOrg = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_adminorg");
                // 填充的兼职岗位
                Long apositionId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "ba_po_position");
                // 根据兼职岗位填充岗位序列
                Long jobId = positionAndJob.get(apositionId);
                // bjob is set only when the history lists a job for the position; otherwise the
                // row's existing value is kept.
                if (jobId != null) {
                    jsonObject.put("bjob", genJSONObject(jobId));
                }
                // 兼职部门和兼职岗位不为空时, 进行校验
                if (HRStringUtils.isEmpty(jsonObject.getString("ba_po_adminorg_no")) || HRStringUtils.isEmpty(jsonObject.getString("ba_po_position_no"))) {
                    // The belongs-to check needs both the org number and the position number in
                    // the row; without either, only the job is filled.
                    return;
                }
                // Passes only when the history lists the position under exactly the row's
                // ba_po_adminorg. For example, position 7 owned by org 3 passes with input org 3
                // and fails with input org 4, as does a position missing from the history.
                if (!(positionBelongOrgMap.containsKey(apositionId) && positionBelongOrgMap.get(apositionId).longValue() == inputOrg.longValue())) {
                    entryImportWrapper.getValidateContext().setCompleteValidResult("validatePositionBelongsToOrg", String.format(Locale.ROOT, ResManager
                            .loadKDString("兼职部门“%1$s，%2$s”下不存在岗位“%3$s，%4$s”，请修改。", "EntryImportDataBuilder_17", "hr-hdm-business"),
                        jsonObject.getString("ba_po_adminorg_no"), jsonObject.getString("ba_po_adminorg_name"), jsonObject.getString("ba_po_position_no"), jsonObject.getString("ba_po_position_name")));
                }
            });
            return importSource;
        };
    }

    /**
     * 岗位序列相关信息填充，兼职场景不处理
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setBJobInfo() {
        return importSource -> importSource;
    }

    /**
     * 实际使用日期填充，兼职场景不处理
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setRealityDate() {
        return importSource -> importSource;
    }

    /**
     * 任职经历信息填充，兼职场景不处理
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAppRemoveInfo() {
        return importSource -> importSource;
    }

    /**
     * 生成单据编号
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> genBillNo() {

        return importSource -> {
            // One empty transfer bill object is reused as the coding-rule context for every row.
            DynamicObject dynamicObject = BatchTransferBillRepository.getServiceHelper().generateEmptyDynamicObject();
            importSource.forEach(temp -> {
                // A number is requested separately for each row, so every row gets its own
                // ebillno; the first element of the returned list is taken.
                List<String> billNumbers = CodeRuleServiceHelper.getNumbers("hdm_parttimebillentry", Collections.singletonList(dynamicObject));
                temp.getJsonObject().put("ebillno", billNumbers.get(0));
            });
            return importSource;
        };
    }

    /**
     * 设置变动操作
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAffAction() {
        return importSource -> {
            // Delegates to the inherited setAffActionId, passing the message to record when the
            // change action entered is not valid.
            setAffActionId(importSource,
                ResManager.loadKDString("变动操作填写有误，请修改。", "EntryImportDataBuilder_9", "hr-hdm-business"));
            return importSource;
        };
    }
}
