/*
 * Converts the organisation and position references on hdm_regbasebill records from BOID values to
 * version ids as of each bill's effective date. The inherited upgrade task uses getBillEntity,
 * getBillFiledStr and getFieldList to choose the records and fields, then passes batches to
 * upgradeVid. upgradeVid first gathers the referenced ids from the whole batch and loads version
 * data in two bulk lookups, one for organisations and one for positions. It then resolves each
 * bill's four references against those maps in place and returns the same array.
 */
package kd.hr.hdm.business.application.reg.task;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hpfs.business.application.task.AbstractUpgradeBoidTask;

public class RegBillUpgradeBoidTask extends AbstractUpgradeBoidTask {

    private static final String B_EFFECTIVEDATE = "b_effectivedate";
    /**
     * The loaded properties include id and b_effectivedate besides the reference fields, because
     * upgradeVid reads the date to choose a version.
     */
    private static final String BILL_FIELDS = "id,bb_po_adminorg,bb_po_position,empmanageadminorg,bb_po_adminorgbo,bb_po_positionbo,empmanageadminorgbo,bb_a_manageadminorgbo,bb_a_manageadminorg,b_effectivedate";


    @Override
    public String getBillEntity() {
        return "hdm_regbasebill";
    }

    @Override
    public String getBillFiledStr() {
        return BILL_FIELDS;
    }

    @Override
    public List<String> getFieldList() {
        // These four references are exactly the ones rewritten in upgradeVid.
        return Arrays.asList("bb_po_adminorg","bb_po_position","empmanageadminorg","bb_a_manageadminorg");
    }

    @Override
    public DynamicObject[] upgradeVid(DynamicObject[] batchDyArr) {
        List<Long> bbPoPositionBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("bb_po_position.id")).collect(Collectors.toList());
         List<Long> bbAManageAdminorgBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("bb_a_manageadminorg.id")).collect(Collectors.toList());
         List<Long> bbPoAdminorgBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("bb_po_adminorg.id")).collect(Collectors.toList());
         List<Long> empmanageAdminorgBoidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong("empmanageadminorg.id")).collect(Collectors.toList());
        //合并，去重组织id
        Set<Long> allAdminorgBoidSet = new HashSet<>(bbPoAdminorgBoidList);
        allAdminorgBoidSet.addAll(bbAManageAdminorgBoidList);
        allAdminorgBoidSet.addAll(empmanageAdminorgBoidList);
        // Both maps are built before the loop, so each bill is resolved from memory instead of by
        // a query per field.
        Map<Long, List<DynamicObject>> boidAndAdminorgDyMap = getAdminorgMapByIdSet(allAdminorgBoidSet);
        Set<Long> allPositionBoidSet = new HashSet<>(bbPoPositionBoidList);
        Map<Long, List<DynamicObject>> boidAndPositionDyMap = getPositionMapByIdSet(allPositionBoidSet);
        // Each reference is read as its current id and overwritten with the id returned for that
        // bill's effective date, using the organisation map for the three organisation fields and
        // the position map for the position.
        Arrays.stream(batchDyArr).forEach(bill->{
            long bbPoAdminorgBoid = bill.getLong("bb_po_adminorg.id");
            //生效日期
            Date bEffectivedate = bill.getDate(B_EFFECTIVEDATE);
            //目标行政组织升级为VID
            long adminorgVid = getVidByBoid(bbPoAdminorgBoid,bEffectivedate,boidAndAdminorgDyMap);
            bill.set("bb_po_adminorg",adminorgVid);
            //当前管理行政组织
            long bbAManageadminorgBoid = bill.getLong("bb_a_manageadminorg.id");
            //升级为VID
            long bbAManageadminorgVid = getVidByBoid(bbAManageadminorgBoid,bEffectivedate,boidAndAdminorgDyMap);
            bill.set("bb_a_manageadminorg",bbAManageadminorgVid);
            //人员管理组织
            long empmanageAdminorgBoid = bill.getLong("empmanageadminorg.id");
            long empmanageAdminorgVid =  getVidByBoid(empmanageAdminorgBoid,bEffectivedate,boidAndAdminorgDyMap);
            bill.set("empmanageadminorg",empmanageAdminorgVid);
            //岗位
            long bbPoPositionBoid = bill.getLong("bb_po_position.id");
            long positionVid = getVidByBoid(bbPoPositionBoid,bEffectivedate,boidAndPositionDyMap);
            bill.set("bb_po_position",positionVid);
        });
        return batchDyArr;
    }
}
