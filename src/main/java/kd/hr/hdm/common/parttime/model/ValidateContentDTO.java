package kd.hr.hdm.common.parttime.model;

import java.io.Serializable;

/**
 * 校验内容: one validation message as handed back per level (RegApplyValidatorHelper.regApplyValidate).
 */
public class ValidateContentDTO implements Serializable {

    private final String msg;

    public ValidateContentDTO(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
