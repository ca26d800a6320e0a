/*
 * Fills in and keeps in step the assignment fields of an HR bill: organization, position, job, job
 * grade and level, company, the org's person in charge and work place. It writes either through a
 * form's data model and view or straight onto a DynamicObject, and a non-null view is what picks
 * the model path in getValue, setValue and setValueIfNotNull. For setup, initPositionJobInfo or
 * initImportJobInfo gather org BO ids and employee ids, and queryChargerAndJobInfo fetches in one
 * batch who is in charge of each org and each employee's job relation. setJobPositionInfo,
 * setChargerInfo and buildInitField then copy the "bb_" source values into the target fields named
 * by FieldKeys. For editing, handleFieldChange sends company, org, position and job changes to
 * handlers that clear or look up dependent fields, while a page-cache marker set by buildInitField
 * keeps its own writes from setting off these handlers.
 */
package kd.hr.hdm.business.helper.reg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.business.infrastructure.client.hrpi.PersonExternalService;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.hrmp.hrpi.common.util.ConvertUtils;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;

/**
 * 获取并且组装职位、岗位信息
 */
public class JobPositionChangeSupport {
    private static final Log LOGGER = LogFactory.getLog(JobPositionChangeSupport.class);
    /**
     * Null when built from a DynamicObject alone or with no arguments; then view is also null, so
     * every read and write goes to the bill directly.
     */
    private IDataModel model;
    private IFormView view;
    private FieldKeys fieldKey;
    /**
     * Row passed to every model read and write; 0 for every constructor except the five-argument
     * one.
     */
    private int rowIndex;
    /**
     * When empty, refreshes target the whole field or card; otherwise they target row rowIndex of
     * an entry.
     */
    private String entryField;
    /**
     * Bill used by initPositionJobInfo; the five-argument constructor leaves it null, so that
     * method then logs and returns.
     */
    private DynamicObject billDy;
    /**
     * 引入入职数据标识
     */
    private String dataSource;
    private Map<String, Object> paramMap;

    public JobPositionChangeSupport(IDataModel model, IFormView view, FieldKeys fieldKeys, int rowIndex, String entryField) {
        this.model = model;
        this.view = view;
        this.fieldKey = fieldKeys;
        this.rowIndex = rowIndex;
        this.entryField = entryField;
        this.paramMap = new HashMap<>();
    }

    /**
     * Delegates with row 0 and no entry field, so model writes go to row 0 and view refreshes go
     * to whole fields.
     */
    public JobPositionChangeSupport(IDataModel model,  IFormView view,FieldKeys fieldKeys, DynamicObject billDy) {
        this(model,view,fieldKeys,0,null);
        this.billDy = billDy;
        this.paramMap = new HashMap<>();
    }

    /**
     * Takes the model's root data entity as the bill and uses the default field keys.
     */
    public JobPositionChangeSupport(IDataModel model, IFormView view) {
        this(model, view, FieldKeys.defaultKeys(), 0, null);
        this.billDy = model.getDataEntity();
        this.paramMap = new HashMap<>();
    }

    /**
     * With no model or view, handleFieldChange returns at its view check, and all other reads and
     * writes go to this bill.
     */
    public JobPositionChangeSupport(DynamicObject billDy) {
        this.billDy = billDy;
        this.fieldKey = FieldKeys.defaultKeys();
    }

    /**
     * initPositionJobInfo does nothing on an instance built here, since billDy stays null; methods
     * that take the bill as an argument still work.
     */
    public JobPositionChangeSupport() {
        this.fieldKey = FieldKeys.defaultKeys();
    }

