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

    private static final String filedStr = "id,boid,acompany,acompanybo,aorg,aorgbo,aposition,apositionbo,arealitycompany,"
            + "arealitycompanybo,bcompany,bcompanybo,empmanageadminorg,empmanageadminorgbo,bb_a_manageadminorg,bb_a_manageadminorgbo,"
            + "ba_a_manageadminorg,ba_a_manageadminorgbo,bb_po_adminorg,bb_po_adminorgbo,bb_po_position,bb_po_positionbo,ba_po_adminorg,"
            + "ba_po_adminorgbo,ba_po_position,ba_po_positionbo,b_effectivedate";

    @Override
    public String getBillEntity() {
        return "hdm_transferbasebill";
    }

    @Override
    public String getBillFiledStr() {
        return filedStr;
    }

    @Override
    public List<String> getFieldList() {
        return TransferCommonUtil.getFeildList();
    }

    @Override
    public Map<String, List<String>> getEntryFieldListMap() {
        Map<String, List<String>> map = new HashMap<>();
        return map;
    }

    private void buildAmindAndPostionBoidList(DynamicObject[] batchDyArr, Set<Long> allAdminorgBoidList,
                                              Set<Long> allPositionBoidList) {
        List<String> fieldList = getFieldList();
        fieldList.forEach(feild -> {
            List<Long> boidList = Arrays.stream(batchDyArr).map(dy -> dy.getLong(getBoidFeild(feild))).collect(
                    Collectors.toList());
            if ("aposition".equals(feild) || "bb_po_position".equals(feild) || "ba_po_position".equals(feild)) {
                allPositionBoidList.addAll(boidList);
            } else {
                allAdminorgBoidList.addAll(boidList);
            }
        });
    }

    private String getBoidFeild(String feild) {
        return new StringBuilder(feild).append(POINT).append(BOID).toString();
    }

    @Override
    public DynamicObject[] upgradeVid(DynamicObject[] batchDyArr) {
        Set<Long> allAdminorgBoidList = new HashSet<>(16);
        Set<Long> allPositionBoidList = new HashSet<>(16);
        buildAmindAndPostionBoidList(batchDyArr, allAdminorgBoidList, allPositionBoidList);
        Map<Long, List<DynamicObject>> boidAndAdminorgDyMap = getAdminorgMapByIdSet(allAdminorgBoidList);
        Map<Long, List<DynamicObject>> boidAndpositionDyMap = getPositionMapByIdSet(allPositionBoidList);
        List<String> fieldList = getFieldList();
        Arrays.stream(batchDyArr).forEach(bill -> {
            Date bEffectivedate = bill.getDate(B_EFFECTIVEDATE);
            fieldList.forEach(feild -> {
                long boid = bill.getLong(getBoidFeild(feild));
                if ("aposition".equals(feild) || "bb_po_position".equals(feild) || "ba_po_position".equals(feild)) {
                    long positionVid = getVidByBoid(boid, bEffectivedate, boidAndpositionDyMap);
                    bill.set(feild, positionVid);
                } else {
                    long admingorgVid = getVidByBoid(boid, bEffectivedate, boidAndAdminorgDyMap);
                    bill.set(feild, admingorgVid);
                }
            });

        });
        return batchDyArr;
    }


}
