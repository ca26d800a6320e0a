/*
 * Pairs one imported row's JSON data with the ValidateContext that collects its errors. It also
 * carries the batch-wide evaluation-job flag, which is set once when the row is wrapped.
 */
package kd.hr.hdm.business.application.common.service.batchimport;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hdm.business.application.transfer.dto.ValidateContext;

/**
 * @Description entry导入包装类
 */
public class EntryImportWrapper {
    /**
     * 待校验的校验对象
     */
    JSONObject jsonObject;

    /**
     * 校验结果信息
     */
    ValidateContext validateContext;

    private boolean evaluationJobIsCtr;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    /**
     * This constructor leaves validateContext null, so setCompleteValidResult fails until
     * setValidateContext has been called.
     */
    public EntryImportWrapper() {
    }

    public EntryImportWrapper(JSONObject jsonObject, ValidateContext validateContext) {
        this.jsonObject = jsonObject;
        this.validateContext = validateContext;
    }


    /**
     * Delegates to the context, so the error ends up where the import pipeline's pass checks read
     * it.
     */
    public void setCompleteValidResult(String field, String errorMsg) {
        validateContext.setCompleteValidResult(field, errorMsg);
    }

    public boolean isEvaluationJobIsCtr() {
        return evaluationJobIsCtr;
    }

    /**
     * Returns this so that the flag can be set in the same expression that creates the wrapper.
     */
    public EntryImportWrapper setEvaluationJobIsCtr(boolean evaluationJobIsCtr) {
        this.evaluationJobIsCtr = evaluationJobIsCtr;
        return this;
    }

}
