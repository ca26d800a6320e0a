/*
 * Builds predicates over a DataDiv for transfer checks. A caller-supplied rule function is wrapped
 * so that a failing rule records the trimmed field name and the error message in the item's
 * validator context. The predicate's outcome is then read from that context's flag, not from the
 * rule itself.
 */
package kd.hr.hdm.business.application.transfer.service.validator;

import java.util.function.Function;
import java.util.function.Predicate;

import kd.hr.hdm.business.application.transfer.dto.DataDiv;

/**
 * 调动校验规则
 *
 *
 */
public enum  Validator {

    COMPAREDATE,
    CUSTOMIZE;

    /**
     *
     * @param field 需要校验的字段
     * @param errorMsg 错误信息
     * @param func 规则表达式
     * @return 返回predicate
     */

    public Predicate<DataDiv> testOnCustomized(String field, String errorMsg, Function<DataDiv, Boolean> func){
        // The field is trimmed here, so leading or trailing spaces never reach the recorded result
        // key.
        return doCheckCustomized(field.trim(),func,errorMsg);
    }


    private Predicate<DataDiv> doCheckCustomized(String field, Function<DataDiv, Boolean> func, String errorMsg){
        return temp ->{
          Boolean result = func.apply(temp);
          if(!result){
              temp.getValidatorContext().setResult(field,errorMsg);
          }
          // The result comes from the shared context flag, so a passing rule can still yield false
          // when the flag is not "1".
          return getFlag(temp.getValidatorContext().getFlag());
        };
    }

    public boolean getFlag(String flag){
        return "1".equals(flag);
    }
}
