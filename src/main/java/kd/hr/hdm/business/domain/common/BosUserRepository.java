/*
 * Repository over the bos_user entity, exposed through one shared instance, that looks up system
 * users by number.
 */
package kd.hr.hdm.business.domain.common;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BosUserRepository extends HRBaseServiceHelper {
    private static final BosUserRepository REPOSITORY = new BosUserRepository("bos_user");

    public BosUserRepository(String entityName) {
        super(entityName);
    }

    public static BosUserRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 通过系统用户编号查询
     *
     * @param numbers          系统用户编号集合
     * @param selectProperties 需要查询的字段
     * @return DynamicObject[] 系统用户
     */
    public DynamicObject[] queryByNumbers(Set<String> numbers, String[] selectProperties) {
        final QFilter[] filters = new QFilter[]{
                new QFilter("number", "in", numbers)
        };

        // With no properties named, whole objects are loaded. Otherwise only the listed fields are
        // queried, joined by commas, so {"id","name"} becomes "id,name". Both paths go through the
        // shared instance rather than this one.
        return (selectProperties == null || selectProperties.length == 0)
                ? REPOSITORY.loadDynamicObjectArray(filters)
                : REPOSITORY.query(String.join(",", selectProperties), filters);
    }
}
