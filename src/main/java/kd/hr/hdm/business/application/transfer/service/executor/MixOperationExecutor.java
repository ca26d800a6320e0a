/*
 * Holds a separator sign and an operation sign set in the constructor, and execute returns a
 * function from a menu flag to a list of DataDiv. Each call of that function builds and returns a
 * new empty list, and the records passed to execute are not read.
 */
package kd.hr.hdm.business.application.transfer.service.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;

@Deprecated
public class MixOperationExecutor {
    private String separatorSign;
    private String operationSign;
    private static final Log LOG = LogFactory.getLog(MixOperationExecutor.class);

    public MixOperationExecutor(String separatorSign, String operationSign) {
        this.separatorSign = separatorSign;
        this.operationSign = operationSign;
    }

    @Deprecated
    public Function<String, List<DataDiv>> execute(List<DynamicObject> dynamicObjects) {
        return menuFlag -> {
            return new ArrayList<DataDiv>();
        };
    }

}
