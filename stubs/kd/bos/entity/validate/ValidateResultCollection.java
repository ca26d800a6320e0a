// Stand-in for the host platform's ValidateResultCollection: the validators' results of an operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ValidateResultCollection {

    private final List<ValidateResult> errors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return errors;
    }

    public void addValidateError(ValidateResult result) {
        errors.add(result);
    }

    public Set<Integer> getErrorDataIndexs() {
        Set<Integer> indexes = new HashSet<>();
        errors.forEach(r -> r.getAllErrorInfo().forEach(e -> indexes.add(e.getDataEntityIndex())));
        return indexes;
    }
}
