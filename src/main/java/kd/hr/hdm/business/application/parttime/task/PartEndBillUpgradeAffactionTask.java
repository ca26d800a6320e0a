/*
 * Data-cleaning job that resets the change action on pending part-time end bills. It loads end
 * bills that are not ended, have an end date of now or later and have a change record, then
 * fetches all their linked hdm_empposorgrel records in one query. For each bill it picks the
 * enabled hpfs_chgaction numbered 101400_S when the linked record is primary, or 101100_S
 * otherwise. It stamps modifytime and saves all changed bills in one call at the end.
 */
package kd.hr.hdm.business.application.parttime.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeEndRepository;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 兼职结束单-补丁清洗数据task-升级变动操作
 */
public class PartEndBillUpgradeAffactionTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(PartEndBillUpgradeAffactionTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("PartEndBillUpgradeAffactionTask start");
        // 查询兼职结束单
        ParttimeEndRepository parttimeEndRepository = ParttimeEndRepository.getInstance();
        // 未结束
        QFilter notEndedFilter = new QFilter("isend", "=", Boolean.FALSE);
        // 兼职结束日期大于等于今天
        QFilter endDateFilter = new QFilter("bb_po_enddate", ">=", new Date());
        // 已关联变动记录
        QFilter affRecordFilter = new QFilter("affrecord", "!=", 0L);
        // 根据条件提取兼职结束单
        DynamicObject[] partEndBills = parttimeEndRepository.query(
                "id,bb_po_tid,affaction,modifytime,billno,bb_em_tid",
                new QFilter[]{notEndedFilter,endDateFilter,affRecordFilter}
        );
        // Returning here avoids an "in" query with an empty id list.
        if (partEndBills.length == 0){
            LOGGER.warn("partEndBills is empty");
            return;
        }
        // Only bills that pass the null check below are collected; 10 is just the starting
        // capacity.
        List<DynamicObject> updateBills = new ArrayList<>(10);
        // Ids come only from bills with a bb_po_tid, using the same null test the loop applies, so
        // every id the loop looks up was part of this query.
        List<Long> empposorgrelIds = Arrays.stream(partEndBills).filter(partEndBill ->
                        null != partEndBill.getDynamicObject("bb_po_tid"))
                .map(partEndBill -> partEndBill.getDynamicObject("bb_po_tid").getLong("id"))
                .collect(Collectors.toList());
        // A single query for every record replaces one lookup per bill; it loads only id,
        // assignment and isprimary.
        DynamicObject[] empposorgrels = RepositoryUtils.queryDynamicObjects("hdm_empposorgrel",
                "id, assignment,isprimary", new QFilter[]{new QFilter("id", "in", empposorgrelIds)});
        // 任职记录map
        Map<Long, DynamicObject> empposorgrelsMap = Arrays.stream(empposorgrels)
                .collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
        // The map built above turns each bill's bb_po_tid id into its loaded record without
        // another query.
        for (DynamicObject partEndBill : partEndBills) {
            // 判断任职记录是否为空
            if (null == partEndBill.get("bb_po_tid")) {
                // A bill with no linked record is skipped, so it is not changed or saved.
                continue;
            }
            Long empposorgrelId = partEndBill.getDynamicObject("bb_po_tid").getLong("id");
            DynamicObject empposorgrel = empposorgrelsMap.get(empposorgrelId);
            if (null == empposorgrel) {
                LOGGER.warn("empposorgrel not found, billno: " + partEndBill.getString("billno"));
                continue;
            }
            // 是否为主任职
            boolean isPrimary = empposorgrel.getBoolean("isprimary");
            DynamicObject affaction;
            // The action is chosen by the primary flag, e.g. isprimary true gives number 101400_S
            // and false gives 101100_S; both queries also require enable "1" and read only id.
            if(isPrimary){
                // 主任职 101400_S
                affaction = RepositoryUtils.queryDynamicObject("hpfs_chgaction", "id",
                        new QFilter[]{new QFilter("number", "=", "101400_S")
                                .and("enable", "=", "1")});
            }else{
                // 非主任职 101100_S
                affaction = RepositoryUtils.queryDynamicObject("hpfs_chgaction", "id",
                        new QFilter[]{new QFilter("number", "=", "101100_S")
                                .and("enable", "=", "1")});
            }
            partEndBill.set("affaction", affaction);
            // Every changed bill gets the current time as modifytime before it joins the save
            // list.
            partEndBill.set("modifytime", new Date());
            updateBills.add(partEndBill);
        }
        // Nothing is saved when every bill was skipped, e.g. when none had a bb_po_tid.
        if (updateBills.size() > 0){
            parttimeEndRepository.save(updateBills.toArray(new DynamicObject[0]));
        }
        LOGGER.info("PartEndBillUpgradeAffactionTask end");
    }
}
