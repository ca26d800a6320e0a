/*
 * Builds validation results for a batch of bills. Trial-period records for every bill's employee
 * (bb_em_tid) are fetched in a single call. Each bill then goes through three checks in a fixed
 * order: quit, trial, then bill-in-process. The chain stops at the first check that returns true.
 * Each check writes plain messages into a scratch map keyed by the WARNING and ERROR codes, and
 * convert moves them into ValidateContentDTO lists under the same codes. The class also unwraps a
 * batch cross-validation result and checks whether a bill's status allows it to be withdrawn.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;

public class RegApplyValidatorHelper {
    private static final Log LOGGER = LogFactory.getLog(RegApplyValidatorHelper.class);

    public static Map<Long, Map<String, List<ValidateContentDTO>>> regApplyValidate(List<DynamicObject> regBillList) {
        if(HRCollUtil.isEmpty(regBillList)) {
            return new HashMap<>();
        }
        Map<Long, Map<String, List<ValidateContentDTO>>> resultMap = Maps.newHashMapWithExpectedSize(regBillList.size());
        // Duplicate employee ids are not removed; they are all sent to the one batch lookup.
        List<Long> empIds = regBillList.stream().map(regBill -> regBill.getLong("bb_em_tid.id")).collect(Collectors.toList());

        // A bill whose employee has no entry here passes null into validateTrial.
        Map<Long, DynamicObject> trialPeriodMap = IPersonAboutService.getInstance().getTrialPeriodByEmpId(empIds);

        regBillList.forEach(regBill -> {
            Map<String, List<ValidateContentDTO>> validateLevelMap = Maps.newHashMapWithExpectedSize(16);
            validateLevelMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
            validateLevelMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());
            // errorMap is a buffer shared by the three checks for one bill. convert empties it
            // after each check, so no message is copied twice into validateLevelMap.
            Map<String, List<String>> errorMap = Maps.newHashMapWithExpectedSize(16);
            errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
            errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());
            long empId = regBill.getLong("bb_em_tid.id");
            // Because the flag starts false, the quit check always runs. A true result from any
            // check skips every later check, but messages it already produced are still kept.
            boolean hitErrorMsg = false;
            if (!hitErrorMsg) {
                hitErrorMsg = IPersonAboutService.getInstance().validateQuit(regBill, errorMap);
                convert(errorMap, validateLevelMap);
            }
            if (!hitErrorMsg) {
                hitErrorMsg = IPersonAboutService.getInstance().validateTrial(regBill, errorMap, trialPeriodMap.get(empId));
                convert(errorMap, validateLevelMap);
            }
            if (!hitErrorMsg) {
                hitErrorMsg = IRegBillService.getInstance().doValidateBillInProcess(regBill, errorMap);
                convert(errorMap, validateLevelMap);
            }
            // Bills without any warning or error are left out of the result, so a missing bill id
            // means all checks passed.
            if (validateLevelMap.get(RegBillServiceEnum.ERROR.getCode()).size() > 0 || validateLevelMap.get(RegBillServiceEnum.WARNING.getCode()).size() > 0) {
                resultMap.put(regBill.getLong("id"), validateLevelMap);
            }
        });
        return resultMap;
    }

    private static void convert(Map<String, List<String>> errMap, Map<String, List<ValidateContentDTO>> resultMap) {
        convert(errMap.get(RegBillServiceEnum.ERROR.getCode()), resultMap.get(RegBillServiceEnum.ERROR.getCode()));
        convert(errMap.get(RegBillServiceEnum.WARNING.getCode()), resultMap.get(RegBillServiceEnum.WARNING.getCode()));
    }

    /**
     * Every message is removed from the source list as it is wrapped. For example, a check that
     * adds one warning leaves one DTO in the warning result and an empty warning buffer for the
     * next check.
     */
    private static void convert(List<String> msgList, List<ValidateContentDTO> validateContentDTOS) {
        if (msgList.size() > 0) {
            Iterator<String> iterator = msgList.iterator();
            while (iterator.hasNext()) {
                String errMsg = iterator.next();
                validateContentDTOS.add(new ValidateContentDTO(errMsg));
                iterator.remove();
            }
        }
    }

    public static Map<Long, List<Map<String, Object>>> getCrossListMap(List<DynamicObject> regBillList) {
        Map<String, Object> crossBatchMap = IPersonAboutService.getInstance().doPersonCrossValidateBatch(regBillList);
        // A null or empty reply gives an empty map without throwing.
        if(crossBatchMap == null || crossBatchMap.size() < 1) {
            return new HashMap<>();
        }
        Boolean isSuccess = (Boolean) crossBatchMap.get("success");
        // On success, the data entry is returned as-is, keyed by Long. Otherwise errorMsg is
        // logged and the call fails with KDBizException.
        if (isSuccess) {
            return (Map<Long, List<Map<String, Object>>> ) crossBatchMap.get("data");
        }
        LOGGER.error((String) crossBatchMap.get("errorMsg"));
        throw new KDBizException(ResManager.loadKDString("调用人事事务变动接口返回结果异常，请联系管理员。", "RegApplyValidatorHelper_3", "hr-hdm-business"));
    }

    public static DataValidate<DynamicObject> validateUnsubmit(DynamicObject regBill) {
        String billStatus = regBill.getString("billstatus");
        DataValidate<DynamicObject> dataValidate = DataValidateBuilder.builderSinge(regBill);
        // Only bills in the ALREADYSUBMIT or APPROVING status may be withdrawn. Any other status,
        // including null, records an error on the "all" range that shows the status name. The
        // wrapper is always returned, so callers must read the result from its validator context.
        if(!RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus) && !RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR,
                    "all",
                    ResManager.loadKDString("只能撤销单据状态为“已提交”“审批中”的单据，当前单据为“%s”，不能撤销。",
                            "RegApplyValidatorHelper_2",
                            "hr-hdm-business",
                            RegBillStatusEnum.getName(billStatus)));
        }
        return dataValidate;
    }

}
