/*
 * Validates the rows of a batch part-time application and builds the summary data used to export
 * each row's validation result. Two paths produce the export map: one from DataValidate rows whose
 * ValidateContext holds the outcome, the other from an OperationResult whose errors are matched to
 * rows by index. Both share getExportFieldMap, getDetailExcelHead and putValueToMap, so both
 * produce the same columns. The static checks compare each row's organisation with the batch
 * bill's organisation and detect duplicates, both within the batch and against saved in-progress
 * applications, by building a key from employee, department and position-or-job.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.sdk.hr.hdm.common.enums.parttime.PartTimeStatusEnum;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 批量兼职申请 校验工具类
 */
public class BatchParttimeValidateHelper {

    /**
     * Shared instance returned by getInstance; the class holds no per-call state, so one instance
     * serves every caller.
     */
    private static final BatchParttimeValidateHelper INSTANCE = new BatchParttimeValidateHelper();
    private static final Log LOGGER = LogFactory.getLog(BatchParttimeValidateHelper.class);
    /**
     * Compared against the postype field in getPartFileMap to select which position relations are
     * loaded.
     */
    private static final long PARTTIME_TYPE = 1020;
    protected static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * Expected assignmentstatus value; requireAssignmentMap keeps only assignments whose status
     * string equals it.
     */
    private static final String VALID="1";

    public static BatchParttimeValidateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Counts failed and passed rows by each row's ValidateContext range: a row counts as failed
     * only when its range is VALIDATE_ERROR, and any other range counts as passed. Every row also
     * gets an export row. With 10 rows, 3 of them in error, the map holds sumperson 10, failperson
     * 3 and successperson 7, plus the header list, the row data and the operate type's code.
     */
    public Map<String, Object> buildOperateInfoByValResult(List<DataValidate<DynamicObject>> dataValidateList,
                                                           TransferOperateTypeEnum operateTypeEnum) {
        Map<String,Object> result=new HashMap<>(16);
        Integer sumPerson=dataValidateList.size();
        Integer failPerson=0;
        Integer successPerson=0;
        List<Map<String,Object>> detailExcelDataList=Lists.newArrayListWithExpectedSize(dataValidateList.size());
        final Map<String, String> exportFieldMap=getExportFieldMap();
        for(DataValidate dataValidate:dataValidateList ){
            ValidateContext validatorContext=dataValidate.getValidatorContext();
            if(ValidateRangeEnum.VALIDATE_ERROR==validatorContext.getRange()){
                failPerson++;
            }else{
                successPerson++;
            }
            detailExcelDataList.add(getDetailExcelData(dataValidate,exportFieldMap));
        }
        result.put("sumperson", sumPerson);
        result.put("failperson", failPerson);
        result.put("successperson", successPerson);
        result.put("headDataList", getDetailExcelHead(exportFieldMap));
        result.put("exportDataList", detailExcelDataList);
        result.put("operatetype", operateTypeEnum.getType());
        return result;
    }

    /**
     * Builds the header from the field map in insertion order, then adds the result column and the
     * message column last, so their keys must match the ones written by the row builders.
     */
    private List<HRExportHeadObject> getDetailExcelHead(final Map<String, String> exportFieldMap) {
        final List<HRExportHeadObject> excelHeadList= exportFieldMap.entrySet()
                .stream().map(entry->new HRExportHeadObject(entry.getKey(),entry.getValue()))
                .collect(Collectors.toList());
        excelHeadList.add(new HRExportHeadObject("valresult", ResManager.loadKDString("校验结果", "BatchTransferValidatorServiceImpl_18", "hr-hdm-business")));
        excelHeadList.add(new HRExportHeadObject("errormsg", ResManager.loadKDString("校验说明", "BatchTransferValidatorServiceImpl_19", "hr-hdm-business")));
        return excelHeadList;
    }

