/*
 * Supplies the part-time apply bill's entity, load fields and field list to
 * AbstractUpgradeBoidTask and re-points its reference fields at the versions valid on the bill's
 * effective date. Besides the org and position fields that the end-bill task also handles, company
 * and acompany are included and treated as admin-org fields. upgradeVid gathers every boid per
 * group across the batch and loads versions with one call per group. It then writes into each
 * field the vid that getVidByBoid gives for that boid and the bill's date.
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
 * 兼职申请单升级任务，根据生效日期取BOID对应生效日期的VID
 */
public class ParttimeBillUpgradeBoidTask extends AbstractUpgradeBoidTask {

    private static final String B_EFFECTIVEDATE = "b_effectivedate";
    /**
     * Combines the effective date that upgradeVid reads, the nine fields of getFieldList and a
     * "bo"-suffixed twin for each of them.
     */
    private static final String BILL_FIELDS = "b_effectivedate," +
            "empmanageadminorg,bb_po_adminorg,ba_po_adminorg,bb_po_position,ba_po_position,company,acompany,bb_a_manageadminorg,ba_a_manageadminorg," +
            "empmanageadminorgbo,bb_po_adminorgbo,ba_po_adminorgbo,bb_po_positionbo,ba_po_positionbo,companybo,acompanybo,bb_a_manageadminorgbo,ba_a_manageadminorgbo";

    @Override
    public String getBillEntity() {
        return "hdm_parttimeapplybill";
    }

    @Override
    public String getBillFiledStr() {
        return BILL_FIELDS;
    }

    @Override
    public List<String> getFieldList() {
        // These are the nine fields upgradeVid rewrites: seven go through the admin-org lookup,
        // including company and acompany, and two through the position lookup.
        return Arrays.asList("empmanageadminorg", "bb_po_adminorg", "ba_po_adminorg",
                "bb_po_position", "ba_po_position",
                "company", "acompany",
                "bb_a_manageadminorg", "ba_a_manageadminorg");
    }

    /**
     * 根据生效日期取BOID对应生效日期的VID
     * @param batchDyArr
     * @return 处理后的单据主实体DynamicObject[]
     */
    @Override
    public DynamicObject[] upgradeVid(DynamicObject[] batchDyArr){
        // Sets drop repeated boids across bills and fields, so each boid is looked up once.
        Set<Long> allAdminorgBoidSet = new HashSet<>();
        Set<Long> allPositionBoidSet = new HashSet<>();
        //字段摘要
        List<String> adminOrgFieldList = Lists.newArrayList("empmanageadminorg", "bb_po_adminorg", "ba_po_adminorg",
                "company", "acompany",
                "bb_a_manageadminorg", "ba_a_manageadminorg");
        List<String> positionFieldList = Lists.newArrayList("bb_po_position", "ba_po_position");
        // 批量获取所有单据中的boid数据
        for(DynamicObject dy : batchDyArr){
            // company and acompany boids land in the admin-org set, so their versions come from
            // getAdminorgMapByIdSet.
            adminOrgFieldList.forEach(field -> allAdminorgBoidSet.add(dy.getLong(field+".boid")));
            positionFieldList.forEach(field -> allPositionBoidSet.add(dy.getLong(field+".boid")));
        }
        // 批量获取所有行政组织和岗位的版本数据
        Map<Long, List<DynamicObject>> boidAndAdminorgDyMap = getAdminorgMapByIdSet(allAdminorgBoidSet);
        // Versions are fetched once per group before any bill is changed, keyed by boid with a
        // list of version records.
        Map<Long, List<DynamicObject>> boidAndpositionDyMap = getPositionMapByIdSet(allPositionBoidSet);
        // 根据生效日期设置行政组织和岗位的vid到各个字段
        Arrays.stream(batchDyArr).forEach(bill -> {
            // The vid choice depends on this per-bill date, so the same boid can resolve to
            // different versions on different bills.
            Date bEffectivedate = bill.getDate(B_EFFECTIVEDATE);
            adminOrgFieldList.forEach(field -> setFieldToVid(bill, field, bEffectivedate, boidAndAdminorgDyMap));
            positionFieldList.forEach(field -> setFieldToVid(bill, field, bEffectivedate, boidAndpositionDyMap));
        });

        // The same array, with its fields now holding vids, is handed back.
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
        // The boid is taken first because the set that follows replaces the reference with the
        // vid.
        long boid = bill.getLong(propertyName+".boid");
        long vid = getVidByBoid(boid, bEffectivedate, boidAndDyMap);
        bill.set(propertyName, vid);
    }
}
