/*
 * Runs a chain of per-bill checks for a batch probation-confirmation request and then turns the
 * outcome into summary counts and export rows. Every check reads the bill held by each
 * DataValidate whose context is not already at VALIDATE_ERROR. It collects messages into a map
 * with one WARNING list and one ERROR list, and passes that map to convert, which writes them into
 * the same context. Because of this, the order of steps in saveAndSubmitValidate decides which
 * checks a bill still reaches. buildOperateInfoByValResult reads the finished contexts and builds
 * heads and rows from one ordered field map.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;

import org.apache.commons.lang3.time.StopWatch;

public class BatchRegValidateHelper {

    private static final Log LOGGER = LogFactory.getLog(BatchRegValidateHelper.class);

    public static final String SUFFIX_ID = "_id";

    /**
     * Fixed order: resignation, trial period, duplicate employee, cross check, bills in process,
     * then licenses. Each step except the license check skips entries already marked
     * VALIDATE_ERROR, so moving a step changes which bills it sees. validateOrgEqual is not part
     * of this chain and must be called separately.
     */
    public static void saveAndSubmitValidate(DynamicObject batchRegBill, List<DynamicObject> regBillList,
        List<DataValidate<DynamicObject>> dataValidateList) {
        validateQuit(regBillList, dataValidateList);
        validateTrialInfo(regBillList, dataValidateList);
        validateDataRepeat(regBillList, dataValidateList);
        validateEmployeeCross(regBillList, dataValidateList);
        // 在办单据校验
        IRegBillService.getInstance().doBatchValidateBillInProcess(
                dataValidateList.stream().filter(dataDiv -> ValidateRangeEnum.VALIDATE_ERROR != dataDiv
                        .getValidatorContext().getRange()).collect(Collectors.toList()));

        // 校验人员许可信息
        validateLicense(dataValidateList);
    }

    /**
     * Loads the cross-check data for every bill in one query, keyed by employee id, and logs the
     * elapsed time in nanoseconds. Each remaining bill then gets only its own employee's list,
     * which is null when the query returned nothing for that employee.
     */
    public static void validateEmployeeCross(List<DynamicObject> regBillList,
        List<DataValidate<DynamicObject>> dataValidateList) {
        StopWatch stopWatch = new StopWatch("BatchRegValidateHelper_saveAndSubmitValidate");
        stopWatch.start();
        // 先一次性查询好所有数据再传入获取明细数据
        Map<Long, List<Map<String, Object>>> crossListMap = RegApplyValidatorHelper.getCrossListMap(regBillList);
        stopWatch.stop();
        LOGGER.info("BatchRegValidateHelper_saveAndSubmitValidate doPersonCrossValidateBatch ,cost time :{}",
            stopWatch.getNanoTime());
        dataValidateList.stream().filter(
                dataDiv -> ValidateRangeEnum.VALIDATE_ERROR != dataDiv.getValidatorContext().getRange()).forEach(
            dataValidate -> {
                // 获取全部校验结果
                Map<String, List<String>> errorMap = Maps.newHashMapWithExpectedSize(regBillList.size());
                errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
                errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());
                DynamicObject regBill = dataValidate.getData();
                boolean hitErrorMsg = false;    //是否命中错误信息，如果命中，就不需要调用校验接口
                if(!hitErrorMsg){
                    Long employeeId = regBill.getDynamicObject("bb_em_tid").getLong("id");
                    // Boolean.FALSE is passed as the last argument on every call made from this
                    // batch path.
                    IPersonAboutService.getInstance()
                        .doPersonCrossValidateForBatch(regBill, errorMap, crossListMap.get(employeeId), Boolean.FALSE);
                }
                //转化校验结果
                convert(errorMap, dataValidate.getValidatorContext());
            });

    }

    /**
     * Loads the master-record fields for all employees in one call. A bill whose employee has no
     * record, or an empty one, gets a single error and is not checked further. Otherwise its
     * org_id must equal the batch bill's org.id. Example: batch org 100 and card org_id 200 gives
     * the mismatch error, while a card org_id of 100 adds nothing.
     */
    public static void validateOrgEqual(DynamicObject batchRegBill, List<DynamicObject> regBillList,
        List<DataValidate<DynamicObject>> dataValidateList) {
        List<Long> employeeIds = regBillList.stream().map(regBill -> regBill.getLong("bb_em_tid.id")).collect(Collectors
            .toList());

        Map<Long, Map<String, Object>> cardFieldsMap =
            IPersonAboutService.getInstance().getCardFields(employeeIds).stream()
                .collect(Collectors.toMap(item -> (Long) item.get("employee_id"), item -> item, (k1,k2) -> k1));
        dataValidateList.stream().filter(
                dataDiv -> ValidateRangeEnum.VALIDATE_ERROR != dataDiv.getValidatorContext().getRange()).forEach(
            dataValidate -> {
                Map<String, List<String>> errorMap = Maps.newHashMapWithExpectedSize(regBillList.size());
                errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
                errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());
                DynamicObject regBill = dataValidate.getData();
                // Read once per bill even though it is the same for all of them; the batch bill
                // must carry an org reference.
                long batchRegBillOrgId = batchRegBill.getLong("org.id");
                Map<String, Object> cardFields = cardFieldsMap.get(regBill.getLong("bb_em_tid.id"));
                List<String> errorMsgList = errorMap.get(RegBillServiceEnum.ERROR.getCode());
                if (cardFields == null || cardFields.isEmpty()) {
                    errorMsgList.add(ResManager.loadKDString("该员工的主档案不存在。",
                        "BatchRegValidateHelper_6","hr-hdm-business"));
                    convert(errorMap, dataValidate.getValidatorContext());
                    // Returns from this bill's lambda only; the forEach goes on with the next
                    // entry.
                    return;
                }
                // 核对入转调离人员的当前人事管理组织与单据的人事管理组织是否一致，（批量发起转正申请功能）
                if (cardFields.get("org_id") == null ||
                        batchRegBillOrgId != (Long)cardFields.get("org_id")) {
                    errorMsgList.add(ResManager.loadKDString("该员工的主档案所属人事管理组织与当前单据的人事管理组织不一致，无法继续发起转正申请。",
                            "BatchRegValidateHelper_5","hr-hdm-business"));
                }
                //转化校验结果
                convert(errorMap, dataValidate.getValidatorContext());
            });
    }

    /**
     * Groups every bill in the list by employee id, including bills already marked as errors.
     * Every bill whose employee appears more than once is flagged, not only the later copies.
     * Example: three bills, two for employee 7, gives the error on both of employee 7's bills and
     * nothing on the third.
     */
    public static void validateDataRepeat(List<DynamicObject> regBillList,
        List<DataValidate<DynamicObject>> dataValidateList) {
        Map<Long, List<DynamicObject>> regBillMap = regBillList.stream().collect(Collectors.groupingBy(
            regBill -> regBill.getLong("bb_em_tid.id")));
        dataValidateList.stream().filter(
                dataDiv -> ValidateRangeEnum.VALIDATE_ERROR != dataDiv.getValidatorContext().getRange()).forEach(
            dataValidate -> {
                Map<String, List<String>> errorMap = Maps.newHashMapWithExpectedSize(regBillList.size());
                errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
                errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());
                DynamicObject regBill = dataValidate.getData();
                long empId = regBill.getLong("bb_em_tid.id");
                List<DynamicObject> regDy = regBillMap.get(empId);
                if (regDy.size() > 1) {
                    errorMap.get(RegBillServiceEnum.ERROR.getCode()).add(ResManager.loadKDString("已存在相同的转正人员，请重新调整。",
                        "BatchRegValidateHelper_7","hr-hdm-business"));
                }
                convert(errorMap, dataValidate.getValidatorContext());
            });

    }

    /**
     * Fetches trial-period records for the distinct employee ids in one call. Each bill then
     * passes its own record, or null when none came back, to validateTrial, which fills the shared
     * error map.
     */
    public static void validateTrialInfo(List<DynamicObject> regBillList,
        List<DataValidate<DynamicObject>> dataValidateList) {
        Map<Long, List<DynamicObject>> regBillMap = regBillList.stream().collect(Collectors.groupingBy(
            regBill -> regBill.getLong("bb_em_tid.id")));
        Set<Long> empIds = regBillMap.keySet();
        Map<Long, DynamicObject> trialPeriodMap = IPersonAboutService.getInstance().getTrialPeriodByEmpId(empIds);
        dataValidateList.stream().filter(
                dataDiv -> ValidateRangeEnum.VALIDATE_ERROR != dataDiv.getValidatorContext().getRange()).forEach(
            dataValidate -> {
                // 获取全部校验结果
                Map<String, List<String>> errorMap = Maps.newHashMapWithExpectedSize(regBillList.size());
                errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
                errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());
                DynamicObject regBill = dataValidate.getData();
                long empId = regBill.getLong("bb_em_tid.id");
                IPersonAboutService.getInstance().validateTrial(regBill, errorMap, trialPeriodMap.get(empId));
                //转化校验结果
                convert(errorMap, dataValidate.getValidatorContext());
            });

    }

    /**
     * Delegates the whole resignation check to validateQuit, one bill at a time, and records
     * whatever it adds to the map.
     */
    public static void validateQuit(List<DynamicObject> regBillList,
        List<DataValidate<DynamicObject>> dataValidateList) {
        dataValidateList.stream().filter(
                dataDiv -> ValidateRangeEnum.VALIDATE_ERROR != dataDiv.getValidatorContext().getRange()).forEach(
            dataValidate -> {
                Map<String, List<String>> errorMap = Maps.newHashMapWithExpectedSize(regBillList.size());
                errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
                errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());
                DynamicObject regBill = dataValidate.getData();
                IPersonAboutService.getInstance().validateQuit(regBill, errorMap);
                //转化校验结果
                convert(errorMap, dataValidate.getValidatorContext());
            });
    }

    /**
     * Every entry gets an export row, whether it passed or failed. The counts split on
     * VALIDATE_ERROR alone, so an entry that only has warnings counts as a success. Example: five
     * entries, two errored, gives sumperson 5, failperson 2 and successperson 3. One
     * exportFieldMap instance feeds both the head and the rows, so the columns line up.
     */
    public static Map<String, Object> buildOperateInfoByValResult(List<DataValidate<DynamicObject>> dataValidateList,
        TransferOperateTypeEnum operateTypeEnum) {

        Map<String, Object> result = new HashMap<>(16);

        Integer sumPerson = dataValidateList.size();
        Integer failPerson = 0;
        Integer successPerson = 0;
        List<Map<String, Object>> detailExcelDataList = Lists.newArrayListWithExpectedSize(dataValidateList.size());
        Map<String, String> exportFieldMap = getExportFieldMap();
        for (DataValidate dataDiv : dataValidateList) {
            ValidateContext validatorContext = dataDiv.getValidatorContext();
            if (ValidateRangeEnum.VALIDATE_ERROR == validatorContext.getRange()) {
                failPerson++;
            } else {
                successPerson++;
            }
            detailExcelDataList.add(getDetailExcelData(dataDiv, exportFieldMap));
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
     * Writes warnings first and then errors under one running key. Example: one warning and two
     * errors are stored as key "0" (warn), then "1" and "2" (error). The key restarts at "0" on
     * every call, so different validation steps hand the context the same keys.
     */
    private static void convert(Map<String, List<String>> errorMap, ValidateContext validatorContext) {
        List<String> errorList = errorMap.get(RegBillServiceEnum.ERROR.getCode());
        List<String> warningMsgList = errorMap.get(RegBillServiceEnum.WARNING.getCode());

        int index = 0;
        for (String warningMsg : warningMsgList) {
            validatorContext.setResult(ValidateRangeEnum.VALIDATE_WARN, String.valueOf(index), warningMsg);
            index++;
        }
        for (String errorMsg : errorList) {
            validatorContext.setResult(ValidateRangeEnum.VALIDATE_ERROR, String.valueOf(index), errorMsg);
            index++;
        }

    }

    /**
     * Columns follow the map's insertion order, followed by two fixed columns, valresult and
     * errormsg, whose keys match those that getDetailExcelData puts in each row.
     */
    private static List<HRExportHeadObject> getDetailExcelHead(Map<String, String> exportFieldMap) {
        List<HRExportHeadObject> excelHeadList = exportFieldMap.entrySet().stream()
            .map(entry -> new HRExportHeadObject(entry.getKey(), entry.getValue())).collect(Collectors.toList());
        excelHeadList.add(
            new HRExportHeadObject("valresult",
                ResManager.loadKDString("校验结果", "BatchTransferValidatorServiceImpl_18",
                    "hr-hdm-business")));
        excelHeadList.add(
            new HRExportHeadObject("errormsg",
                ResManager.loadKDString("校验说明", "BatchTransferValidatorServiceImpl_19",
                    "hr-hdm-business")));
        return excelHeadList;
    }

    /**
     * errormsg joins every value held in the context with a full-width semicolon in both branches.
     * A passing row can therefore still carry messages; only the valresult label differs.
     */
    private static Map<String, Object> getDetailExcelData(DataValidate dataDiv, Map<String, String> exportFieldMap) {
        ValidateContext validatorContext = dataDiv.getValidatorContext();
        DynamicObject regBill = (DynamicObject)dataDiv.getData();
        Map<String, Object> data = new HashMap<>(32);

        // Each field path is read from the bill and turned into display text; a null value leaves
        // that cell out of the row.
        exportFieldMap.forEach((key, value) -> putValueToMap(key).accept(regBill, data));
        if (ValidateRangeEnum.VALIDATE_ERROR == validatorContext.getRange()) {
            data.put("valresult", ResManager.loadKDString("校验失败", "BatchTransferValidatorServiceImpl_20",
                "hr-hdm-business"));
            data.put("errormsg", String.join("；", validatorContext.getValidateResult().values()));
        } else {
            data.put("valresult",
                ResManager.loadKDString("校验通过", "BatchTransferValidatorServiceImpl_21", "hr-hdm-business"));
            data.put("errormsg", String.join("；", validatorContext.getValidateResult().values()));
        }
        return data;
    }

    /**
     * Matches on the exact class, so a subclass of DynamicObject or Date falls through to
     * toString. A referenced object shows its name, and a date is formatted as yyyy-MM-dd.
     */
    private static BiConsumer<DynamicObject, Map<String, Object>> putValueToMap(String field) {
        return (dynamicObject, map) -> {
            Object value = dynamicObject.get(field);
            if (value == null) {
                return;
            }
            if (DynamicObject.class.equals(value.getClass())) {
                map.put(field, ((DynamicObject)value).getString("name"));
            } else if (Date.class.equals(value.getClass())) {
                map.put(field, HRDateTimeUtils.format((Date)value, "yyyy-MM-dd"));
            } else {
                map.put(field, value.toString());
            }
        };
    }

    /**
     * A LinkedHashMap keeps the column order: name, employee number, trial start, probation text,
     * expected confirmation date. The keys are property paths that putValueToMap passes directly
     * to DynamicObject.get.
     */
    private static Map<String, String> getExportFieldMap() {
        Map<String, String> exportFieldMap = new LinkedHashMap<>(16);

        exportFieldMap.put("bb_em_tid.name",
            ResManager.loadKDString("姓名", "BatchRegValidateHelper_1", "hr-hdm-business"));
        exportFieldMap.put("bb_em_tid.empnumber",
            ResManager.loadKDString("工号", "BatchRegValidateHelper_0", "hr-hdm-business"));
        exportFieldMap.put("trialstartdate",
            ResManager.loadKDString("入职日期", "BatchRegValidateHelper_2", "hr-hdm-business"));
        exportFieldMap.put("probationtext",
            ResManager.loadKDString("试用期", "BatchRegValidateHelper_3", "hr-hdm-business"));
        exportFieldMap.put("preactualdate",
            ResManager.loadKDString("预转正日期", "BatchRegValidateHelper_4", "hr-hdm-business"));
        return exportFieldMap;
    }

    /**
     * Unlike the other checks, this runs over every entry, including those already marked as
     * errors. It queries license status once for the distinct employee ids. A missing or empty
     * record yields the not-found message, and a status of FALSE yields a message with the name
     * and number. The error is stored under the single fixed key "RegAppBillValidator_7".
     */
    @SuppressWarnings({"unchecked"})
    public static void validateLicense(List<DataValidate<DynamicObject>> dataValidates) {
        Set<Long> empIds = Sets.newHashSetWithExpectedSize(dataValidates.size());
        dataValidates.forEach(dataValidate -> {
            DynamicObject regBill = dataValidate.getData();
            empIds.add(regBill.getLong("bb_em_tid.id"));
        });

        Map<Long, Map<String, Object>> personLicensesMap = HRCertValidateServiceHelper.checkPersonLicenses(empIds);
        LOGGER.info("###HRCertValidateServiceHelper.checkPersonLicenses result:{}", personLicensesMap);

        // 校验人员的许可信息
        dataValidates.forEach(dataValidate -> {
            DynamicObject regAppBill = dataValidate.getData();
            long personId = regAppBill.getLong("bb_em_tid_id");
            Map<String, Object> personInfo = personLicensesMap.get(personId);

            String errMsg = null;
            try {
                // 人员未找到
                if (HRMapUtils.isEmpty(personInfo)) {
                    errMsg = ResManager.loadKDString("未检查到许可人员。",
                        "RegAppBillValidator_9", "hr-hdm-opplugin");
                }

                // 人员许可状态异常
                if (personInfo != null && Boolean.FALSE.equals(personInfo.get("status"))) {
                    String name = (String) personInfo.get("name");
                    String number = (String) personInfo.get("number");
                    // The positional placeholders %1$s and %2$s take name and then number, and
                    // Locale.ROOT keeps the formatting independent of the server locale.
                    errMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s（%2$s）许可校验异常，无法发起转正，请联系系统管理员确认许可信息。",
                            "RegAppBillValidator_10", "hr-hdm-opplugin"), name, number);
                }
                LOGGER.info("###RegAppBillValidator.validateLicense msg:{}, personId:{}", errMsg, personId);
                // When neither condition matched, errMsg stays null and nothing is recorded for
                // this bill.
                if (!HRStringUtils.isBlank(errMsg)) {
                    dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR,
                        "RegAppBillValidator_7", errMsg);
                }
            } catch (Exception e) {
                LOGGER.error("###RegAppBillValidator.validateLicense error:", e);
                // Any failure during the loop is wrapped as a system error, which stops the
                // remaining bills from being checked.
                throw new KDException(e, BosErrorCode.systemError);
            }

        });
    }
}
