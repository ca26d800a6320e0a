/*
 * Fills in imported transfer-bill entry rows during a batch import. Each overridden method returns
 * a step that mutates the JSON of every EntryImportWrapper in place and hands the same list on.
 * Failures are recorded per row through the validate context instead of being thrown, except in
 * getBelongCompany. The steps share the numberToIdBO field, so baseDataNumber2Id must run before
 * getBelongCompany. getPeopleRecordByNumber must also run before setBJobInfo and setAppRemoveInfo,
 * which read the employee id it writes into "bb_em_tid".
 */
package kd.hr.hdm.business.application.transfer.service.batchimport;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportDataBuilder;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.transfer.dto.TransferEntryImportNumberToIdBO;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.application.transfer.service.handler.OrgImportHandler;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.common.transfer.enums.TransferTypeEnum;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;

/**
 * Only steps with transfer-specific work have a body; setAffAction, getOrgChargers, setPositionJob
 * and genBillNo return the list untouched.
 */
public class TransferEntryImportDataBuilder extends EntryImportDataBuilder {


    private static final Log LOGGER = LogFactory.getLog(TransferEntryImportDataBuilder.class);
    /**
     * Holds the number-to-id conversion from the latest baseDataNumber2Id run; getBelongCompany
     * reads its "OrgImportHandler" and would fail with a null pointer if that step had not run on
     * this instance.
     */
    private TransferEntryImportNumberToIdBO numberToIdBO;

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> baseDataNumber2Id() {
        return
            importSource -> {
                // A new conversion object is built on every run, replacing any earlier one, so
                // later steps see only the handlers from the current import.
                numberToIdBO = new TransferEntryImportNumberToIdBO();
                // The return value of apply is not used; importSource is returned as it was passed
                // in.
                numberToIdBO.number2Id().apply(importSource);
                return importSource;
            };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getPeopleRecordByNumber() {
        // Every row must carry a "bb_em_tid" object with an "empnumber", because toString is
        // called on it while the numbers are collected.
        return importSource -> {
            // 根据人员工号获取人员信息
            List<String> empNumbers = importSource.stream()
                .map(temp -> temp.getJsonObject().getJSONObject("bb_em_tid").get("empnumber").toString()).collect(
                    Collectors.toList());
            DynamicObject[] empentrelInfo = EmployeeRepository
                .getEmpentrelInfoByEmpNumbers("id,employee,entrydate", empNumbers);
            // When no employee matches any number, every row gets the same "no matching person"
            // result under the key "getPeopleRecordByNumber" and nothing else is filled in.
            if (HRArrayUtils.isEmpty(empentrelInfo)) {
                LOGGER.info("getPeopleRecordByNumber###getEmpentrelInfoByEmpNumbers##isEmpty");
                importSource.forEach(entryImportWrapper -> entryImportWrapper.getValidateContext()
                    .setCompleteValidResult("getPeopleRecordByNumber", ResManager.loadKDString(
                        "无匹配的人员，该人员可能已离职或输入的工号有误。",
                        "EntryImportDataBuilder_2", "hr-hdm-business")));
                return importSource;
            }
            // 人员工号-人员信息映射
            Map<String, Long> empNumberIdMapping = Arrays.stream(empentrelInfo)
                .collect(Collectors.toMap(temp -> temp.getString("employee.empnumber"),
                    temp -> temp.getLong("employee.id"), (v1, v2) -> v1));

            // 人员信息-主任职映射
            DynamicObject[] primaryAssignments = AssignmentRepository.getInstance()
                .getPrimaryAssignments(empNumberIdMapping.values());
            // An empty primary-assignment result is handled the same way as no employee match:
            // every row is flagged and the list is returned.
            if (HRArrayUtils.isEmpty(primaryAssignments)) {
                LOGGER.info("getPeopleRecordByNumber###getPrimaryAssignments##isEmpty");
                importSource.forEach(entryImportWrapper -> entryImportWrapper.getValidateContext()
                    .setCompleteValidResult("getPeopleRecordByNumber", ResManager.loadKDString(
                        "无匹配的人员，该人员可能已离职或输入的工号有误。",
                        "EntryImportDataBuilder_2", "hr-hdm-business")));
                return importSource;
            }
            // Only primary assignments that are not deleted and have assignmentstatus "1" are
            // kept, keyed by employee id and keeping the first per employee. For example, an
            // employee whose only assignment is deleted is absent here and later falls to the else
            // branch.
            Map<Long, Long> idsMapping = Arrays.stream(primaryAssignments).filter(
                    (temp) -> !temp.getBoolean("isdeleted") && HRStringUtils.equals(temp.getString("assignmentstatus"), "1"))
                .collect(Collectors.toMap(temp -> temp.getLong("employee.id"),
                    temp -> temp.getLong("id"), (v1, v2) -> v1));
            // The card fields are keyed by assignment id, so each row reaches its data through
            // empId and then idsMapping.
            Map<Long, Map<String, Object>> cardFields = IAssignmentApplicationService.getInstance()
                .queryCardFields(Lists.newArrayList(idsMapping.values()));

            importSource.forEach(entryImportWrapper -> {
                JSONObject jsonObject = entryImportWrapper.getJsonObject();
                JSONObject empJsonObject = jsonObject.getJSONObject("bb_em_tid");
                String empNumber = (String) empJsonObject.get("empnumber");

                // 人员工号
                Long empId = empNumberIdMapping.get(empNumber);
                // A number that matched no employee fails only this row; the others go on.
                if (Objects.isNull(empId)) {
                    entryImportWrapper.getValidateContext()
                        .setCompleteValidResult("getPeopleRecordByNumber", ResManager.loadKDString(
                            "无匹配的人员，该人员可能已离职或输入的工号有误。",
                            "EntryImportDataBuilder_2", "hr-hdm-business"));
                    return;
                }
                // 主任职信息
                if (!CollectionUtils.isEmpty(cardFields) && cardFields.containsKey(idsMapping.get(empId))) {
                    Map<String, Object> perInfo = cardFields.get(idsMapping.get(empId));
                    // 人员
                    empJsonObject.put("id", empId);
                    empJsonObject.put("name", perInfo.get("name"));
                    empJsonObject.put("importprop", "id");
                    // 当前所在公司
                    Object company_id = perInfo.get("company_id");
                    // 员工任职信息
                    Object empposorgrel_id = perInfo.get("empposorgrel_id");
                    // Both the company and the employment relation are required. The employee id
                    // and name written just above stay on the row even when this check flags it.
                    if (company_id == null || empposorgrel_id == null) {
                        // 数据错误
                        entryImportWrapper.getValidateContext()
                            .setCompleteValidResult("getPeopleRecordByNumber", ResManager.loadKDString(
                                "匹配到的人员任职信息有误。",
                                "EntryImportDataBuilder_3", "hr-hdm-business"));
                        return;
                    }
                    // The card fields are cast to Long, so company_id and empposorgrel_id must
                    // arrive as Long values.
                    JSONObject bCompanyJsonObject = JsonObjectUtil.genJSONObject.apply((Long) company_id);
                    bCompanyJsonObject.put("number", perInfo.get("company_number"));
                    bCompanyJsonObject.put("name", perInfo.get("company_name"));

                    // 当前所在公司
                    jsonObject.put("bcompany", bCompanyJsonObject);
                    // 员工任职信息
                    jsonObject.put("bb_po_tid", JsonObjectUtil.genJSONObject.apply((Long) empposorgrel_id));
                } else {
                    entryImportWrapper.getValidateContext()
                        .setCompleteValidResult("getPeopleRecordByNumber", ResManager.loadKDString(
                            "无匹配的人员，该人员可能已离职或输入的工号有误。",
                            "EntryImportDataBuilder_2", "hr-hdm-business"));

                }
            });
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setDefaultFieldValue() {
        return importSource -> {
            importSource.forEach(entryImportWrapper -> {
                JSONObject jsonObject = entryImportWrapper.getJsonObject();
                // Every row gets the batch transfer type, overwriting whatever the file supplied.
                jsonObject.put("transfertype", genJSONObject(TransferTypeEnum.BATCH.getType()));
            });
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAffAction() {
        return importSource -> importSource;
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getBelongCompany() {
        return importSource -> {
            // The org ids come from the handler that baseDataNumber2Id registered under
            // "OrgImportHandler", so they are the departments resolved from this import.
            OrgImportHandler orgImportHandler = (OrgImportHandler) numberToIdBO.getExecuteHandler()
                .get("OrgImportHandler");
            List<Long> orgIds = orgImportHandler.getOrgIds();

            Map<Long, DynamicObject> adminOrgInfoQuery = AdminOrgExternalService.getInstance()
                    .queryAdminOrgDetailInfoByBoidToMap(orgIds, null, null);

            LOGGER.info("getBelongCompany#orgIds:{},adminOrgInfoQuery:{}", orgIds, adminOrgInfoQuery);
            for (EntryImportWrapper temp : importSource) {
                try {
                    // A null query result is checked inside the loop so that every row receives
                    // its own failure message.
                    if (null == adminOrgInfoQuery) {
                        temp.getValidateContext()
                                .setCompleteValidResult("getBelongCompany", ResManager.loadKDString(
                                        "部门没有匹配对应的公司。",
                                        "EntryImportDataBuilder_23", "hr-hdm-business"));
                        continue;
                    }
                    LOGGER.info("TransferBillPropChangeEdit get belong companyInfo : {}", adminOrgInfoQuery.toString());
                    JSONObject jsonObject = temp.getJsonObject();
                    // The row's "aorg" id is the key into the department map; a department that is
                    // not in the map fails just this row.
                    DynamicObject adminOrgDy = adminOrgInfoQuery.get(JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "aorg"));
                    if (Objects.isNull(adminOrgDy)) {
                    // 数据错误
                        temp.getValidateContext()
                                .setCompleteValidResult("getBelongCompany", ResManager.loadKDString(
                                        "部门没有匹配对应的公司。",
                                        "EntryImportDataBuilder_23", "hr-hdm-business"));
                        continue;
                    }
                    DynamicObject belongCompanyDy = adminOrgDy.getDynamicObject("belongcompany");
                    if (HRObjectUtils.isEmpty(belongCompanyDy)) {
                        // 数据错误
                        temp.getValidateContext()
                                .setCompleteValidResult("getBelongCompany", ResManager.loadKDString(
                                        "部门没有匹配对应的公司。",
                                        "EntryImportDataBuilder_23", "hr-hdm-business"));
                        continue;
                    }
                    // 从部门信息中获取所属公司
                    long belongCompanyId = belongCompanyDy.getLong("id");
                    JSONObject companyJsonObject = JsonObjectUtil.genJSONObject.apply(belongCompanyId);
                    companyJsonObject.put("name", belongCompanyDy.getString("name"));
                    companyJsonObject.put("number", belongCompanyDy.getString("number"));
                    // 调入公司取部门所属公司
                    jsonObject.put("acompany", companyJsonObject);
                    // The same JSON object is stored under both "acompany" and "arealitycompany",
                    // so a later change to one is seen through the other.
                    jsonObject.put("arealitycompany", companyJsonObject);
                } catch (Exception e) {
                    // Unlike the other failures, an exception flags this row and then aborts the
                    // whole step by throwing KDException; rows after it are left unprocessed.
                    LOGGER.error("getBelongCompany#adminOrgInfoQuery:{}", adminOrgInfoQuery, e);
                    // 数据错误
                    temp.getValidateContext()
                            .setCompleteValidResult("getBelongCompany", ResManager.loadKDString(
                                    "部门没有匹配对应的公司。",
                                    "EntryImportDataBuilder_23", "hr-hdm-business"));
                    throw new KDException(e, BosErrorCode.systemError);
                }
            }
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getOrgChargers() {
        return importSource -> importSource;
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>,CopyOnWriteArrayList<EntryImportWrapper>> setPositionJob() {
        return importSource -> importSource;
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setBJobInfo() {
        return importSource -> {
            //获取岗位信息所在的字段
            ArrayList<String> jobFields = Lists.newArrayList("hrbu", "joblevel", "joblevelscm", "jobgrade", "jobgradescm", "job", "employee",
                    "jobscm","jobclass", "jobfamily", "jobseq");
            // Relies on getPeopleRecordByNumber having written "id" into "bb_em_tid"; duplicates
            // are removed so that each employee is queried once.
            List<Long> employeeIdList = importSource.stream()
                    .map(entryImportWrapper -> entryImportWrapper.getJsonObject().getJSONObject("bb_em_tid").getLong("id"))
                    .distinct().collect(Collectors.toList());
            //获取人员职位信息
            DynamicObject[] empJobRelArr = EmployeeRepository.getEmpJobRel(String.join(",", jobFields), employeeIdList);
            // With no job relations at all, the rows pass through without before or after job
            // data.
            if (HRArrayUtils.isEmpty(empJobRelArr)){
                return importSource;
            }
            // If an employee has more than one relation, the first one returned is used for every
            // row of that employee.
            Map<Long, DynamicObject> empJobRelMap = Arrays.stream(empJobRelArr)
                    .collect(Collectors.toMap(dy -> dy.getLong("employee.id"), temp -> temp, (v1, v2) -> v1));

            // Job class long names are looked up for every relation's job, as of the current date
            // rather than the transfer date.
            List<Long> jobIds = Arrays.stream(empJobRelArr).map(temp -> temp.getLong("job.id")).collect(Collectors.toList());
            //调用hbjm接口获取职位类长名称
            Map<Long, String> jobClassInfoMap = JobExternalService.getInstance()
                    .invokeQueryJobClassLongNameByJobAndBsedToMap(jobIds, new Date());

            importSource.forEach(entryImportWrapper -> {
                JSONObject jsonObject = entryImportWrapper.getJsonObject();
                Long empId = jsonObject.getJSONObject("bb_em_tid").getLong("id");
                DynamicObject jobInfoDy = empJobRelMap.get(empId);
                // A row whose employee has no job relation is skipped silently, with no validation
                // message.
                if (HRObjectUtils.isEmpty(jobInfoDy)){
                    return;
                }
                //原岗位信息
                jsonObject.put("bjoborg", genJSONObject((Long) jobInfoDy.get("hrbu.id")));
                jsonObject.put("bevaluationjob",genJSONObject(jobInfoDy.getLong("job.id")));
                jsonObject.put("bjobscm", genJSONObject((Long) jobInfoDy.get("jobscm.id")));
                jsonObject.put("bjobseq", genJSONObject((Long) jobInfoDy.get("jobseq.id")));
                jsonObject.put("bjobfamily", genJSONObject((Long) jobInfoDy.get("jobfamily.id")));
                jsonObject.put("bjobgradescm", genJSONObject((Long) jobInfoDy.get("jobgradescm.id")));
                jsonObject.put("bjobgrade", genJSONObject((Long) jobInfoDy.get("jobgrade.id")));
                jsonObject.put("bjoblevelscm", genJSONObject((Long) jobInfoDy.get("joblevelscm.id")));
                jsonObject.put("bjoblevel", genJSONObject((Long) jobInfoDy.get("joblevel.id")));

                //调入岗位信息，未导入时取原岗位信息
                jsonObject.put("ajoborg",genJSONObject((Long) jobInfoDy.get("hrbu.id")));
                // The "a" fields are copied only when none of aevaluationjob, ajoblevel and
                // ajobgrade was imported. For example, if only ajoblevel was imported, no "a"
                // field is defaulted and neither class text is set.
                if(Objects.isNull(jsonObject.get("aevaluationjob")) && Objects.isNull(jsonObject.get("ajoblevel"))
                        && Objects.isNull(jsonObject.get("ajobgrade"))){
                    jsonObject.put("aevaluationjob",genJSONObject((Long) jobInfoDy.get("job.id")));
                    jsonObject.put("ajobgradescm", genJSONObject((Long) jobInfoDy.get("jobgradescm.id")));
                    jsonObject.put("ajobgrade", genJSONObject((Long) jobInfoDy.get("jobgrade.id")));
                    jsonObject.put("ajoblevelscm", genJSONObject((Long) jobInfoDy.get("joblevelscm.id")));
                    jsonObject.put("ajoblevel", genJSONObject((Long) jobInfoDy.get("joblevel.id")));
                    jsonObject.put("ajobscm", genJSONObject((Long) jobInfoDy.get("jobscm.id")));
                    jsonObject.put("ajobfamily", genJSONObject((Long) jobInfoDy.get("jobfamily.id")));
                    jsonObject.put("ajobclass", genJSONObject((Long) jobInfoDy.get("jobclass.id")));
                    jsonObject.put("ajobseq", genJSONObject((Long) jobInfoDy.get("jobseq.id")));
                    // A job with no long name gets an empty string, and the before and after texts
                    // are always equal here.
                    String jobAllClass = jobClassInfoMap.getOrDefault((Long) jobInfoDy.get("job.id"), "");
                    jsonObject.put("bjobclasstext",jobAllClass);
                    jsonObject.put("ajobclasstext",jobAllClass);
                }
            });
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setRealityDate() {
        return importSource -> {
            importSource.forEach(temp -> {
                JSONObject jsonObject = temp.getJsonObject();
                //异动日期
                Date transferdate = jsonObject.getDate("transferdate");
                //计划调动日期
                Date plandate = jsonObject.getDate("plandate");
                //如果没有填就不进行赋值
                if(transferdate != null){
                    jsonObject.put("b_effectivedate",transferdate);
                    if(plandate == null){
                        jsonObject.put("plandate",transferdate);
                    }
                }
                if(plandate != null){
                    if(transferdate == null){
                        jsonObject.put("transferdate", plandate);
                    }
                    jsonObject.put("b_effectivedate", plandate);
                }
            });
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> genBillNo() {
        return importSource -> importSource;
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAppRemoveInfo() {
        return importSource -> {
            importSource.forEach(temp -> {
                // The dispatch number may be null; it is passed to the service as read.
                String appDispatchNum = temp.getJsonObject().getString("appdispatchnum");
                JSONObject employee = temp.getJsonObject().getJSONObject("bb_em_tid");
                // A row without an employee object or id is skipped, so the service is called only
                // for rows with a resolved employee.
                Long employeeId = employee == null ? null : employee.getLong("id");
                if(employeeId != null){
                    // The service is called once per row, not in a batch.
                    DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance()
                            .getAppointRemoveRelObj(appDispatchNum, employeeId);
                    // If no appoint-remove relation is found, the row is left without
                    // "appremoverel" and no message is set.
                    if(HRObjectUtils.isEmpty(appointRemoveRelObj)){
                        return;
                    }
                    temp.getJsonObject().put("appremoverel",JsonObjectUtil.genJSONObject.apply(appointRemoveRelObj.getLong("id")));
                }
            });
            return importSource;
        };
    }

}
