/*
 * Supplies the part-time end bill's entity, load fields and field list to AbstractUpgradeBoidTask
 * and replaces each org and position reference with the version valid on the bill's effective
 * date. upgradeVid first collects the boids of five admin-org fields and two position fields
 * across the whole batch. It then loads the versions for each group with one call per group.
 * Finally, for every bill and field, it writes the vid that getVidByBoid picks for that boid and
 * the bill's own effective date.
 */
package kd.hr.hdm.business.application.parttime.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hpfs.business.application.task.AbstractUpgradeBoidTask;

/**
 * 兼职结束单升级任务，根据生效日期取BOID对应生效日期的VID
 */
public class PartEndBillUpgradeBoidTask extends AbstractUpgradeBoidTask {

    private static final String B_EFFECTIVEDATE = "b_effectivedate";
    /**
     * Holds the effective date that upgradeVid reads, the seven fields of getFieldList and a
     * "bo"-suffixed field for each of them.
     */
    private static final String BILL_FIELDS = "b_effectivedate," +
            "empmanageadminorg,bb_po_adminorg,ba_po_adminorg,bb_po_position,ba_po_position,bb_a_manageadminorg,ba_a_manageadminorg," +
            "empmanageadminorgbo,bb_po_adminorgbo,ba_po_adminorgbo,bb_po_positionbo,ba_po_positionbo,bb_a_manageadminorgbo,ba_a_manageadminorgbo";

    @Override
    public String getBillEntity() {
        return "hdm_parttimeendbill";
    }

    @Override
    public String getBillFiledStr() {
        return BILL_FIELDS;
    }

    @Override
    public List<String> getFieldList() {
        // These are the same seven fields upgradeVid rewrites, split there into five admin-org and
        // two position fields.
        return Arrays.asList("empmanageadminorg", "bb_po_adminorg", "ba_po_adminorg",
                "bb_po_position", "ba_po_position",
                "bb_a_manageadminorg", "ba_a_manageadminorg");
    }

    /**
     * 根据生效日期取BOID对应生效日期的VID
     * @param batchDyArr
     * @return 处理后的单据主实体DynamicObject[]
     */
    @Override
    public DynamicObject[] upgradeVid(DynamicObject[] batchDyArr){
        // Sets keep each boid once, e.g. two bills pointing at the same org add a single entry.
        Set<Long> allAdminorgBoidSet = new HashSet<>();
        Set<Long> allPositionBoidSet = new HashSet<>();
        //字段摘要
        List<String> adminOrgFieldList = Lists.newArrayList("empmanageadminorg", "bb_po_adminorg", "ba_po_adminorg",
                "bb_a_manageadminorg", "ba_a_manageadminorg");
        List<String> positionFieldList = Lists.newArrayList("bb_po_position", "ba_po_position");
        // 批量获取所有单据中的boid数据
        for(DynamicObject dy : batchDyArr){
            // The boid is read through the "field.boid" path of each reference, so it is taken
            // while the field still holds its loaded object.
            adminOrgFieldList.forEach(field -> allAdminorgBoidSet.add(dy.getLong(field+".boid")));
            positionFieldList.forEach(field -> allPositionBoidSet.add(dy.getLong(field+".boid")));
        }
        // 批量获取所有行政组织和岗位的版本数据
        Map<Long, List<DynamicObject>> boidAndAdminorgDyMap = getAdminorgMapByIdSet(allAdminorgBoidSet);
        // Both maps are built before the loop, keyed by boid with a list of that boid's version
        // records, so no query runs per bill.
        Map<Long, List<DynamicObject>> boidAndpositionDyMap = getPositionMapByIdSet(allPositionBoidSet);
        // 根据生效日期设置行政组织和岗位的vid到各个字段
        Arrays.stream(batchDyArr).forEach(bill -> {
            // Each bill uses its own effective date, so two bills with the same boid but different
            // dates can get different vids.
            Date bEffectivedate = bill.getDate(B_EFFECTIVEDATE);
            adminOrgFieldList.forEach(field -> setFieldToVid(bill, field, bEffectivedate, boidAndAdminorgDyMap));
            positionFieldList.forEach(field -> setFieldToVid(bill, field, bEffectivedate, boidAndpositionDyMap));
        });

        // The input array is changed in place and returned as is.
        return batchDyArr;
    }

    /**
     * 设置某个岗位/行政组织类型字段的vid
     * @param bill
     * @param propertyName
     * @param bEffectivedate
     * @param boidAndDyMap
     */
    private void setFieldToVid(DynamicObject bill, String propertyName, Date bEffectivedate, Map<Long, List<DynamicObject>> boidAndDyMap){
        // The boid must be read before the set below, which replaces the field's value with the
        // vid.
        long boid = bill.getLong(propertyName+".boid");
        long vid = getVidByBoid(boid, bEffectivedate, boidAndDyMap);
        bill.set(propertyName, vid);
    }
}
