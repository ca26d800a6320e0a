package kd.hr.hdm.common.reg.model;

import java.util.HashSet;
import java.util.Set;

/**
 * 登记单实体变更检测结果: the ids of the bills whose employee job relation is unchanged, handed from the
 * detection before the operation to the sync when its transaction begins.
 */
public class RegEntityChangeResult {

    private Set<Long> empJobRelUnchangedBillIds = new HashSet<>();

    public Set<Long> getEmpJobRelUnchangedBillIds() {
        return empJobRelUnchangedBillIds;
    }

    public void setEmpJobRelUnchangedBillIds(Set<Long> empJobRelUnchangedBillIds) {
        this.empJobRelUnchangedBillIds = empJobRelUnchangedBillIds == null ? new HashSet<>() : empJobRelUnchangedBillIds;
    }

    @Override
    public String toString() {
        return "RegEntityChangeResult{empJobRelUnchangedBillIds=" + empJobRelUnchangedBillIds + "}";
    }
}