    /**
     * Copies each export field from the row's bill, then adds the pass or fail label. The messages
     * stored in the context are joined with a full-width semicolon in both branches, so a passing
     * row can still show messages.
     */
    private Map<String,Object> getDetailExcelData(DataValidate dataValidate, final Map<String, String> exportFieldMap) {
        ValidateContext validatorContext = dataValidate.getValidatorContext();
        final DynamicObject partBill=(DynamicObject)dataValidate.getData();
        final Map<String,Object> data=new HashMap<>(32);

        exportFieldMap.forEach((key,value)->
                putValueToMap(key).accept(partBill,data)
        );

        if(ValidateRangeEnum.VALIDATE_ERROR==validatorContext.getRange()){
            data.put("valresult", ResManager.loadKDString("校验失败", "BatchTransferValidatorServiceImpl_20", "hr-hdm-business"));
            data.put("errormsg",String.join("；",validatorContext.getValidateResult().values()));
        }else{
            data.put("valresult", ResManager.loadKDString("校验通过", "BatchTransferValidatorServiceImpl_21", "hr-hdm-business"));
            data.put("errormsg",String.join("；",validatorContext.getValidateResult().values()));
        }
        return data;
    }

    /**
     * Returns a writer for one field path. A null value writes nothing, so the cell stays absent
     * rather than empty. The class is tested with equals rather than instanceof, so only an exact
     * DynamicObject gives its name and only an exact java.util.Date is formatted as yyyy-MM-dd.
     * Subclasses such as java.sql.Timestamp fall through to toString.
     */
    private BiConsumer<DynamicObject,Map<String,Object>> putValueToMap(String field) {
        return (dynamicObject,map)->{
            Object value=dynamicObject.get(field);
            if(value==null){
                return;
            }
            if(DynamicObject.class.equals(value.getClass())){
                map.put(field,((DynamicObject)value).getString("name"));
            }else if(Date.class.equals(value.getClass())){
                map.put(field, HRDateTimeUtils.format((Date)value, YYYY_MM_DD));
            }else{
                map.put(field,value.toString());
            }
        };
    }

    /**
     * A LinkedHashMap keeps the column order of the export. Keys are property paths read straight
     * from each row, and values are the localised column titles.
     */
    private Map<String, String> getExportFieldMap() {
        final Map<String, String> exportFieldMap=new LinkedHashMap<>(16);
        exportFieldMap.put("bb_em_tid.name", ResManager.loadKDString("姓名","BatchRegValidateHelper_1" , "hr-hdm-business"));
        exportFieldMap.put("bb_em_tid.empnumber", ResManager.loadKDString("工号","BatchRegValidateHelper_0" , "hr-hdm-business"));
        exportFieldMap.put("b_effectivedate", ResManager.loadKDString("兼职开始日期","BatchParttimeValidateHelper_1" , "hr-hdm-business"));
        exportFieldMap.put("acompany.name", ResManager.loadKDString("兼职公司","BatchParttimeValidateHelper_2" , "hr-hdm-business"));
        exportFieldMap.put("ba_po_adminorg.name", ResManager.loadKDString("兼职部门","BatchParttimeValidateHelper_3" , "hr-hdm-business"));
        exportFieldMap.put("ba_po_position.name", ResManager.loadKDString("兼职岗位","BatchParttimeValidateHelper_5" , "hr-hdm-business"));
        exportFieldMap.put("ba_po_job", ResManager.loadKDString("兼职职位","BatchParttimeValidateHelper_7" , "hr-hdm-business"));
        return exportFieldMap;
    }