    /**
     * 初始化单据的任职、负责人及职级信息
     */
    public void initPositionJobInfo() {
        if (billDy == null) {
            LOGGER.warn("JobPositionChangeSupport initPositionJobInfo billDy is null, skip");
            return;
        }
        Map<Long, List<Map<String, Object>>> orgChargerMap = new HashMap<>();
        Map<Long, DynamicObject> empJobRelMap = new HashMap<>();
        // Capacity 1 because a single bill has at most one org and one employee to look up.
        List<Long> orgBoIds = new ArrayList<>(1);
        List<Long> employeeIds = new ArrayList<>(1);
        DynamicObject adminOrgDy = billDy.getDynamicObject("bb_po_adminorg");
        if (adminOrgDy != null) {
            // The org is keyed by its boid, the same long key that getOrgChargerEmployee groups by
            // and setChargerInfo looks up.
            orgBoIds.add(adminOrgDy.getLong("boid"));
        }
        DynamicObject empDy = billDy.getDynamicObject("bb_em_tid");
        if (empDy != null) {
            employeeIds.add(empDy.getLong("id"));
        }
        // The lookups run before any field is written, because setChargerInfo and buildInitField
        // read only from the two maps filled here.
        queryChargerAndJobInfo(orgBoIds, employeeIds, orgChargerMap, empJobRelMap);
        setJobPositionInfo(billDy);
        setChargerInfo(orgChargerMap, billDy);
        buildInitField(empJobRelMap, billDy);
    }

    /**
     * 初始化批量导入数据关联任职信息（兼职情况查询防止循环查询）
     * @param billDys
     */
    public void initImportJobInfo(List<DynamicObject> billDys) {
        if (CollectionUtils.isEmpty(billDys)) {
            return;
        }
        Map<Long, List<Map<String, Object>>> orgChargerMap = new HashMap<>();
        Map<Long, DynamicObject> empJobRelMap = new HashMap<>();
        // All bills' ids are gathered so charger and job-relation queries run once for the batch
        // rather than once per row.
        List<Long> orgBoIds = billDys.stream().map(dy -> dy.getLong("bb_po_adminorg.id")).collect(Collectors.toList());
        List<Long> employeeIds = billDys.stream().map(dy -> dy.getLong("bb_em_tid.id")).collect(Collectors.toList());
        queryChargerAndJobInfo(orgBoIds, employeeIds, orgChargerMap, empJobRelMap);
        // Only the grade, level and job-series fields are filled per bill here; position, company
        // and charger fields are not set on this path.
        for (DynamicObject billDy : billDys) {
            buildInitField(empJobRelMap, billDy);
        }
    }

    /**
     * Default fields are always copied first; job fields are wiped only when
     * JobPositionChgEffectSupport.isRefusedReg holds, and the return value says whether a wipe
     * happened (true only in that case).
     */
    public boolean clearAndBuildCommonJobInfo(DynamicObject billDy) {
        setDefaultField(billDy);
        // 非拒绝入职时不清空任职信息
        boolean refusedReg = JobPositionChgEffectSupport.isRefusedReg(billDy);
        if (!refusedReg) {
            return false;
        }
        clearJobInfo(billDy);
        return true;
    }

    /**
     * 清空任职信息
     * @param billDy
     */
    public void clearJobInfo(DynamicObject billDy) {
        // 组织信息
        billDy.set(fieldKey.adminOrg, null);
        // Writes go straight to the bill passed in, even when a model and view exist, so the form
        // shows them only after it is refreshed.
        billDy.set(fieldKey.adminOrgBo, null);
        billDy.set(fieldKey.manageAdminOrg, null);
        billDy.set(fieldKey.manageAdminOrgBo, null);
        billDy.set(fieldKey.company, null);
        billDy.set(fieldKey.companyBo, null);
        // 岗位信息
        billDy.set(fieldKey.position, null);
        billDy.set(fieldKey.positionBo, null);
        billDy.set(fieldKey.job, null);
        billDy.set(fieldKey.jobOrg, null);
        billDy.set(fieldKey.responsible, null);
        // These two superior fields use fixed names rather than FieldKeys, so they are cleared
        // under these names whatever keys are configured.
        billDy.set("ba_su_superior", null);
        billDy.set("ba_su_defsuperior", null);
        // 职级体系信息
        billDy.set(fieldKey.jobGradeScm, null);
        billDy.set(fieldKey.jobGrade, null);
        billDy.set(fieldKey.jobLevelScm, null);
        billDy.set(fieldKey.jobLevel, null);
        // 工作地信息
        billDy.set(fieldKey.workPlace, null);
    }

