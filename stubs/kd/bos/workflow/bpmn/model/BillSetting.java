// Stand-in for the host platform's workflow node bill setting: whether the node lets the approver modify fields.
package kd.bos.workflow.bpmn.model;

public class BillSetting {

    private final boolean fieldModified;

    public BillSetting(boolean fieldModified) {
        this.fieldModified = fieldModified;
    }

    public boolean isFieldModified() {
        return fieldModified;
    }
}
