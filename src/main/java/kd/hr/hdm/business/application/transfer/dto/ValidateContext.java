/*
 * Collects validation outcomes in two thread-safe maps keyed by field, one for blocking errors and
 * one for non-blocking tips. Errors added through setResult keep only the first non-empty message
 * and switch flag to 2. setCompleteValidResult adds every message without touching flag. Callers
 * read the outcome either as a level code or as joined message text.
 */
package kd.hr.hdm.business.application.transfer.dto;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class ValidateContext implements Serializable {
    private static final Log logger = LogFactory.getLog(ValidateContext.class);
    private final Map<String, String> validateResult = new ConcurrentHashMap<>();
    private final Map<String, String> validateTips = new ConcurrentHashMap<>();
    /**
     * Starts at 1 and becomes 2 once any setResult call takes the error path, even when that
     * message is then dropped.
     */
    private volatile String flag = "1";// 2：报错

    public String getFlag() {
        return flag;
    }
    /**
     * Errors win over tips: 1 when any error exists, 2 when only tips exist, 0 when neither. These
     * codes differ from the level argument of setResult.
     */
    public String getResultLevel() {
        String level = "0";
        if (validateResult.size() > 0) {
            level = "1";
        }
        else if (validateTips.size() > 0) {
            level = "2";
        }
        return level;
    }

    public void setResult(String field, String errorMsg) {
        setValidResult(field, errorMsg);
    }

    public void setResult(String field, String errorMsg, String level) {
        // Only the exact string 0 routes to tips; any other level, including null, is treated as
        // an error.
        if ("0".equals(level)) { // 级别0仅作为提示
            setTips(field, errorMsg);
        }
        else {
            setValidResult(field, errorMsg);
        }
    }

    /**
     * Returns the backing map itself, so writes through it bypass setTips.
     */
    public Map<String, String> getValidateTips() {
        return validateTips;
    }

    public void setTips(String field, String errorMsg) {
        validateTips.put(field, errorMsg);
    }

    /**
     * Keeps only the first error: the call returns, after flag has already been set, once the map
     * holds an entry or when the message is empty. A null field makes ConcurrentHashMap throw, and
     * that exception is wrapped in a KDException.
     */
    private synchronized void setValidResult(String field, String errorMsg) {
        this.flag = "2";
        try {
            if (validateResult.size() > 0 || HRStringUtils.isEmpty(errorMsg)) {
                return;
            }
            this.validateResult.put(field, errorMsg);
        }
        catch (Exception e) {
            logger.error("Setting valide error type exception:", e);
            throw new KDException(e, new ErrorCode("ValidateContext", e.getMessage()), new Object[] {});
        }
    }

    /**
     * Adds every message, replacing any earlier one for the same field, and leaves flag unchanged.
     * A context filled only here therefore reports flag 1 while getResultLevel reports 1.
     */
    public synchronized void setCompleteValidResult(String field, String errorMsg) {
        try {
            this.validateResult.put(field, errorMsg);
        }
        catch (Exception e) {
            logger.error("Setting valide error type exception:", e);
            throw new KDException(e, BosErrorCode.systemError, new Object[] {});
        }
    }

    /**
     * The backing map is returned directly, so entries put here skip the first-error rule and
     * flag.
     */
    public Map<String, String> getValidateResult() {
        return validateResult;
    }

    public String map2String(){
        StringBuilder stringBuilder = new StringBuilder();
        if(!CollectionUtils.isEmpty(validateResult)){
            // Messages are joined with no separator, in ConcurrentHashMap iteration order rather
            // than insertion order.
            validateResult.forEach((key, value) -> stringBuilder.append(value));
            return stringBuilder.toString();
        }
        return "";
    }


    /**
     * Error messages come first, then tips, all concatenated without separators. The result is an
     * empty string when both maps are empty.
     */
    public String getAllValidateInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!CollectionUtils.isEmpty(validateResult)) {
            validateResult.forEach((key, value) -> stringBuilder.append(value));
        }
        if (!CollectionUtils.isEmpty(validateTips)) {
            validateTips.forEach((key, value) -> stringBuilder.append(value));
        }
        return stringBuilder.toString();
    }

    public String compllexMap2String(){
        StringBuilder stringBuilder = new StringBuilder();
        if(!CollectionUtils.isEmpty(validateResult)){
            // Each message is followed by a semicolon, so errors x and y give x;y; with a trailing
            // semicolon.
            validateResult.forEach((key, value) -> {
                stringBuilder.append(value);
                stringBuilder.append(';');
            });
            return stringBuilder.toString();
        }
        return "";
    }

    public String compllexMap2StringEnter(){
        StringBuilder stringBuilder = new StringBuilder();
        if(!CollectionUtils.isEmpty(validateResult)){
            // Same as the semicolon variant, but ends each message with a newline.
            validateResult.forEach((key, value) -> {
                stringBuilder.append(value);
                stringBuilder.append("\n");
            });
            return stringBuilder.toString();
        }
        return "";
    }

}