    /**
     * Fills the caller's two maps in place; an empty id list skips its query, so that map stays
     * empty.
     */
    private void queryChargerAndJobInfo(List<Long> orgBoIds, List<Long> employeeIds,
                                        Map<Long, List<Map<String, Object>>> orgChargerMap, Map<Long, DynamicObject> empJobRelMap) {
        if (!orgBoIds.isEmpty()) {
            orgChargerMap.putAll(getOrgChargerEmployee(orgBoIds));
        }
        // 查询职级信息，根据人员id查
        if (!employeeIds.isEmpty()) {
            DynamicObject[] empJobRel = EmployeeRepository.getEmpJobRel("", employeeIds);
            if (empJobRel != null) {
                for (DynamicObject dy : empJobRel) {
                    // putIfAbsent keeps the first relation returned for an employee when the
                    // repository returns several.
                    empJobRelMap.putIfAbsent(dy.getLong("employee.id"), dy);
                }
            }
        }
    }

    private void buildInitField(Map<Long, DynamicObject> empJobRelMap, DynamicObject billDy) {
        if (view != null) {
            // This marker makes handleFieldChange ignore the change events caused by the writes
            // below; every exit removes it, and the two after the employee check refresh the card.
            view.getPageCache().put("data_process_stage", "data_process_init");
        }
        DynamicObject empDy = billDy.getDynamicObject("bb_em_tid");
        if (empDy == null) {
            if (view != null) {
                view.getPageCache().remove("data_process_stage");
            }
            return;
        }
        // Called here so that the default "ba_" fields are filled even when no job relation exists
        // for the employee.
        setDefaultField(billDy);
        // 职级信息
        long employeeId = empDy.getLong("id");
        DynamicObject jobInfoDy = empJobRelMap.get(employeeId);
        if (jobInfoDy == null) {
            if (view != null) {
                view.getPageCache().remove("data_process_stage");
                view.updateView(fieldKey.postJobInfo);
            }
            return;
        }
        // Each target is filled only if it is empty. For example, with dataSource "import_excel"
        // and an imported ajobgrade already set, that value is kept; if it is empty, the
        // relation's "jobgrade" is used.
        setValueIfNotNull(fieldKey.jobGradeScm, getDataValue(billDy, jobInfoDy, fieldKey.jobGradeScm, "jobgradescm"), billDy);
        setValueIfNotNull(fieldKey.jobGrade, getDataValue(billDy, jobInfoDy, fieldKey.jobGrade, "jobgrade"), billDy);
        setValueIfNotNull(fieldKey.jobLevelScm, getDataValue(billDy, jobInfoDy, fieldKey.jobLevelScm, "joblevelscm"), billDy);
        setValueIfNotNull(fieldKey.jobLevel, getDataValue(billDy, jobInfoDy, fieldKey.jobLevel, "joblevel"), billDy);
        // 人力业务单元
        setValueIfNotNull(fieldKey.jobOrg, getDataValue(billDy, jobInfoDy, fieldKey.jobOrg, "hrbu"), billDy);
        if (view != null) {
            view.getPageCache().remove("data_process_stage");
            view.updateView(fieldKey.postJobInfo);
        }
    }

    /**
     * Copies source values into target fields: the primary flag is always overwritten, while the
     * others are written only when the target is still empty.
     */
    private void setDefaultField(DynamicObject billDy) {
        setValue("ba_po_isprimary", getValue("bb_po_isprimary", billDy), billDy);
        setValueIfNotNull("ba_po_orgrelseq", getValue("bb_po_orgrelseq", billDy), billDy);
        setValueIfNotNull("ba_po_postype", getValue("bb_po_postype", billDy), billDy);
        setValueIfNotNull("ba_po_posstatus", getValue("bb_po_posstatus", billDy), billDy);
        // 管理组织为空时取原管理组织
        setValueIfNotNull(fieldKey.manageAdminOrg, getValue("bb_a_manageadminorg", billDy), billDy);
        setValueIfNotNull(fieldKey.manageAdminOrgBo, getValue("bb_a_manageadminorgbo", billDy), billDy);
    }