    /**
     * Flags every row whose employee's primary assignment belongs to a different organisation than
     * the batch bill's org. Employee ids are de-duplicated first so that the assignments are
     * loaded in a single call, not once per row.
     */
    public void entryHrbuValidate(DynamicObject batchParttimeBill, List<DataValidate<DynamicObject>> dataValidateList) {
        StopWatch stopWatch = new StopWatch("entryHrbuValidate");
        stopWatch.start();
        // 查询数据所对应员工的任职组织
        List<Long> bbEmployeeIds = dataValidateList.stream().map(dv -> dv.getData().getLong("bb_em_tid.id"))
                .distinct().collect(Collectors.toList());
        long batchParttimeBillOrgId = batchParttimeBill.getLong("org.id");
        // Only undeleted assignments with the expected status are kept, so an employee without one
        // has no entry in this map; such a row counts as org 0 and gets the mismatch error.
        Map<Long, DynamicObject> assignmentMap = requireAssignmentMap(bbEmployeeIds);
        dataValidateList.stream().forEach(dataValidate -> {
            Long bbEmployeeId = dataValidate.getData().getLong("bb_em_tid.id");
            DynamicObject assignmentDy = assignmentMap.get(bbEmployeeId);
            long assignmentOrg = assignmentDy == null ? 0L : assignmentDy.getLong("org.id");

            // On a mismatch the error is attached to the ba_a_org field of that row; matching rows
            // are left untouched.
            if (batchParttimeBillOrgId != assignmentOrg) {
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "ba_a_org",
                        ResManager.loadKDString("该员工的主档案所属人事管理组织与当前单据的人事管理组织不一致，无法继续发起兼职申请。", "BatchParttimeValidateHelper_0", "hr-hdm-business"));
            }

        });
        stopWatch.stop();
        LOGGER.info("entryHrbuValidate finish ,cost time :{}", stopWatch.getNanoTime());
    }

    /**
     * Loads primary assignments for the given employees and indexes them by employee id. If two
     * assignments share an employee id, the first one is kept. A null or empty result gives an
     * empty map.
     */
    protected Map<Long, DynamicObject> requireAssignmentMap(List<Long> bbEmployeeIds) {
        DynamicObject[] assignments = AssignmentRepository.getInstance().getPrimaryAssignments(bbEmployeeIds);
        if (null != assignments && assignments.length > 0) {
            return Arrays.asList(assignments).stream()
                    .filter(temp -> (!temp.getBoolean("isdeleted")
                            && HRStringUtils.equals(temp.getString("assignmentstatus"),
                                    VALID)))
                    .collect(Collectors.toMap(assignment -> assignment.getLong("employee.id"),
                            v -> v, (key1, key2) -> key1));
        }
        return Maps.newHashMapWithExpectedSize(16);
    }

    /**
     * 提交-校验所属组织与人事管理组织是否一致，如果不一致弹出警告信息确定是否提交
     * @param args
     * @param formPlugin
     * @param batchPartBill
     * @param partBillList
     */
    public static void validateAffiliationOrg(BeforeDoOperationEventArgs args, AbstractFormPlugin formPlugin, DynamicObject batchPartBill,
                                        List<DynamicObject> partBillList) {
        // Only the first row whose department boid differs from the bill's affiliation org
        // matters, because the loop breaks right after it, whether or not a prompt is shown.
        StopWatch stopWatch = new StopWatch("validateAffiliationOrg");
        stopWatch.start();
        long affiliationOrgId = batchPartBill.getLong("affiliationord.id");
        for (DynamicObject partBill : partBillList) {
            long adminOrgId = partBill.getLong("bb_po_adminorg.boid");
            if (affiliationOrgId != adminOrgId) {
                FormOperate operate= (FormOperate)args.getSource();
                RefObject<String> afterConfirm = new RefObject<>();
                // When the operation carries no afterconfirm option, the user is asked to confirm
                // and the operation is cancelled. The confirm callback is keyed by the operate key
                // so that the form plugin can re-run the operation. When the option is present the
                // mismatch is accepted and the operation proceeds.
                if(!operate.getOption().tryGetVariableValue("afterconfirm",afterConfirm)){
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operate.getOperateKey(), formPlugin);
                    String confirmTip = ResManager.loadKDString("员工的主任职部门与当前单据的所属组织不一致，请再次确定。", "BatchParttimeValidateHelper_8", "hr-hdm-business");
                    formPlugin.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                    args.setCancel(true);
                }
            break;
            }
        }
        stopWatch.stop();
        LOGGER.info("validateAffiliationOrg finish ,cost time :{}", stopWatch.getNanoTime());
    }

    /**
     * 校验同一员工重复兼职记录
     * @param dataValidateList
     */
    public static List<DataValidate<DynamicObject>> validateRepeatPattimeBill(List<DataValidate<DynamicObject>> dataValidateList) {
        // Flags duplicate part-time requests: first among rows of the same batch, then against
        // in-progress applications already stored. The input list is returned with the errors
        // recorded on each row's context.
        StopWatch stopWatch = new StopWatch("validateRepeatPattimeBill");
        stopWatch.start();
        // 收集批量员工兼职的员工id、行上id以及行上兼职部门id
        Set<Long> employeeIds = new HashSet<>(dataValidateList.size());
        Set<Long> entryBillIds = new HashSet<>(dataValidateList.size());
        Set<Long> aadminorgIds = new HashSet<>(dataValidateList.size());
        // Gathers the employee ids, row ids and department ids needed by the stored-bill query,
        // filling the three sets as a side effect of the stream.
        Consumer<DataValidate<DynamicObject>> getIds = dataValidate -> {
            DynamicObject entryBill = dataValidate.getData();
            employeeIds.add(entryBill.getLong("bb_em_tid.id"));
            entryBillIds.add(entryBill.getLong("id"));
            aadminorgIds.add(entryBill.getLong("ba_po_adminorg_id"));
        };

        // 通过人员id、兼职部门id、岗位或职位id分组，查看是否存在重复兼职记录
        Map<String,List<DataValidate<DynamicObject>>> rowsByRepeatKey = dataValidateList.stream()
                .peek(getIds)
                .collect(Collectors.groupingBy((temp-> {
                    DynamicObject data = temp.getData();
                    return getKey(data);
                })));

        // 获取数据存在的兼职信息
        Map<String, List<DynamicObject>> existBillMap = getExistBatchParttimeBills(employeeIds, entryBillIds, aadminorgIds);

        Map<Long, List<DataValidate<DynamicObject>>> errorMaps = new HashMap<>(8);
        rowsByRepeatKey.forEach((groupKey,dataValidates)->{
            // Every row of a group with more than one member gets the error, not only the extra
            // copies. Rows with neither position nor job are grouped by employee and department.
            if(dataValidates.size()>1){
                dataValidates.forEach(temp->temp.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "validateRepeatPattimeBill", String.format(ResManager.loadKDString("检测到当前兼职员工信息中存在重复数据“%1$s，%2$s”，不可为同一人员重复发起相同兼职。","BatchParttimeValidateHelper_12", "hr-hdm-business"),temp.getData().getString("bb_em_tid.number"),temp.getData().getString("bb_em_tid.name"))));
            }else{
                // A single row is checked against stored bills with the same key, and each
                // matching stored bill is passed to setErrorInfo.
                DataValidate<DynamicObject> dataValidate = dataValidates.get(0);
                if(existBillMap.containsKey(groupKey)){
                    List<DynamicObject> dynamicObjects = existBillMap.get(groupKey);
                    for (DynamicObject existBill : dynamicObjects) {
                        long mid = existBill.getLong("mid");
                        setErrorInfo(dataValidate, mid, existBill, errorMaps);
                    }
                }
            }
        });

        // Errors that point to a batch bill through mid are resolved together: one query fetches
        // the bill numbers for all collected mids, and every waiting row gets a message naming
        // that number.
        if(!errorMaps.isEmpty()){
            DynamicObject[] dys = ParttimeBatchRepository.getInstance().queryOriginalArray("billno, id", new QFilter("id", "in", errorMaps.keySet()).toArray());
            for (DynamicObject dy : dys) {
                long mid = dy.getLong("id");
                List<DataValidate<DynamicObject>> validates = errorMaps.get(mid);
                validates.forEach(validate->validate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", ResManager.loadKDString("检测到“{0}”已存在相同的兼职事务，单据编号为“{1}”，不可为同一人员重复发起相同兼职。", "ParttimeValidateHelper_0", "hr-hdm-business",validate.getData().getString("bb_em_tid.name"), dy.getString("billno"))));
            }
        }

        stopWatch.stop();
        LOGGER.info("filterError finish ,cost time :{}", stopWatch.getNanoTime());
        return dataValidateList;
    }


    /**
     * Builds the duplicate-check key by concatenating the employee id, the department id, and then
     * the position id if a position is set, otherwise the job id. For example, employee 101,
     * department 202 and position 303 give "101202303". With neither position nor job set it
     * returns the employee and department part alone.
     */
    public static String getKey(DynamicObject data){
        String key = data.getString("bb_em_tid.id")+data.getLong("ba_po_adminorg.id");
        DynamicObject aposition = data.getDynamicObject("ba_po_position");
        DynamicObject bjob = data.getDynamicObject("ba_po_job");
        if(aposition != null){
            return key + data.getLong("ba_po_position.id");
        }else if(bjob != null){
            return key + data.getLong("ba_po_job.id");
        }
        return key;
    }

    /**
     * Loads the person-position relations that match the given people and departments, the
     * PARTTIME_TYPE position type and business status "1". Their boids are used to build keys in
     * the same shape as getKey. An empty service result gives an empty map.
     */
    public static Map<String, List<DynamicObject>> getPartFileMap(Set<Long> adminorgs, Set<Long> personIds) {
        QFilter qFilters = new QFilter("person", "in", personIds)
                .and(new QFilter("adminorg","in", adminorgs))
                .and(new QFilter("postype", "=", PARTTIME_TYPE))
                .and(new QFilter("businessstatus", "=", "1"));
        String entityName = "hrpi_empposorgrel";
        String partfileSelectFields = "person,adminorg,position,job,postype,businessstatus";
        DynamicObject[] fileObjs = (DynamicObject[]) HRMServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIPersonSyncService", "listFieldsFilterInfo", new Object[]{partfileSelectFields, qFilters,entityName});

        if (fileObjs != null && fileObjs.length > 0) {
            return Arrays.stream(fileObjs).collect(
                    Collectors.groupingBy(dy -> {
                        DynamicObject position = dy.getDynamicObject("position");
                        DynamicObject job = dy.getDynamicObject("job");

                        String key = dy.getString("person.id") + dy.getLong("adminorg.boid");
                        if (position != null) {
                            return key + dy.getLong("position.boid");
                        } else if(job != null){
                            return key + dy.getLong("job.boid");
                        }
                        return key;
                    })

            );
        }

        return new HashMap<>(0);
    }

    /**
     * When mid is 0 the row is flagged at once using the stored bill's own billno. Otherwise the
     * row is queued under mid, and validateRepeatPattimeBill later replaces it with the batch
     * bill's number. getOrDefault followed by put appends to an existing list or starts a new one.
     */
    public static void setErrorInfo(DataValidate<DynamicObject> dataValidate,
                                    long mid, DynamicObject existBill,
                                    Map<Long, List<DataValidate<DynamicObject>>> errorMaps) {
        if (mid == 0) {
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR,
                    "all", ResManager.loadKDString("检测到“{0}”已存在相同的兼职事务，单据编号为“{1}”，不可为同一人员重复发起相同兼职。"
                            , "ParttimeValidateHelper_0", "hr-hdm-business",dataValidate.getData().getString("bb_em_tid.name"),
                            existBill.getString("billno")));
        } else {
            List<DataValidate<DynamicObject>> rowsForMid = errorMaps.getOrDefault(mid, new ArrayList<>());
            rowsForMid.add(dataValidate);
            errorMaps.put(mid, rowsForMid);
        }
    }

    /**
     * Finds stored part-time rows that could clash with this batch and groups them by the same key
     * shape as getKey, but built from boids. Only the employee and department sets narrow the
     * query, so the grouping keys do the final match.
     */
    public static Map<String, List<DynamicObject>> getExistBatchParttimeBills(Set<Long> employeeIds,
                                                                                                                  Set<Long> entryBillIds,
                                                                                                                  Set<Long> aadminorgIds) {
        // 排除单据状态为E、F的兼职单据
        QFilter billStatusFilter = new QFilter("billstatus", "not in", Arrays.asList("E", "F"));
        billStatusFilter.and(new QFilter("bb_em_tid", "in", employeeIds));
        billStatusFilter.and(new QFilter("ba_po_adminorg.boid", "in", aadminorgIds));
        // 过滤数据，兼职状态为进行中
        billStatusFilter.and(new QFilter("parttimestatus", "=", PartTimeStatusEnum.PROCESS.getCode()));

        // Rows of the current batch are excluded by id, so they are not reported as duplicates of
        // themselves; with no ids this condition is skipped.
        if (entryBillIds != null && entryBillIds.size() > 0) {
            //去除本单据数据
            billStatusFilter.and(new QFilter("id", "not in", entryBillIds));
        }

        // mid and billno are selected because setErrorInfo needs them to pick and word the error
        // message.
        String selectFields="bb_em_tid.id, bb_em_tid.name,billno,ba_po_adminorg, ba_po_adminorg.boid,ba_po_position,ba_po_job,parttimestatus," +
                "ba_po_position.boid,ba_po_job.boid,b_effectivedate,mid";

        DynamicObject[] entryBills = ParttimeApplyRepository.getInstance().queryOriginalArray(selectFields, billStatusFilter.toArray());
        return Arrays.stream(entryBills).collect(Collectors.groupingBy(dy -> {
            Object aposition = dy.get("ba_po_position");
            Object bjob = dy.get("ba_po_job");
            String key = dy.getString("bb_em_tid.id") + dy.getLong("ba_po_adminorg.boid");
            if (aposition != null) {
                return key + dy.getLong("ba_po_position.boid");
            } else if(bjob != null){
                return key + dy.getLong("ba_po_job.boid");
            }
            return key;
        }));
    }

    /**
     * Builds the same export map from an OperationResult instead of row contexts. The fail count
     * is the number of distinct error indexes, and the pass count is the total minus that, so 5
     * rows with errors at indexes 1 and 3 give failperson 2 and successperson 3. The operate
     * argument is stored as given.
     */
    public Map<String, Object> buildOperateInfoByValResult(List<DynamicObject> batchPartTimeEntryList,
            OperationResult operationResult, String operate) {


        Map<String,Object> result=new HashMap<>(16);
        Integer sumPerson=batchPartTimeEntryList.size();
        ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
        Set<Integer> errorIndexes=validateResultCollection.getErrorDataIndexs();
        Integer failPerson=errorIndexes.size();
        Integer successPerson=sumPerson-failPerson;
        List<Map<String,Object>> detailExcelDataList=Lists.newArrayListWithExpectedSize(batchPartTimeEntryList.size());
        final Map<String, String> exportFieldMap=getExportFieldMap();

        //获取错误信息
        Map<Integer,StringBuilder> errMap = Maps.newHashMapWithExpectedSize(16);
        List<ValidateResult> validateErrors = validateResultCollection.getValidateErrors();
        // Merges every error message per data-entity index, each followed by a newline, so a row
        // with two errors shows both in one cell.
        for(ValidateResult validateError : validateErrors){
            List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
            for(OperateErrorInfo operateErrorInfo : allErrorInfo){
                int dataEntityIndex = operateErrorInfo.getDataEntityIndex();
                StringBuilder errMsg = errMap.get(dataEntityIndex);
                if(errMsg == null){
                    errMsg = new StringBuilder();
                }
                errMsg.append(operateErrorInfo.getMessage());
                errMsg.append("\n");
                errMap.put(dataEntityIndex,errMsg);
            }
        }
        // Error indexes are matched to positions in the entry list, so the list must be in the
        // same order as the entities the operation validated.
        for(int dataEntityIndex = 0 ; dataEntityIndex < batchPartTimeEntryList.size() ; dataEntityIndex++){
            DynamicObject batchPartTimeEntry = batchPartTimeEntryList.get(dataEntityIndex);
            Map<String,Object> excelRowData=new HashMap<>(32);
            exportFieldMap.forEach((key,value)->
                    putValueToMap(key).accept(batchPartTimeEntry,excelRowData)
            );

            StringBuilder errMsg = errMap.get(dataEntityIndex);
            // A row without collected messages is marked as passed and gets no errormsg cell,
            // unlike the context-based builder, which always writes one.
            if(errMsg != null && HRStringUtils.isNotEmpty(errMsg.toString())){
                excelRowData.put("valresult", ResManager.loadKDString("校验失败", "BatchTransferValidatorServiceImpl_20", "hr-hdm-business"));
                excelRowData.put("errormsg",errMsg.toString());
            }else{
                excelRowData.put("valresult", ResManager.loadKDString("校验通过", "BatchTransferValidatorServiceImpl_21", "hr-hdm-business"));
            }
            detailExcelDataList.add(excelRowData);
        }

        result.put("sumperson", sumPerson);
        result.put("failperson", failPerson);
        result.put("successperson", successPerson);
        result.put("headDataList", getDetailExcelHead(exportFieldMap));
        result.put("exportDataList", detailExcelDataList);
        result.put("operatetype", operate);
        return result;
    }
}
