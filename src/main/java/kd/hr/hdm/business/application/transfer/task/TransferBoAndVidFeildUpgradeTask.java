/*
 * Gives the parent upgrade task the transfer bill entity, the fields to load and the reference
 * fields to convert, then rewrites each bill's reference fields with version ids. upgradeVid first
 * gathers every referenced boid in a batch into an admin-org set and a position set. It loads both
 * lookups once per batch. Then, for each bill and field, it resolves the version valid at the
 * bill's b_effectivedate and stores it back in the field itself. Entry fields take no part,
 * because the entry map is empty.
 */
package kd.hr.hdm.business.application.transfer.task;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hpfs.business.application.task.AbstractUpgradeBoidTask;

/**
 * @desc 调动业务对象拼VID任务
 */
public class TransferBoAndVidFeildUpgradeTask extends AbstractUpgradeBoidTask {

    private static final String BOID = "boid";

    private static final String POINT = ".";

    private static final String B_EFFECTIVEDATE = "b_effectivedate";

    /**
     * Each reference field is loaded together with its bo twin, plus b_effectivedate, which
     * upgradeVid reads as the lookup date.
     */
    private static final String BILL_FIELDS = "id,boid,acompany,acompanybo,aorg,aorgbo,aposition,apositionbo,arealitycompany,"
            + "arealitycompanybo,bcompany,bcompanybo,empmanageadminorg,empmanageadminorgbo,bb_a_manageadminorg,bb_a_manageadminorgbo,"
            + "ba_a_manageadminorg,ba_a_manageadminorgbo,bb_po_adminorg,bb_po_adminorgbo,bb_po_position,bb_po_positionbo,ba_po_adminorg,"
            + "ba_po_adminorgbo,ba_po_position,ba_po_positionbo,b_effectivedate";

    @Override
    public String getBillEntity() {
        return "hdm_transferbasebill";
    }

    @Override
    public String getBillFiledStr() {
        return BILL_FIELDS;
    }

    @Override
    public List<String> getFieldList() {
        return TransferCommonUtil.getFeildList();
    }

    @Override
    public Map<String, List<String>> getEntryFieldListMap() {
        // An empty map, so no entry-level fields are upgraded.
        return new HashMap<>();
    }

    /**
     * Splits boids by field. The three position fields go to the position set, and every other
     * field from getFieldList goes to the admin-org set. Because these are sets, duplicates drop
     * out and each boid is looked up once.
     */
    private void buildAdminorgAndPositionBoidSets(DynamicObject[] batchDyArr, Set<Long> allAdminorgBoidSet,
                                                  Set<Long> allPositionBoidSet) {
        List<String> fieldList = getFieldList();
        fieldList.forEach(field -> {
            List<Long> boidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong(getBoidField(field))).collect(
                    Collectors.toList());
            if ("aposition".equals(field) || "bb_po_position".equals(field) || "ba_po_position".equals(field)) {
                allPositionBoidSet.addAll(boidList);
            } else {
                allAdminorgBoidSet.addAll(boidList);
            }
        });
    }

    /**
     * Builds the dotted path to the referenced object's boid, for example "aorg" gives
     * "aorg.boid".
     */
    private String getBoidField(String field) {
        return new StringBuilder(field).append(POINT).append(BOID).toString();
    }

    @Override
    public DynamicObject[] upgradeVid(DynamicObject[] batchDyArr) {
        Set<Long> allAdminorgBoidSet = new HashSet<>(16);
        Set<Long> allPositionBoidSet = new HashSet<>(16);
        buildAdminorgAndPositionBoidSets(batchDyArr, allAdminorgBoidSet, allPositionBoidSet);
        Map<Long, List<DynamicObject>> boidAndAdminorgDyMap = getAdminorgMapByIdSet(allAdminorgBoidSet);
        Map<Long, List<DynamicObject>> boidAndpositionDyMap = getPositionMapByIdSet(allPositionBoidSet);
        List<String> fieldList = getFieldList();
        // Each bill is changed in place and the same array is returned, so callers see the updated
        // objects.
        Arrays.stream(batchDyArr).forEach(bill -> {
            Date bEffectivedate = bill.getDate(B_EFFECTIVEDATE);
            fieldList.forEach(field -> {
                // The boid is read before the field is overwritten with the vid. The position test
                // here must match the one used when collecting the sets, or a boid would be looked
                // up in a map it was never loaded into.
                long boid = bill.getLong(getBoidField(field));
                if ("aposition".equals(field) || "bb_po_position".equals(field) || "ba_po_position".equals(field)) {
                    long positionVid = getVidByBoid(boid, bEffectivedate, boidAndpositionDyMap);
                    bill.set(field, positionVid);
                } else {
                    long adminorgVid = getVidByBoid(boid, bEffectivedate, boidAndAdminorgDyMap);
                    bill.set(field, adminorgVid);
                }
            });

        });
        return batchDyArr;
    }


}