    private void setJobPositionInfo(DynamicObject billDy) {
        // 任职组织BO
        DynamicObject adminOrgBoDy = billDy.getDynamicObject("bb_po_adminorgbo");
        // Overwrites the org BO, even with null, unlike the fill-only-if-empty writes used later
        // for job and work place.
        setValue(fieldKey.adminOrgBo, adminOrgBoDy, billDy);
        // 任职岗位
        setValue(fieldKey.positionBo, getValue("bb_po_positionbo", billDy), billDy);
        // 获取所属公司
        if (adminOrgBoDy != null) {
            // 人员身份承接组织所属公司
            setValue(fieldKey.companyBo, adminOrgBoDy.getLong("belongcompany.id"), billDy);
            // Writes the belonging company id both to the field and to its "_id" companion, so the
            // reference and its raw id match.
            setValue(fieldKey.companyBo + "_id", adminOrgBoDy.getLong("belongcompany.id"), billDy);
            long adminOrgId = adminOrgBoDy.getLong("id");
            // 人员身份(原)所属公司
            Map<Long, DynamicObject> adminOrgInfoQuery = AdminOrgExternalService.getInstance()
                    .queryAdminOrgDetailInfoByBoidToMap(Collections.singletonList(adminOrgId), null, null);
            if (HRMapUtils.isNotEmpty(adminOrgInfoQuery)) {
                DynamicObject newAdminOrgDy = adminOrgInfoQuery.get(adminOrgId);
                setValue(fieldKey.company, newAdminOrgDy, billDy);
            }
        }
        // 任职组织
        DynamicObject adminOrgDy = billDy.getDynamicObject("bb_po_adminorg");
        setValue(fieldKey.adminOrg, adminOrgDy, billDy);
        // 岗位
        setValue(fieldKey.position, getValue("bb_po_position", billDy), billDy);
        // 职务
        if (model != null) {
            // With a model, job is set in init mode so handleJobChange does not run and clear the
            // position; without one, job is filled only if empty.
            setPropertyNotChangeField(fieldKey.job, getValue("bb_po_job", billDy));
        }else {
            setValueIfNotNull(fieldKey.job, getValue("bb_po_job", billDy), billDy);
        }
        // 工作地
        setValueIfNotNull(fieldKey.workPlace, getValue("bb_po_workplace", billDy), billDy);
    }

    /**
     * Does nothing when the bill has no org; otherwise fills the responsible field from the
     * charger list grouped under the org's boid.
     */
    private void setChargerInfo(Map<Long, List<Map<String, Object>>> orgChargerMap, DynamicObject billDy) {
        DynamicObject adminOrgDy = billDy.getDynamicObject("bb_po_adminorg");
        if (adminOrgDy != null) {
            long orgBoId = adminOrgDy.getLong("boid");
            List<Map<String, Object>> orgChargerList = orgChargerMap.get(orgBoId);
            if (HRCollUtil.isEmpty(orgChargerList)) {
                // Passing null leaves an existing value unchanged, and an empty field stays empty.
                setValueIfNotNull(fieldKey.responsible, null, billDy);
            } else {
                setValueIfNotNull(fieldKey.responsible,
                        orgChargerList.stream().filter(temp -> null != temp.get("empposrel")).map(temp -> temp.get("empposrel")).toArray(Long[]::new), billDy);
            }
        }
    }

    /**
     * For imported bills the bill's own value wins and the job relation fills gaps; for any other
     * dataSource, including null, the relation value always replaces it.
     */
    private Object getDataValue(DynamicObject billDy, DynamicObject jobInfoDy, String key, String entityKey){
    	Object importValue;
    	if ("import_excel".equals(dataSource)) {
            importValue = billDy.get(key);
            if (Objects.isNull(importValue)) {
                importValue = jobInfoDy.get(entityKey);
            }
        }else {
            importValue = jobInfoDy.get(entityKey);
        }

		return importValue;
	}

