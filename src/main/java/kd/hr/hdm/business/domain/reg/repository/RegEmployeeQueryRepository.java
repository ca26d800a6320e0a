/*
 * Looks up employees by employee number in hrpi_employeenewf7query, keeping only primary
 * assignments of hired, current relation rows by combining three shared flag filters with the
 * number filter.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class RegEmployeeQueryRepository extends HRBaseServiceHelper {
    private static final RegEmployeeQueryRepository REPOSITORY =
            new RegEmployeeQueryRepository("hrpi_employeenewf7query");

    /**
     * The flag filters are built once and reused by every query, each requiring its flag to equal
     * "1".
     */
    public static QFilter PRIMARY_FILTER = new QFilter("hrpi_assignment.isprimary",
            QCP.equals, "1");
    public static QFilter IS_HIRE_FILTER = new QFilter("hrpi_empentrel.ishired",
            QCP.equals, "1");
    public static QFilter IS_CURR_FILTER = new QFilter("hrpi_empentrel.iscurrentdata",
            QCP.equals, "1");

    public RegEmployeeQueryRepository(String entityName) {
        super(entityName);
    }

    public static RegEmployeeQueryRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 根据工号查询在职,主任职的人员信息
     * @param selectProperties 查询字段
     * @param numbers 员工工号
     * @return 员工信息
     */
    public DynamicObject[] queryEmployeeByNumber(String selectProperties, Collection<String> numbers) {
        // Numbers are matched with an in filter against empnumber, so every number in the
        // collection is looked up in one query.
        QFilter numberFilter = new QFilter("empnumber", QCP.in, numbers);

        // An empty select string loads full objects; otherwise only the listed fields are queried.
        // In both branches all four filters must match, so a number whose employee is not hired or
        // lacks a primary assignment returns nothing.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return super.loadDynamicObjectArray(new QFilter[]{
                    PRIMARY_FILTER, IS_HIRE_FILTER, IS_CURR_FILTER, numberFilter
            });
        } else {
            return super.query(selectProperties, new QFilter[]{
                    PRIMARY_FILTER, IS_HIRE_FILTER, IS_CURR_FILTER, numberFilter
            });
        }
    }
}
