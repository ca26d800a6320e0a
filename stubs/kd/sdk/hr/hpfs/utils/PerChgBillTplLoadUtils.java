// Stand-in for the host platform's bill-template loader: copies the person's primary assignment and position-relation rows onto a bill's "before" fields.
package kd.sdk.hr.hpfs.utils;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;

/**
 * Copies the employee's first primary assignment and current primary position relation onto bb_a_
 * and bb_po_ fields, skipping id. view is unused, and handleEmpposorOfHdm and setBillSuperior have
 * empty bodies.
 */
public class PerChgBillTplLoadUtils {

    public static void changeEmployee(DynamicObject bill, Object view, DynamicObject employee) {
        bill.set("bb_em_tid", employee);
        if (employee != null) {
            DynamicObject[] assignments = AssignmentRepository.getInstance().getPrimaryAssignments(Collections.singletonList(employee.getLong("id")));
            DynamicObject assignment = assignments.length == 0 ? null : assignments[0];
            bill.set("bb_a_tid", assignment);
            copyFields(bill, "bb_a_", assignment);
            changeEmpposorgrel(bill, view, HRBaseServiceHelper.findFirst("hrpi_empposorgrel", new QFilter("employee", "=", employee.getLong("id")),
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