    /**
     * 处理变更事件
     * @param args
     */
    public void handleFieldChange(PropertyChangedArgs args) {
        if (view  == null) {
            LOGGER.warn("JobPositionChangeSupport handleFieldChange view is null, skip");
            return;
        }
        ChangeData[] changeSet = args.getChangeSet();
        if (changeSet == null || changeSet.length == 0) {
            LOGGER.warn("JobPositionChangeSupport handleFieldChange changeSet is empty, skip");
            return;
        }
        String propName = args.getProperty().getName();
        // Only the first change record is used.
        ChangeData changeData = changeSet[0];
        String dataStage = view.getPageCache().get("data_process_stage");
        // Changes made while buildInitField holds the init marker are ignored so its writes do not
        // cascade.
        if(HRStringUtils.isNotEmpty(dataStage) && "data_process_init".equals(dataStage)) {
            return;
        }
        // Dispatch compares the property name with the configured keys; a property matching none
        // of them is ignored.
        if (fieldKey.company.equals(propName)) {
            handleCompanyChange(changeData);
        } else if (fieldKey.adminOrg.equals(propName)) {
            handleAdminOrgChange(changeData);
        } else if (fieldKey.position.equals(propName)) {
            handlePositionChange(changeData);
        } else if (fieldKey.job.equals(propName)) {
            handleJobChange(changeData);
        }
    }

    /**
     * 处理岗位变更
     * @param changeData
     */
    private void handlePositionChange(ChangeData changeData) {
        DynamicObject newPositionDy = (DynamicObject) changeData.getNewValue();
        // A chosen position locks the job field; clearing the position unlocks it.
        if (!HRObjectUtils.isEmpty(newPositionDy)) {
            // 岗位不为空，锁定职务
            view.setEnable(Boolean.FALSE, fieldKey.job);
            // 赋值岗位所属公司，将岗位对应组织、组织对应组织BO赋值为岗位归属组织和组织归属组织BO
            if (!HRObjectUtils.isEmpty(model.getValue(fieldKey.adminOrgBo))) {
                // If an org BO is already set, the job field is locked but the existing org is
                // kept.
                return;
            }

            // The position's org id is passed as a boid to fetch the org's current version with
            // only id and boid.
            long adminOrgId = newPositionDy.getLong("adminorg.id");
            // 获取任职组织的最新版本id
            DynamicObject newAdminOrgDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(adminOrgId, "id,boid");
            setPropertyNotChangeField(fieldKey.adminOrg, newAdminOrgDy);
            // Passing the same object as new and old makes the change check in
            // setAdminOrgRelateFields false, so the position just chosen is not cleared.
            setAdminOrgRelateFields(newAdminOrgDy, newAdminOrgDy);
        } else {
            // 岗位清空，不锁定职务，清空岗位版本id
            view.setEnable(Boolean.TRUE, new String[]{fieldKey.job});
            model.setValue(fieldKey.positionBo, null, rowIndex);
        }
    }

    /**
     * 处理职务变更
     * @param changeData
     */
    private void handleJobChange(ChangeData changeData) {
        Object newJobValue = changeData.getNewValue();
        Object oldJobValue = changeData.getOldValue();
        if (HRObjectUtils.isEmpty(newJobValue)) {
            // 职务清空，职系清空
            model.setValue(fieldKey.jobOrg, null, rowIndex);
        } else {
            // 根据职务赋值职系
            DynamicObject jobDy = (DynamicObject) newJobValue;
            DataEntityPropertyCollection jobProperties = jobDy.getDataEntityType().getProperties();
            // The job entity may lack an "org" property, so it is searched for; when it is absent,
            // the job series keeps its previous value.
            for (IDataEntityProperty property : jobProperties) {
                if ("org".equals(property.getName())) {
                    model.setValue(fieldKey.jobOrg, jobDy.get("org"), rowIndex);
                    break;
                }
            }
        }
        // 职务改变前后相同时不执行清空
        Object positionValue = model.getValue(fieldKey.position);
        // Position is cleared only if set and the job really changed; it is cleared without events
        // so handlePositionChange does not run again.
        if (!HRObjectUtils.isEmpty(positionValue) && !HRObjectUtils.equals(newJobValue, oldJobValue)) {
            // 岗位非空，清空岗位版本id以及岗位
            model.setValue(fieldKey.positionBo, null, rowIndex);
            setPropertyNotChangeField(fieldKey.position, null);
        }
    }

