/*
 * Validates the rows of a batch part-time import in two phases, each handed to the import
 * framework as a predicate over a list of EntryImportWrapper: one runs before the row data is
 * initialised and one after. Every check records its failures on the row through
 * setCompleteValidResult under its own key and returns true, so a failing check never stops the
 * ones after it. Later checks usually filter out rows whose validate result is already non-empty.
 * The first phase covers required fields, duplicates within the uploaded template, and start dates
 * against position or job effective dates from external services. The second covers clashes with
 * existing bills and records, main-assignment and standard-position rules, person licences and
 * cross-business checks.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportValidator;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeValidateHelper;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.domain.utils.PerChgBizUtils;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;

public class PartTimeEntryImportValidateServiceImpl implements PartTimeEntryImportValidateService {

    private static final Log LOGGER = LogFactory.getLog(PartTimeEntryImportValidateServiceImpl.class);
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * Key in each cross-validation result map. dealCrossValidate compares its value with
     * CROSSVALIDATERANGE_BAN to decide whether the entry blocks the row.
     */
    private static final String KEY_CROSSVALIDATERANGE = "crossValidNoti";

    private static final String KEY_ACTIONID  = "actionId";

    /**
     * Used both as the bill-number key in the request params built by crossValidateBatch and as
     * the key read back from each cross-validation result entry.
     */
    private static final String KEY_BILLNO = "billNo";

    private static final String CROSSVALIDATERANGE_WARN = "2";

    /**
     * Only cross-validation entries whose crossValidNoti equals this value are written into the
     * row's error message; entries with any other value are ignored.
     */
    private static final String CROSSVALIDATERANGE_BAN = "3";

    private static final String KEY_ACTIONNAME = "actionName";


    @Override
    public Predicate<List<EntryImportWrapper>> beforeDataInitValidate() {
        // Order matters. doCommonValidate runs on every row first, then validateEntryRepeat, which
        // itself skips rows that already hold errors. The date check is then given only rows still
        // without errors, so it never sees a row that failed the required-field checks.
        return entryImportWrappers -> {
            // 通用校验
            entryImportWrappers.forEach(temp -> doCommonValidate().test(temp));
            //校验基本信息是否重复
            validateEntryRepeat().test(entryImportWrappers);
            List<EntryImportWrapper> errorFreeRows = entryImportWrappers.stream()
                    .filter(temp -> temp.getValidateContext().getValidateResult().size() < 1)
                    .collect(Collectors.toList());
            // 业务字段校验 校验兼职开始日期 不早于当前岗位或职位生效日期
            validateBusinessFieldDate().test(errorFreeRows);
            // Always true; the real outcome lives on each row's validate context.
            return true;
        };
    }

    @Override
    public Predicate<List<EntryImportWrapper>> afterDataInitValidate() {
        return entryImportWrappers -> {
            // The error-free subset is taken once, before any check in this phase. A row flagged
            // by validatePartTimeRepeatByProcessStatus therefore still goes through the position,
            // licence and cross-business checks and may collect several messages.
            // validateApositiontype always returns true, so the and() never short-circuits and
            // validateLicence always runs.
            List<EntryImportWrapper> validImportData = entryImportWrappers.stream().filter(importWrapper -> importWrapper
                    .getValidateContext().getValidateResult().size() < 1).collect(Collectors.toList());
            // 兼职校验重复
            validatePartTimeRepeatByProcessStatus().test(validImportData);
            // 根据兼职岗位检查兼职类型，并校验许可
            validateApositiontype().and(validateLicence()).test(validImportData);
            //跨业务校验
            crossValidateBatch().test(validImportData);
            return true;
        };
    }

    /**
    * 校验兼职人员的许可
    * @return
    */
    public  Predicate<List<EntryImportWrapper>> validateLicence(){
        return entryImportWrappers -> {
            try {
                // Rows are keyed by the employee id read from primaryemployee. When two rows share a
                // person, the merge keeps the first, so only that row can receive a licence
                // message.
                Map<Long, EntryImportWrapper> personIdMap = entryImportWrappers.stream().collect(Collectors.toMap(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "primaryemployee"), temp -> temp, (k1, k2) -> k1));
                // One batch call for all distinct person ids. Each id in the answer maps to a map
                // that is read here for status, name and number.
                Map<Long, Map<String, Object>> licenseMap = HRCertValidateServiceHelper.checkPersonLicenses(personIdMap.keySet());
                // A null or empty answer is treated as no licensed people at all, and every keyed
                // row gets the same message.
                if(licenseMap != null && !licenseMap.isEmpty()){
                    personIdMap.forEach((personId, entryImportData) -> {
                        Map<String, Object> personInfo = licenseMap.get(personId);
                        // A person missing from the answer, or whose info map is empty, passes.
                        // Only an explicit false status flags the row.
                        if(personInfo != null && personInfo.size() > 0 && !(Boolean) personInfo.get("status")){
                            String name = (String) personInfo.get("name");
                            String number = (String) personInfo.get("number");
                            String message = String.format(Locale.ROOT,
                                    ResManager.loadKDString("%1$s（%2$s）许可校验异常，无法发起兼职，请联系系统管理员确认许可信息。",
                                            "PartTimeEntryImportValidateServiceImpl_21", "hr-hdm-business", new Object[0]), name, number);
                            entryImportData.getValidateContext().setCompleteValidResult("validateLicence", message);
                        }
                    });
                }else{
                    String message = ResManager.loadKDString("未检查到许可人员。", "PartTimeEntryImportValidateServiceImpl_20", "hr-hdm-business", new Object[0]);
                    personIdMap.forEach((personId, entryImportData) -> entryImportData.getValidateContext().setCompleteValidResult("validateLicence", message));
                }
                return true;
            } catch (Exception exception) {
                String message = ResManager.loadKDString("未检查到许可人员。", "PartTimeEntryImportValidateServiceImpl_20", "hr-hdm-business", new Object[0]);
                entryImportWrappers.forEach(temp -> temp.getValidateContext().setCompleteValidResult("validateLicence", message));
                LOGGER.error(exception);
                throw new KDException(exception, BosErrorCode.systemError);
            }
        };
    }

    /**
     * 兼职导入-通用校验
     * @return
     */
    @Override
    public Predicate<EntryImportWrapper> doCommonValidate() {
        // Builds one chained predicate of required-field checks for the row: employee number,
        // action, reason, department and start date, plus a customised position-or-job rule. It is
        // tested once against the row.
        return temp -> {
            //必填字段校验
            Predicate<EntryImportWrapper> validate = EntryImportValidator.NOT_EMPTY.testOnNotEmpty("ermanfilenumber",
                            ResManager.loadKDString("请填写“工号”。", "EntryImportValidateServiceImpl_0", "hr-hdm-business", new Object[0]))
                    .and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty(
                            "affaction",
                            ResManager.loadKDString("请填写“兼职操作”。", "PartTimeEntryImportValidateServiceImpl_1", "hr-hdm-business", new Object[0]))
                    ).and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty(
                            "chgreason",
                            ResManager.loadKDString("请填写“兼职原因”。", "PartTimeEntryImportValidateServiceImpl_2", "hr-hdm-business", new Object[0]))
                    ).and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty(
                            "ba_po_adminorg",
                            ResManager.loadKDString("请填写“兼职部门”。", "PartTimeEntryImportValidateServiceImpl_3", "hr-hdm-business", new Object[0]))
                    ).and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty(
                            "b_effectivedate",
                            ResManager.loadKDString("请填写“兼职开始日期”。", "PartTimeEntryImportValidateServiceImpl_5", "hr-hdm-business", new Object[0]))
                    );
            String errorMsg = ResManager.loadKDString("“岗位”和“职位”不能同时为空，请至少填写一个。", "PartTimeEntryImportValidateServiceImpl_6", "hr-hdm-business", new Object[0]);
            // When both ba_po_position and ba_po_job are null, the customised rule writes the
            // message itself under both keys. It returns true either way, so it never breaks the
            // and() chain.
            validate = validate.and(EntryImportValidator.CUSTOMIZE.testOnCustomized("ba_po_position", errorMsg, obj -> {
                JSONObject jsonObject = obj.getJsonObject();
                Object apos = jsonObject.get("ba_po_position");
                Object bj = jsonObject.get("ba_po_job");
                if (apos == null && bj == null) {
                    temp.getValidateContext().setCompleteValidResult("ba_po_position", errorMsg);
                    temp.getValidateContext().setCompleteValidResult("ba_po_job", errorMsg);
                    return true;
                } else {
                    return true;
                }
            }));
            validate.test(temp);
            // The result stays on the row's validate context; beforeDataInitValidate ignores this
            // return value.
            return true;
        };
    }

    @Override
    public Predicate<EntryImportWrapper> doBusinessValidate() {
        // Returns null instead of a predicate; nothing in this class calls it.
        return null;
    }

    /**
     * 同一个员工、同一兼职组织、同一岗位下的兼职校验：该三个字段为同一数据不能重复发起
     *
     * @return Predicate<List < EntryImportWrapper>>
     */
    public Predicate<List<EntryImportWrapper>> validatePartTimeRepeatByProcessStatus() {
        return entryImportWrappers -> {
            LOGGER.info("start validatePartTimeRepeatByProcessStatus");
            // These three sets are filled in a single pass over the rows, via peek below, so each
            // repository lookup runs once for the whole batch.
            Set<Long> employeeIds = new HashSet<Long>(entryImportWrappers.size());
            Set<Long> aadminorgIds = new HashSet<Long>(entryImportWrappers.size());
            Set<Long> personIds = new HashSet<Long>(entryImportWrappers.size());

            Consumer<EntryImportWrapper> getIds = (entryImportWrapper) -> {
                JSONObject data = entryImportWrapper.getJsonObject();
                employeeIds.add(data.getJSONObject("primaryemployee").getLong("id"));
                aadminorgIds.add(data.getJSONObject("ba_po_adminorg").getLong("boid"));
                personIds.add(data.getJSONObject("person").getLong("id"));
            };

            // Rows are keyed by getKey. When two rows share a key, the later one replaces the
            // earlier, so only the last such row is compared with existing data. peek still visits
            // every row, so the replaced rows' ids are collected too.
            Map<String, EntryImportWrapper> importSourceMap = entryImportWrappers.stream().peek(getIds).collect(Collectors.toMap(entryImportWrapper -> {
                return getKey(entryImportWrapper.getJsonObject());
            }, Function.identity(), (oldV, newV) -> newV));

            // 获取数据库中已存在的兼职事务
            Map<String, List<DynamicObject>> existBillMap = BatchParttimeValidateHelper.getExistBatchParttimeBills(employeeIds, null, aadminorgIds);
            Map<String, List<DynamicObject>> partFileMap = BatchParttimeValidateHelper.getPartFileMap(aadminorgIds, personIds);

            Map<Long, List<EntryImportWrapper>> errorMaps = new HashMap<>(8);
            // Rule 1 checks existing bills for the key and rule 2 checks existing part-time
            // records. A row can receive both messages, under different keys.
            importSourceMap.forEach((key, entryImportWrapper) -> {
                //1.同一个员工、同一兼职组织、同一兼职岗位下的兼职状态为非已归档事务，不能重复传入
                if (existBillMap.containsKey(key)) {
                    List<DynamicObject> existBills = existBillMap.get(key);
                    for (DynamicObject existBill : existBills) {
                        // mid is the id later matched against ParttimeBatchRepository ids to find
                        // a bill number. setErrorInfo reports a zero mid at once and defers the
                        // others so their numbers are fetched in one query.
                        long mid = existBill.getLong("mid");
                        setErrorInfo(entryImportWrapper, mid, existBill, errorMaps);
                    }
                }
                //2.同一个员工、同一兼职组织、同一兼职岗位、同一兼职职位 兼职中有记录后，则重复传入时不允许
                if (partFileMap != null && partFileMap.containsKey(key)) {
                    entryImportWrapper.setCompleteValidResult("compareAPositionByPosType",
                            ResManager.loadKDString("检测到“%s”存在相同且生效中的兼职任职，不能重复发起。",
                                    "BatchParttimeValidateHelper_13", "hr-hdm-business", entryImportWrapper.getJsonObject().getString("ename")));
                }
            });

            // errorMaps groups rows by the mid of the bill they clash with, so one query on id
            // resolves every bill number and each row gets the number of its own clashing bill.
            if (!errorMaps.isEmpty()) {
                // 已存在待提交、审核中、已生效状态的相同事务的兼职事务
                DynamicObject[] dys = ParttimeBatchRepository.getInstance().queryOriginalArray("billno, id", new QFilter("id", "in", errorMaps.keySet()).toArray());
                for (DynamicObject dy : dys) {
                    long mid = dy.getLong("id");
                    // Every id returned came from errorMaps' keys, so the list is present for it.
                    List<EntryImportWrapper> validates = errorMaps.get(mid);
                    validates.forEach(entryImportWrapper -> {
                        entryImportWrapper.setCompleteValidResult("validatePartTimeRepeatByProcessStatus",
                                ResManager.loadKDString("检测到“{0}”已存在相同的兼职事务，单据编号为“{1}”，不可为同一人员重复发起相同兼职。",
                                        "ParttimeValidateHelper_0", "hr-hdm-business",
                                        entryImportWrapper.getJsonObject().getString("ename"), dy.getString("billno")));
                    });
                }
            }

            return true;
        };
    }

    /**
     * Builds the clash key by concatenating the primaryemployee id, the department boid, and the
     * position boid (or the job boid when there is no position), with no separator. For example,
     * ids 12, 345 and 6 give "123456". A row with neither position nor job gets the employee and
     * department part alone.
     */
    private String getKey(JSONObject importSource) {
        Long personId = importSource.getJSONObject("primaryemployee").getLong("id");
        long aadminorgId = JsonObjectUtil.jsonObject2BoidLong.apply(importSource, "ba_po_adminorg");
        String key = personId + "" + aadminorgId;
        Object aposition = importSource.get("ba_po_position");
        Object bjob = importSource.get("ba_po_job");
        if (aposition != null) {
            return key + JsonObjectUtil.jsonObject2BoidLong.apply(importSource, "ba_po_position");
        } else if (bjob != null) {
            return key + JsonObjectUtil.jsonObject2BoidLong.apply(importSource, "ba_po_job");
        }
        return key;
    }

    /**
     *  兼职基本信息 员工、兼职部门、兼职岗位（或职位）都相同 筛选出来只能录入一条
     * @return lst
     */
    private Predicate<List<EntryImportWrapper>> validateEntryRepeat() {
        // Duplicates are found in two levels. Rows without errors are first grouped by employee
        // number plus department number. Only groups with more than one row are grouped again,
        // once by position number and once by job number.
        return (entryImportWrappers) -> {
            //员工、兼职部门相同
            Map<String, List<EntryImportWrapper>> rowsByPersonAndOrg = entryImportWrappers.stream()
                    .filter(temp -> temp.getValidateContext().getValidateResult().size() < 1)
                    .collect(Collectors.groupingBy(temp -> {
                        String ermanfilenumber = temp.getJsonObject().getString("ermanfilenumber");
                        String aadminorg = temp.getJsonObject().getJSONObject("ba_po_adminorg").getString("number");
                        // Plain concatenation: employee "E01" and department "D1" give "E01D1".
                        return ermanfilenumber + aadminorg;
                    }));
            rowsByPersonAndOrg.forEach((key, value) -> {
                if (value.size() > 1) {
                    // Only rows carrying a ba_po_position object take part in this grouping; the rest
                    // are left out of it.
                    Map<String, List<EntryImportWrapper>> posRepeat = value.stream().filter(temp -> temp.getJsonObject().getJSONObject("ba_po_position") != null)
                            .collect(Collectors.groupingBy(temp -> temp.getJsonObject().getJSONObject("ba_po_position").getString("number")));
                    posRepeat.forEach((posNumber, data) -> {
                        // Every row in a duplicate group is flagged, not only the extra ones, and
                        // all under the repeat key.
                        if (data.size() > 1) {
                            for (EntryImportWrapper importWrapper : data) {
                                importWrapper.getValidateContext().setCompleteValidResult("repeat",
                                        String.format(ResManager.loadKDString("该员工（工号：%s）在当前模板中存在重复的兼职任职数据，请检查。",
                                                        "PartTimeEntryImportValidateServiceImpl_11", "hr-hdm-business", new Object[0]),
                                                importWrapper.getJsonObject().getString("ermanfilenumber"))
                                );
                            }
                        }
                    });
                    // Job duplicates are checked independently of position duplicates. A row can
                    // match on position, on job or on both; in the last case the repeat key is
                    // written again.
                    Map<String, List<EntryImportWrapper>> jobRepeat = value.stream().filter(temp -> temp.getJsonObject().getJSONObject("ba_po_job") != null)
                            .collect(Collectors.groupingBy(temp -> temp.getJsonObject().getJSONObject("ba_po_job").getString("number")));
                    jobRepeat.forEach((jobNumber, data) -> {
                        if (data.size() > 1) {
                            for (EntryImportWrapper importWrapper : data) {
                                importWrapper.getValidateContext().setCompleteValidResult("repeat",
                                        String.format(ResManager.loadKDString("该员工（工号：%s）在当前模板中存在重复的兼职任职数据，请检查。",
                                                        "PartTimeEntryImportValidateServiceImpl_11", "hr-hdm-business", new Object[0]),
                                                importWrapper.getJsonObject().getString("ermanfilenumber"))
                                );
                            }
                        }
                    });
                }
            });
            return true;
        };
    }

    /**
     * 校验兼职开始日期不早于岗位或职位的生效日期
     * @return
     */
    public  Predicate<List<EntryImportWrapper>> validateBusinessFieldDate(){
        return entryImportWrappers -> {
            int size = entryImportWrappers.size();
            //岗位的number
            Set<String> positionSet = new HashSet<>(size);
            //职位的number
            Set<String> jobSet = new HashSet<>(size);
            // A row counts as a position row whenever ba_po_position carries any non-empty
            // isstandardpos value. Otherwise its job number is used, if a job is present.
            // compareDate repeats the same rule so lookups and comparisons agree.
            for(EntryImportWrapper entryImportWrapper : entryImportWrappers){
                JSONObject jsonObject = entryImportWrapper.getJsonObject();
                JSONObject aposition = jsonObject.getJSONObject("ba_po_position");
                String isStandardPos = Optional.ofNullable(aposition).map(pos -> pos.getString("isstandardpos")).orElse("");
                JSONObject bjob = jsonObject.getJSONObject("ba_po_job");
                if(!"".equals(isStandardPos)){
                    //表示是岗位
                    String positionNumber = aposition.getString("number");
                    positionSet.add(positionNumber);
                }else {
                    //表示职位
                    if (bjob != null) {
                        String jobNumber = bjob.getString("number");
                        jobSet.add(jobNumber);
                    }
                }
            }
            // Position history is queried as of the current time, while the job query passes no
            // date. Both calls are made even when their number list is empty.
            Date date = new Date();
            // 调用岗位中心对外接口获取岗位生效日期
            Map<String, Object> position = PositionExternalService.getInstance().queryPositionHisByNumber(new ArrayList<>(positionSet), date);
            // 调用职位中心对外接口获取职位生效日期
            HrApiResponse jobHisSimpleInfo = JobExternalService.getInstance().invokeQueryJobHisInfoByNumberToMap(new ArrayList<>(jobSet), null);
            //获取岗位的生效日期
            Map<String, Date> positionNumberAndDate =  preResolveDate(position);
            //获取职位的生效日期
            Map<String, Date> jobNumberAndDate = preResolveDate(jobHisSimpleInfo);
            //校验日期
            compareDate(entryImportWrappers,positionNumberAndDate,jobNumberAndDate);
            return true;
        };
    }

    /**
     * 校验兼职开始日期不早于岗位或职位的生效日期
     * @param entryImportWrappers
     * @param positionNumberAndDate
     * @param jobNumberAndDate
     */
    private void compareDate(List<EntryImportWrapper> entryImportWrappers, Map<String, Date> positionNumberAndDate, Map<String, Date> jobNumberAndDate) {
        entryImportWrappers.forEach(entryImportWrapper -> {
            JSONObject jsonObject = entryImportWrapper.getJsonObject();
            Date effectdate;
            // If parsing the start date throws NumberFormatException, a format message is recorded
            // on the row and the date check skips that row; the remaining rows are still
            // checked.
            try {
                 effectdate = jsonObject.getDate("b_effectivedate");
            }catch (NumberFormatException exception){
                entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate",
                        String.format(ResManager.loadKDString("兼职开始日期“%s”的格式不正确。",
                                        "PartTimeEntryImportValidateServiceImpl_19", "hr-hdm-business", new Object[0]),
                                jsonObject.get("b_effectivedate")));
                return;
            }
            JSONObject aposition = jsonObject.getJSONObject("ba_po_position");
            String isStandardPos = Optional.ofNullable(aposition).map(pos -> pos.getString("isstandardpos")).orElse("");
            JSONObject bjob = jsonObject.getJSONObject("ba_po_job");
            if(!"".equals(isStandardPos)){
                //表示是岗位
                String positionNumber = aposition.getString("number");
                // A number missing from the map is skipped, so a position the service did not
                // return is never flagged.
                Date positionFirstBesd = positionNumberAndDate.get(positionNumber);
                if (positionFirstBesd != null){
                    // before() is strict, so a start date equal to the first effective date
                    // passes. A position first effective on day 10 rejects a start on day 9 and
                    // accepts day 10.
                    boolean positionBefore = effectdate.before(positionFirstBesd);
                    if(positionBefore){
                        entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate",
                       String.format(ResManager.loadKDString("兼职开始日期应晚于或等于当前岗位的生效日期“%s”。",
                               "PartTimeEntryImportValidateServiceImpl_16", "hr-hdm-business", new Object[0]), HRDateTimeUtils.format(positionFirstBesd,YYYY_MM_DD)));
                    }
                }
            } else {
                //表示职位
                if (bjob != null) {
                    String jobNumber = bjob.getString("number");
                    // Same rule for jobs: a missing job number skips the check, and an equal date
                    // passes.
                    Date jobFirstBesd = jobNumberAndDate.get(jobNumber);
                    if (jobFirstBesd != null) {
                        boolean jobBefore = effectdate.before(jobFirstBesd);
                        if(jobBefore){
                            entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate",
                                    String.format(ResManager.loadKDString("兼职开始日期应晚于或等于当前职位的生效日期“%s”。",
                                            "PartTimeEntryImportValidateServiceImpl_17", "hr-hdm-business", new Object[0]), HRDateTimeUtils.format(jobFirstBesd,YYYY_MM_DD)));
                        }
                    }
                }
            }
        });
    }

    /**
     * 预处理日期
     *
     * @param invokeResult
     * @return
     */
    private Map<String, Date> preResolveDate(Map<String, Object> invokeResult) {
        // Accepts the data entry of a service result as either a DynamicObjectCollection or a List
        // of maps. Entries without firstbsed or number are dropped, and for a duplicate number the
        // first date wins. A null result or any other data type gives an empty map.
        if (invokeResult == null) {
            return new HashMap<>(16);
        }
        Object data = invokeResult.get("data");
        if (data instanceof DynamicObjectCollection) {
            DynamicObjectCollection maps = (DynamicObjectCollection) data;
            return maps.stream()
                    .filter(temp -> temp.get("firstbsed") != null && temp.get("number") != null)
                    .collect(Collectors.toMap(temp -> (String) temp.get("number"), temp -> (Date) temp.get("firstbsed"), (k1, k2) -> k1));
        }else if(data instanceof List){
            List<Map<String,Object>> maps = (List<Map<String,Object>>)data;
            return maps.stream()
                    .filter(temp -> temp.get("firstbsed") != null && temp.get("number") != null)
                    .collect(Collectors.toMap(temp -> (String) temp.get("number"), temp -> (Date) temp.get("firstbsed"), (k1, k2) -> k1));
        }
        return new HashMap<>(16);
    }

    /**
     * Same reduction as the Map overload, applied to the data of an HrApiResponse.
     */
    private Map<String, Date> preResolveDate(HrApiResponse invokeResult) {
        if (invokeResult == null) {
            return new HashMap<>(16);
        }
        Object data = invokeResult.getData();
        if (data instanceof DynamicObjectCollection) {
            DynamicObjectCollection maps = (DynamicObjectCollection) data;
            return maps.stream()
                    .filter(temp -> temp.get("firstbsed") != null && temp.get("number") != null)
                    .collect(Collectors.toMap(temp -> (String) temp.get("number"), temp -> (Date) temp.get("firstbsed"), (k1, k2) -> k1));
        }else if(data instanceof List){
            List<Map<String,Object>> maps = (List<Map<String,Object>>)data;
            return maps.stream()
                    .filter(temp -> temp.get("firstbsed") != null && temp.get("number") != null)
                    .collect(Collectors.toMap(temp -> (String) temp.get("number"), temp -> (Date) temp.get("firstbsed"), (k1, k2) -> k1));
        }
        return new HashMap<>(16);
    }


    /**
     * 校验兼职岗位或职位是否与主任职相同，
     * 同时调用岗位中心的接口，校验兼职标准岗位的适用组织范围
     *
     * @return Predicate<List < EntryImportWrapper>>
     */
    public Predicate<List<EntryImportWrapper>> validateApositiontype() {
        return entryImportWrappers -> {
            // 标准岗查询
            List<Long> queryOrgIdList = entryImportWrappers.stream().filter(wrapper -> "1".equals(Optional.ofNullable(wrapper.getJsonObject().getJSONObject("ba_po_position")).map(pos -> pos.getString("isstandardpos")).orElse("")))
                    .map(wrapper -> wrapper.getJsonObject().getJSONObject("ba_po_adminorg").getLong("id"))
                    .distinct().collect(Collectors.toList());
            Map<Long, Set<Long>> standardPositionMap = new HashMap<>(queryOrgIdList.size());
            // The list comes from collect, so it is not null here. An empty list just skips the
            // external call and leaves standardPositionMap empty.
            if (queryOrgIdList == null || queryOrgIdList.isEmpty()) {
                //do nothing
            } else {
                Map<String, Object> standardPositionByOrg = PositionExternalService.getInstance().queryStandardPositionByOrg(queryOrgIdList);
                // The answer is used only when its code equals 200. Each data item then maps an
                // orgId to the ids of its standard positions; items with an empty list add
                // nothing.
                if (standardPositionByOrg != null && new Integer(200).equals(standardPositionByOrg.get("code"))) {
                    List<Map<String, Object>> data = (List<Map<String, Object>>) standardPositionByOrg.get("data");
                    for (Map<String, Object> map : data) {
                        List<DynamicObject> standardPositions = (List<DynamicObject>) map.get("standardPositions");
                        if (ObjectUtils.isEmpty(standardPositions) || ObjectUtils.isEmpty(standardPositions)) {
                            continue;
                        }
                        standardPositionMap.put((Long) map.get("orgId"), standardPositions.stream().map(standardPosition -> standardPosition.getLong("id")).collect(Collectors.toSet()));
                    }
                }
            }
            // Each row is compared with its main assignment, the bb_ fields, and three cases each
            // raise one message. Case one is the same non-standard position in any department.
            // Case two is the same standard position in the same department. Case three, when
            // neither side has a position, is the same job in the same department.
            for (EntryImportWrapper entryImportWrapper : entryImportWrappers) {
                JSONObject jsonObject = entryImportWrapper.getJsonObject();
                //兼职岗位的类型
                JSONObject aposition = jsonObject.getJSONObject("ba_po_position");
                String isStandardPos = Optional.ofNullable(aposition).map(pos -> pos.getString("isstandardpos")).orElse("");
                //主岗位
                JSONObject position = jsonObject.getJSONObject("bb_po_position");
                //兼职职位
                JSONObject bjob = jsonObject.getJSONObject("ba_po_job");
                JSONObject job = jsonObject.getJSONObject("bb_po_job");
                String mainIsStandardPos = Optional.ofNullable(position).map(pos -> pos.getString("isstandardpos")).orElse("");
                // 兼职组织
                long aadminorg = jsonObject.getJSONObject("ba_po_adminorg").getLong("id");
                // 主岗的行政组织
                long adminorg = jsonObject.getJSONObject("bb_po_adminorg").getLong("id");
                if ("0".equals(isStandardPos) && "0".equals(mainIsStandardPos)) {
                    // 都是非标准岗
                    long apositionId = aposition.getLongValue("id");
                    long positionId = position.getLongValue("id");
                    if (apositionId == positionId) {
                        entryImportWrapper.getValidateContext().setCompleteValidResult("validateApositiontype",
                                String.format(ResManager.loadKDString("该员工在岗位“%s”上已存在任职，请修改。",
                                        "PartTimeEntryImportValidateServiceImpl_12", "hr-hdm-business", new Object[0]), jsonObject.get("ba_po_position_no")));
                    }
                } else if ("1".equals(isStandardPos) && "1".equals(mainIsStandardPos) && aadminorg == adminorg) {
                    // 同一组织下 都是标准岗
                    long astdpositionId = aposition.getLong("id");
                    long stdpositionId = position.getLong("id");
                    if (astdpositionId == stdpositionId) {
                        entryImportWrapper.getValidateContext().setCompleteValidResult("validateApositiontype",
                                String.format(ResManager.loadKDString("该员工在标准岗位“%s”上已存在任职，请修改。",
                                        "PartTimeEntryImportValidateServiceImpl_13", "hr-hdm-business", new Object[0]), jsonObject.get("ba_po_position_no")));
                    }
                }else if (HRObjectUtils.isEmpty(aposition) && !HRObjectUtils.isEmpty(bjob) && HRObjectUtils.isEmpty(position) && !HRObjectUtils.isEmpty(job) && aadminorg == adminorg) {
                    // 都是职位
                    long bjobId = bjob.getLong("id");
                    long jobId = job.getLong("id");
                    if (bjobId == jobId) {
                        entryImportWrapper.getValidateContext().setCompleteValidResult("validateApositiontype",
                                String.format(ResManager.loadKDString("该员工在职位“%s”上已存在任职，请修改。",
                                        "PartTimeEntryImportValidateServiceImpl_14", "hr-hdm-business", new Object[0]), jsonObject.get("ba_po_job_no")));
                    }
                }
                // 调用岗位中心方法校验
                if ("1".equals(isStandardPos)) {
                    Long aadminorgId = jsonObject.getJSONObject("ba_po_adminorg").getLong("id");
                    if (standardPositionMap.containsKey(aadminorgId)) {
                        Set<Long> standardPositions = standardPositionMap.get(aadminorgId);
                        long astdpositionId = jsonObject.getJSONObject("ba_po_position").getLong("id");
                        // For example, a department mapped to {7, 8} rejects standard position 9
                        // and accepts 7.
                        if (!standardPositions.contains(astdpositionId)) {
                            // 该兼职标准岗位的适用组织范围没有包含兼职部门
                            entryImportWrapper.getValidateContext().setCompleteValidResult("validateApositiontype", String.format(
                                    ResManager.loadKDString("该兼职标准岗位的适用组织范围没有包含兼职部门：%1$s(%2$s)。",
                                            "PartTimeEntryImportValidateServiceImpl_15", "hr-hdm-business", new Object[0]),
                                    jsonObject.get("ba_po_adminorg_name"), jsonObject.get("ba_po_adminorg_no")));
                        }
                    }

                }

            }
            return true;
        };
    }


    /**
     * A mid of 0 leaves no bill id to look up, so the row is flagged at once using the existing
     * entry's employee name and bill number. Any other mid appends the row to that mid's list in
     * errorMaps for the later bulk lookup of bill numbers.
     */
    public static void setErrorInfo(EntryImportWrapper entryImportWrapper, long mid, DynamicObject existBill, Map<Long, List<EntryImportWrapper>> errorMaps) {
        if (mid == 0) {
            entryImportWrapper.setCompleteValidResult("compareAPositionByPosType",
                    ResManager.loadKDString("检测到“{0}”已存在相同的兼职事务，单据编号为“{1}”，不可为同一人员重复发起相同兼职。",
                            "ParttimeValidateHelper_0", "hr-hdm-business",
                            existBill.get("bb_em_tid.name"), existBill.getString("billno")));
        } else {
            List<EntryImportWrapper> rowsForMid = errorMaps.getOrDefault(mid, new ArrayList<>());
            rowsForMid.add(entryImportWrapper);
            errorMaps.put(mid, rowsForMid);
        }
    }


    /**
     * 跨业务校验
     * @return
     */
    public Predicate<List<EntryImportWrapper>> crossValidateBatch(){
        // Builds one parameter map per row and sends them all in one batch call. Results are
        // routed back to rows by their ebillno.
        return entryImportWrappers -> {
            List<Map<String,Object>> params = new ArrayList<>(entryImportWrappers.size());
            Map<String,EntryImportWrapper> entryMap = new HashMap<>();
            entryImportWrappers.forEach(entryImportWrapper -> {
                Map<String,Object> param = new HashMap<>();
                JSONObject entry = entryImportWrapper.getJsonObject();
                param.put(KEY_BILLNO,entry.getString("ebillno"));
                param.put(KEY_ACTIONID,entry.getJSONObject("affaction").getString("id"));
                // getTime is called on the parsed start date directly, so each row reaching here
                // needs a b_effectivedate.
                param.put("effectTime",entry.getDate("b_effectivedate").getTime());
                param.put("personId",entry.getJSONObject("person").getString("id"));
                param.put("employeeId",entry.getJSONObject("primaryemployee").getString("id"));
                // key为单据编号，校验的时候一定不能重复
                entryMap.put(entry.getString("ebillno"), entryImportWrapper);
                params.add(param);
            });
            Map<Long, List<Map<String, Object>>> batchCrossValidateResult = PerChgBizUtils.getBatchCrossValidateResult(params);
            // Each value of the result map is a list of cross-business entries; empty lists are
            // skipped.
            for (Map.Entry result: batchCrossValidateResult.entrySet()){
                if(ObjectUtils.isEmpty(result.getValue())){
                    continue;
                }
                List<Map<String, Object>> crossList = (List<Map<String, Object>>)result.getValue();
                // 分组
                Map<String, List<Map<String, Object>>> crossMap = crossList.stream().collect(Collectors.groupingBy(cross ->String.valueOf(cross.get("billNoSource"))));
                for(Map.Entry cross : crossMap.entrySet()){
                    String ebillNo = (String)cross.getKey();
                    List<Map<String, Object>> crossValidateList = (List<Map<String, Object>>)cross.getValue();
                    if(!ObjectUtils.isEmpty(crossValidateList) && entryMap.containsKey(ebillNo)){
                        dealCrossValidate(crossValidateList,entryMap.get(ebillNo));
                    }
                }
            }
            return true;
        };
    }


    /**
     * 处理跨业务校验提示信息
     * @param crossValidateList
     */
    private void dealCrossValidate(List<Map<String, Object>> crossValidateList, EntryImportWrapper entryImportWrapper) {
        // Collects every blocking entry as actionName（billNo）followed by a separator. Entries
        // whose crossValidNoti has any other value add nothing.
        StringBuilder errorMsg = new StringBuilder();
        for(Map<String, Object> crossMap : crossValidateList){
            String crossValidateRange = (String) crossMap.get(KEY_CROSSVALIDATERANGE);
            String actionName = (String) crossMap.get(KEY_ACTIONNAME);
            String crossBillNo = (String) crossMap.get(KEY_BILLNO);
            StringBuilder sb = new StringBuilder().append(actionName).
                    append("（").
                    append(crossBillNo).
                    append("）").
                    append("、");
            if(HRStringUtils.equals(CROSSVALIDATERANGE_BAN,crossValidateRange)){
                // 禁止提交
                errorMsg.append(sb);
            }
        }
        // The trailing separator is cut off with substring, so entries A with bill B1 and C with
        // bill C2 give "A（B1）、C（C2）". Nothing is recorded when no entry blocks.
        if(errorMsg.length() > 0){
            entryImportWrapper.getValidateContext().setCompleteValidResult("dealCrossValidate",
                    String.format(ResManager.loadKDString("检测到“%1$s”已发生“%2$s”，不可发起兼职。",
                                    "PartTimeEntryImportValidateServiceImpl_22", "hr-hdm-business", new Object[0]), entryImportWrapper.getJsonObject().getString("ename"),
                            errorMsg.substring(0,errorMsg.length()-1)));
        }
    }



}
