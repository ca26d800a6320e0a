/*
 * Builds row-level validation predicates for EntryImportWrapper. Failures are recorded on the
 * row's ValidateContext, and the predicate's return value reports either nothing or the context's
 * pass flag.
 */
package kd.hr.hdm.business.application.common.service.batchimport;

import com.alibaba.fastjson.JSONObject;

import java.util.function.Function;
import java.util.function.Predicate;

public enum EntryImportValidator {
    /**
     * 校验非空
     */
    NOT_EMPTY,

    /**
     * 自定义校验
     */
    CUSTOMIZE,

    ;

    /**
     * @return java.util.function.Predicate<kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper>
     * @Description 校验字段
     */
    public Predicate<EntryImportWrapper> testOnNotEmpty(String field, String errorMsg) {
        // Always returns true; the only effect is an error recorded when the field is absent or
        // null. An empty string passes.
        return temp -> {
            JSONObject jsonObject = temp.getJsonObject();
            Object o = jsonObject.get(field);
            if (o == null) {
                temp.getValidateContext().setCompleteValidResult(field, errorMsg);
            }
            return true;
        };
    }

    /**
     * @return java.util.function.Predicate<kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper>
     * @Description 自定义逻辑
     */
    public Predicate<EntryImportWrapper> testOnCustomized(String field, String errorMsg, Function<EntryImportWrapper, Boolean> func) {
        // The field name is trimmed before it becomes the error key.
        return doCheckCustomized(field.trim(), func, errorMsg);
    }

    private Predicate<EntryImportWrapper> doCheckCustomized(String field, Function<EntryImportWrapper, Boolean> func, String errorMsg) {
        return temp -> {
            Boolean result = func.apply(temp);
            // A null result from func throws NullPointerException when it is unboxed here.
            if (!result) {
                temp.getValidateContext().setResult(field, errorMsg);
            }
            // The returned value reflects the context's flag, not func's result, so earlier
            // failures on the row also make this return false.
            return getFlag(temp.getValidateContext().getFlag());
        };
    }

    /**
     * @return boolean
     * @Description 是否通过
     */
    public boolean getFlag(String flag) {
        // Only the exact string "1" counts as passed; null or any other value gives false.
        return "1".equals(flag);
    }

}