    /**
     * 处理公司变更
     * @param changeData
     */
    private void handleCompanyChange(ChangeData changeData) {
        // A new company fetches its current record by boid, which is null when the boid is 0 or
        // below or not found. Clearing the company clears the org with events, so the org
        // handler's cascade runs.
        DynamicObject newACompanyDy = (DynamicObject) changeData.getNewValue();
        if (newACompanyDy != null) {
            // 获取所属公司的最新版本id
            DynamicObject companyDy = getCurrentDy(newACompanyDy.getLong("boid"));
            model.setValue(fieldKey.companyBo, companyDy, rowIndex);
        }else {
            setPropertyChangeField(fieldKey.adminOrg, null);
        }
    }

    /**
     * 处理任职组织变更
     * @param changeData
     */
    private void handleAdminOrgChange(ChangeData changeData) {
        DynamicObject newOrgDy = (DynamicObject) changeData.getNewValue();
        DynamicObject oldOrgDy = (DynamicObject) changeData.getOldValue();
        setAdminOrgRelateFields(newOrgDy, oldOrgDy);
    }

    /**
     * The manage org always follows the new org. A null org clears all dependent fields; a changed
     * org clears the position; a non-null org reloads its chargers, BO ids and company.
     */
    private void setAdminOrgRelateFields(DynamicObject newOrgDy, DynamicObject oldOrgDy) {
        // 管理组织同步为任职组织
        model.setValue(fieldKey.manageAdminOrg, newOrgDy, rowIndex);
        if (newOrgDy == null) {
            // 任职组织修改为空时，任职岗位 任职组织BO 管理组织BO 所属公司 负责人等信息也需置空
            model.setValue(fieldKey.companyBo, null, rowIndex);
            model.setValue(fieldKey.adminOrgBo, null, rowIndex);
            model.setValue(fieldKey.manageAdminOrgBo, null, rowIndex);
            model.setValue(fieldKey.job, null, rowIndex);
            model.setValue(fieldKey.responsible, null, rowIndex);
            setPropertyNotChangeField(fieldKey.company, null);
            setPositionNullNotChange();
            // Without an entry field the whole job card is refreshed; inside an entry only the
            // position cells of this row are refreshed.
            if (HRStringUtils.isEmpty(entryField)) {
                view.updateView(fieldKey.postJobInfo);
            }else {
                updateEntryData(fieldKey.position, fieldKey.positionBo);
            }
        } else {
            // Position is cleared only when the org really changed, so setting the same org again
            // keeps the chosen position.
            if (!HRObjectUtils.equals(oldOrgDy, newOrgDy)) {  // 任职岗位清空
                setPositionNullNotChange();
                if (HRStringUtils.isEmpty(entryField)) {
                    view.updateView(fieldKey.position);
                    view.updateView(fieldKey.positionBo);
                } else {
                    updateEntryData(fieldKey.position, fieldKey.positionBo);
                }
            }
            // 查询组织负责人
            long adminOrgBoId = newOrgDy.getLong("boid");
            // Chargers are looked up by the org BO id; an empty result clears the responsible
            // field instead of leaving old names.
            List<Long> orgChargers = ITransferBillService.getInstance()
                    .getOrgChargers(Collections.singletonList(adminOrgBoId));
            if (HRCollUtil.isEmpty(orgChargers)) {
                model.setValue(fieldKey.responsible, null, rowIndex);
            } else {
                model.setValue(fieldKey.responsible, orgChargers.toArray(), rowIndex);
            }
            setAdminOrgRelField(newOrgDy);
        }
    }

