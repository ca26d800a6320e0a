/*
 * Lazily created singleton that checks whether an employee may be asked about status. The check
 * asks IPersonAboutService whether the employee is in a trial period. The answer comes back as a
 * string map: "validateResult" holds "true" or "false", and a "msg" explanation is present only on
 * failure.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;

public class RegCommonValidatorHelper {

    public static final String KEY_VALIDATE_RESULT = "validateResult";

    public static final String KEY_MSG = "msg";

    public static final String VALUE_TRUE = "true";

    public static final String VALUE_FALSE = "false";

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * at that moment.
     */
    private static class RegCommonValidatorHelperHolder {
        private static final RegCommonValidatorHelper INSTANCE = new RegCommonValidatorHelper();
    }

    private RegCommonValidatorHelper() {
    }

    public static RegCommonValidatorHelper getInstance() {
        return RegCommonValidatorHelperHolder.INSTANCE;
    }

    /**
     * On success, the map contains only KEY_VALIDATE_RESULT set to "true"; KEY_MSG is absent.
     */
    public Map<String, String> validateAskRegStatus(Long employeeId) {
        Map<String, String> result = new HashMap<>();
        boolean isTrialPeriod = IPersonAboutService.getInstance().isTrialPeriod(employeeId);
        if (!isTrialPeriod) {
            result.put(KEY_VALIDATE_RESULT, VALUE_FALSE);
            result.put(KEY_MSG, ResManager.loadKDString("仅支持对试用中员工发起问询。", "RegCommonValidatorHelper_5", "hr-hdm-business"));
            return result;
        }
        result.put(KEY_VALIDATE_RESULT, VALUE_TRUE);
        return result;
    }

}
