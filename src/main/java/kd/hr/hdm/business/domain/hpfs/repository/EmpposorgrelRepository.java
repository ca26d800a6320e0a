/*
 * Holds reusable filters on the hrpi_empposorgrel entity and a lookup of rows for a set of
 * employees that are neither deleted nor flagged isquitassignment.
 */
package kd.hr.hdm.business.domain.hpfs.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmpposorgrelRepository {

    public static final QFilter ISSEQLATESTRECORD = new QFilter(
            "isseqlatestrecord", QCP.equals, "1");

    public static final QFilter ISDELETED = new QFilter("isdeleted", QCP.equals, false);

    public static final QFilter IS_PRIMARY = new QFilter("isprimary", QCP.equals, "1");

    /**
     * Matches on the linked assignment's primary flag, not on this row's own isprimary field.
     */
    public static final QFilter ASSIGNMENT_IS_PRIMARY = new QFilter("assignment.isprimary", QCP.equals, "1");


    /**
     * 根据人员id获取人员任职信息
     *
     * @param selectProperties 需要查询的字段
     * @param employeeIds      人员id
     * @return 人员任职经历信息
     */
    public static DynamicObject[] getEmpposorgrelsByEmpID(String selectProperties, List<Long> employeeIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        // All filters are combined with AND; the shared latest-record and primary filters are not
        // applied here, so every matching sequence row is returned.
        return serviceHelper.queryOriginalArray(selectProperties,
                new QFilter[]{new QFilter("employee", QCP.in, employeeIds), ISDELETED,
                        new QFilter("isquitassignment", QCP.equals, false)});
    }


}