    /**
     * 获取组织负责人
     *
     * @param orgIds
     * @return
     */
    public Map<Long, List<Map<String, Object>>> getOrgChargerEmployee(List<Long> orgIds) {
        LOGGER.info("start OrgPositionJobChangeHandler invokeGetMainChargeInfoByOrg param: {}",
                orgIds);
        List<Map<String, Object>> chargeInfoList = PersonExternalService.getInstance()
                .invokeGetMainChargeInfoByOrg(orgIds);
        if (null == chargeInfoList || chargeInfoList.size() == 0) {
            LOGGER.error("OrgPositionJobChangeHandler invokeGetMainChargeInfoByOrg result is null");
            return Collections.emptyMap();
        }
        LOGGER.info("end OrgPositionJobChangeHandler invokeGetMainChargeInfoByOrg result : {}",
                chargeInfoList);
        // 过滤掉所属组织为空的数据，并按照所属组织分组
        return chargeInfoList.stream()
                .filter(chargeInfo -> chargeInfo.get("adminorg") != null).collect(
                        Collectors.groupingBy(chargeInfo -> ConvertUtils.toLong(chargeInfo.get("adminorg"))));
    }

    /**
     * A non-null view is taken to mean a model exists; reads then come from the model's current
     * row values and ignore billDy.
     */
    private Object getValue(String key, DynamicObject billDy) {
        if (view != null) {
            return model.getValue(key);
        } else {
            return billDy.get(key);
        }
    }

    /**
     * Unconditional write: to the model at rowIndex when a view exists, otherwise onto the bill.
     */
    private void setValue(String key, Object value, DynamicObject billDy) {
        if (view != null) {
            model.setValue(key, value, rowIndex);
        }else {
            billDy.set(key, value);
        }
    }
    /**
     * Fills the key only when its current value is null, so a set value is never replaced; a null
     * value passed in leaves an empty field empty.
     */
    private void setValueIfNotNull(String key, Object value, DynamicObject billDy) {
        if (view != null) {
            Object fieldValue = model.getValue(key, rowIndex);
            if (Objects.nonNull(fieldValue)) {
                return;
            }
            model.setValue(key, value ,rowIndex);
        }else {
            Object fieldValue = billDy.get(key);
            if (Objects.nonNull(fieldValue)) {
                return;
            }
            billDy.set(key, value);
        }
    }
    /**
     * The init bracket stops change events for these writes, so clearing the position does not
     * call handlePositionChange; job is unlocked because no position remains.
     */
    private void setPositionNullNotChange() {
        // 解锁职务，清空岗位
        view.setEnable(true, new String[]{fieldKey.job});
        model.beginInit();
        model.setValue(fieldKey.position, null, rowIndex);
        model.setValue(fieldKey.positionBo, null, rowIndex);
        model.endInit();
    }

    /**
     * 任职组织变更后设置所属公司、管理组织
     *
     * @param newOrgDy
     */
    private void setAdminOrgRelField(DynamicObject newOrgDy) {
        // Both org BO and manage org BO are set to the new org's boid as a plain long.
        long adminOrgBoId = newOrgDy.getLong("boid");
        // 组织BO
        model.setValue(fieldKey.adminOrgBo, adminOrgBoId, rowIndex);
        // 管理组织BO
        model.setValue(fieldKey.manageAdminOrgBo, adminOrgBoId, rowIndex);
        // 所属公司
        Map<Long, DynamicObject> adminOrgInfoQuery = AdminOrgExternalService.getInstance()
                .queryAdminOrgDetailInfoByBoidToMap(Collections.singletonList(adminOrgBoId), null, null);
        if(HRMapUtils.isNotEmpty(adminOrgInfoQuery)) {
            DynamicObject newAdminOrgDy = adminOrgInfoQuery.get(adminOrgBoId);
            // The company comes from the detail record keyed by boid; the company BO takes its
            // boid, and both become null when no record is found.
            setPropertyNotChangeField(fieldKey.company, newAdminOrgDy);
            if (newAdminOrgDy != null) {
                setPropertyNotChangeField(fieldKey.companyBo, newAdminOrgDy.getLong("boid"));
            } else {
                setPropertyNotChangeField(fieldKey.companyBo, null);
            }
        }else {
            setPropertyNotChangeField(fieldKey.company, null);
            setPropertyNotChangeField(fieldKey.companyBo, null);
        }
    }

