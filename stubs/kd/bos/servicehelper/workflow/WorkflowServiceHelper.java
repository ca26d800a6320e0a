// Stand-in for the host platform's workflow: process instances are rows of "wf_processinstance" in the store
// (businesskey, state "running" or "abandoned"); abandon marks one abandoned.
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WorkflowServiceHelper {

    public static final String INSTANCE_ENTITY = "wf_processinstance";

    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        List<DynamicObject> rows = HRBaseServiceHelper.find(INSTANCE_ENTITY,
                new QFilter("businesskey", "=", businessKey), new QFilter("state", "=", "running"));
        return rows.isEmpty() ? null : rows.get(0).getLong("id");
    }

    public static void abandon(Long processInstanceId) {
        DynamicObject row = HRBaseServiceHelper.findById(INSTANCE_ENTITY, processInstanceId);
        if (row != null) {
            row.set("state", "abandoned");
            HRBaseServiceHelper.store(INSTANCE_ENTITY, row);
        }
    }

    /** A node property of a running instance: the value stored under the property name on the instance row. */
    public Object getNodeProp(Long processInstanceId, String nodeId, String property) {
        DynamicObject row = HRBaseServiceHelper.findById(INSTANCE_ENTITY, processInstanceId);
        return row == null ? null : row.get(property);
    }
}
