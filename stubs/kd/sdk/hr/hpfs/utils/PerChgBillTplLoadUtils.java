// Stand-in for the host platform's bill-template loader: copies the person's primary assignment and position-relation rows onto a bill's "before" fields.
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PerChgBillTplLoadUtils {

    public static void changeEmployee(DynamicObject bill, Object view, DynamicObject employee) {
        bill.set("bb_em_tid", employee);
        if (employee != null) {
            QFilter ofEmployee = new QFilter("employee", "=", employee.getPkValue());
            DynamicObject assignment = HRBaseServiceHelper.findFirst("hrpi_assignment", ofEmployee, new QFilter("isprimary", "=", "1"));
            bill.set("bb_a_tid", assignment);
            copyFields(bill, "bb_a_", assignment);
            changeEmpposorgrel(bill, view, HRBaseServiceHelper.findFirst("hrpi_empposorgrel", ofEmployee,
                    new QFilter("isprimary", "=", "1"), new QFilter("iscurrentdata", "=", "1")));
        }
    }

    public static void changeEmpposorgrel(DynamicObject bill, Object view, DynamicObject empPosOrgRel) {
        bill.set("bb_po_tid", empPosOrgRel);
        copyFields(bill, "bb_po_", empPosOrgRel);
    }

    private static void copyFields(DynamicObject bill, String prefix, DynamicObject row) {
        if (row != null) {
            row.getValues().forEach((field, value) -> {
                if (!"id".equals(field)) {
                    bill.set(prefix + field, value);
                }
            });
        }
    }

    public static void handleEmpposorOfHdm(DynamicObject bill, Object view) {
    }

    public static void setBillSuperior(DynamicObject bill, Object view, boolean isBefore) {
    }
}