    /**
     * 设置不触发界面联动的字段值
     * @param changeField
     * @param value
     */
    private void setPropertyNotChangeField(String changeField, Object value) {
        // Writing between beginInit and endInit sets the value without running change handlers, so
        // the view must be refreshed by hand to show it.
        model.beginInit();
        model.setValue(changeField, value, rowIndex);
        model.endInit();
        if (view == null) {
            return;
        }
        if (HRStringUtils.isEmpty(entryField)) {
            view.updateView(changeField);
        } else {
            // Inside an entry only the cell at rowIndex is refreshed.
            view.updateView(changeField, rowIndex);
        }
    }

    /**
     * 设置触发界面联动的字段值
     * @param changeField
     * @param value
     */
    private void setPropertyChangeField(String changeField, Object value) {
        // A plain write, so the form's change events and handleFieldChange run as usual.
        model.setValue(changeField, value, rowIndex);
    }

    /**
     * Refreshes each named field at rowIndex only, for entry rows.
     */
    private void updateEntryData(String... fieldKeys) {
        for (String fieldKey : fieldKeys) {
            view.updateView(fieldKey, rowIndex);
        }
    }

    /**
     * Ids of 0 or below return null without a query; otherwise the record for this id is returned,
     * or null if absent.
     */
    private DynamicObject getCurrentDy(long id){
        if(id > 0l){
            Set<Long> idSet = new HashSet<>();
            idSet.add(id);
            Map<Long, DynamicObject> map = AdminOrgHrRepository.getInstance().getDynByIds(idSet);
            if(HRMapUtils.isNotEmpty(map)){
                return map.get(id);
            }
        }
        return null;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Set to "import_excel" so getDataValue keeps values already on the bill.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Holds the target field names so the same logic can drive forms whose fields are named
     * differently; all fields are public and mutable.
     */
    public static class FieldKeys {
        /**
         * 人员身份（原）所属公司
         */
        public String company;
        /**
         * 人员身份（原）所属公司BO
         */
        public String companyBo;
        /**
         * 组织
         */
        public String adminOrg;
        /**
         * 组织BO
         */
        public String adminOrgBo;

        /**
         * 管理组织
         */
        public String manageAdminOrg;

        /**
         * 管理组织BO
         */
        public String manageAdminOrgBo;
        /**
         * 岗位
         */
        public String position;
        /**
         * 岗位BO
         */
        public String positionBo;
        /**
         * 职务
         */
        public String job;
        /**
         * 职系
         */
        public String jobOrg;
        /**
         * 负责人
         */
        public String responsible;
        /**
         * 职级体系
         */
        public String jobGradeScm;
        /**
         * 职级
         */
        public String jobGrade;
        /**
         * 职等体系
         */
        public String jobLevelScm;
        /**
         * 职等
         */
        public String jobLevel;
        /**
         * 工作地
         */
        public String workPlace;
        /**
         * 岗位职级信息cardEntry标识
         */
        public String postJobInfo;
        /**
         * With these defaults manageAdminOrg and manageAdminOrgBo share their names with the
         * source keys read in setDefaultField.
         */
        public static FieldKeys defaultKeys() {
            FieldKeys key = new FieldKeys();
            key.company = "acompany";
            key.companyBo = "acompanybo";
            key.adminOrg = "ba_po_adminorg";
            key.adminOrgBo = "ba_po_adminorgbo";
            key.manageAdminOrg = "bb_a_manageadminorg";
            key.manageAdminOrgBo = "bb_a_manageadminorgbo";
            key.position = "ba_po_position";
            key.positionBo = "ba_po_positionbo";
            key.job = "ba_po_job";
            key.jobOrg = "ajoborg";
            key.responsible = "aresponsible";
            key.jobGradeScm = "ajobgradescm";
            key.jobGrade = "ajobgrade";
            key.jobLevelScm = "ajoblevelscm";
            key.jobLevel = "ajoblevel";
            key.workPlace = "ba_po_workplace";
            key.postJobInfo = "jobpostinfo";
            return key;
        }
    }

    /**
     * Exposes the active keys so callers can match property names against the same names
     * handleFieldChange uses.
     */
    public FieldKeys getFieldKey() {
        return fieldKey;
    }
}
