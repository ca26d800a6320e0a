// Stand-in for the host platform's bill-template loader: copies the person and position-relation rows onto a bill's "before" fields.
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class PerChgBillTplLoadUtils {

    public static void changeEmployee(DynamicObject bill, Object view, DynamicObject employee) {
        bill.set("bb_em_tid", employee);
    }

    public static void changeEmpposorgrel(DynamicObject bill, Object view, DynamicObject empPosOrgRel) {
        bill.set("bb_po_tid", empPosOrgRel);
        if (empPosOrgRel != null) {
            bill.set("bb_po_adminorg", empPosOrgRel.get("adminorg"));
            bill.set("bb_po_position", empPosOrgRel.get("position"));
            bill.set("bb_po_job", empPosOrgRel.get("job"));
        }
    }

    public static void handleEmpposorOfHdm(DynamicObject bill, Object view) {
    }

    public static void setBillSuperior(DynamicObject bill, Object view, boolean isBefore) {
    }
}
