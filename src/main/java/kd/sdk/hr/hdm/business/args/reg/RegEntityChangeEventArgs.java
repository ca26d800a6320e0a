/*
 * Holds the bill for an extension to inspect; the three flags have no initial values here, so each
 * starts false until its setter runs, and the bill reference is fixed at construction.
 */
package kd.sdk.hr.hdm.business.args.reg;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 登记单实体变更判断事件参数: the bill and the three change flags an extension may overwrite.
 */
public class RegEntityChangeEventArgs {

    private final DynamicObject billDy;

    private boolean empPosOrgRelChanged;

    private boolean orgAssignmentChanged;

    private boolean empJobRelChanged;

    public RegEntityChangeEventArgs(DynamicObject billDy) {
        // The bill is stored as given, so changes the extension makes to it are seen by whoever
        // holds the same object.
        this.billDy = billDy;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public boolean isEmpPosOrgRelChanged() {
        return empPosOrgRelChanged;
    }

    public void setEmpPosOrgRelChanged(boolean empPosOrgRelChanged) {
        // Each setter overwrites its flag outright, so the last value set wins.
        this.empPosOrgRelChanged = empPosOrgRelChanged;
    }

    public boolean isOrgAssignmentChanged() {
        return orgAssignmentChanged;
    }

    public void setOrgAssignmentChanged(boolean orgAssignmentChanged) {
        this.orgAssignmentChanged = orgAssignmentChanged;
    }

    public boolean isEmpJobRelChanged() {
        return empJobRelChanged;
    }

    public void setEmpJobRelChanged(boolean empJobRelChanged) {
        this.empJobRelChanged = empJobRelChanged;
    }
}
