/*
 * Task that fills the bjobscm, bjobfamily and bjobseq fields of transfer bills where all three are
 * id 0. It counts the matching bills. It then loads them either in id-ordered pages of batchSize,
 * keyed on the last id seen, or in a single load when the count is small. For each bill it copies
 * the fields from the employee's job-relation record valid on a query date, and it saves each
 * batch. After the work it disables its own job and schedule through the schedule manager.
 */
package kd.hr.hdm.business.application.transfer.task;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmpJobRelRepository;

/**
 * @desc  调动单补偿出岗归属字段数据任务
 */
public class TransferUpgradeBJobRelFieldTask extends AbstractTask {

    private static final String BILL_FIELDS = "id,bb_em_tid,bevaluationjob,bjobscm,bjobseq,bjobfamily,b_effectivedate,transferstatus,transfereffectstatus";

    private static final int batchSize = 1000;


    public String getBillEntity() {
        return "hdm_transferbasebill";
    }


    /**
     * Selects bills whose three job fields are all id 0 and whose bevaluationjob id is at least 0.
     */
    private static final QFilter allIdQfilter = new QFilter("bjobscm.id","=",0L)
            .and("bjobseq.id","=",0L).and("bjobfamily.id","=",0L).and("bevaluationjob.id",">=",0L);

    public int getAllBillCount(){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(getBillEntity());
        return hrBaseServiceHelper.count(getBillEntity(),new QFilter[]{allIdQfilter});

    }


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        int count = getAllBillCount();
        // Example: 2,500 matches gives maxloopCount 2 and three pages of 1,000, 1,000 and 500.
        // Paging on id > lastId rather than an offset keeps later pages aligned even though saved
        // bills leave the filter. A count of exactly 1,000 takes the single-load branch.
        if(count>batchSize){
            int maxloopCount = count/batchSize;
            long lastId = 0L;
            for(int i =0;i<maxloopCount+1;i++){
                DynamicObject[] batchDyArr = BusinessDataServiceHelper.load(getBillEntity(),
                        BILL_FIELDS, new QFilter[]{allIdQfilter, new QFilter("id", ">", lastId)},"id",0,batchSize);
                // An empty page leaves lastId unchanged, so any remaining iterations also load
                // nothing.
                if (batchDyArr != null && batchDyArr.length > 0) {
                    lastId = batchDyArr[batchDyArr.length - 1].getLong("id");
                    DynamicObject[] billDyArr = upgradeBjobField(batchDyArr);
                    saveBatchBill(billDyArr);
                }
            }
        }else{
            DynamicObject[]  dyArr = BusinessDataServiceHelper.load(getBillEntity(),
                    BILL_FIELDS, new QFilter[]{allIdQfilter});
            if (dyArr != null) {
                DynamicObject[] billDyArr = upgradeBjobField(dyArr);
                saveBatchBill(billDyArr);
            }
        }
        // 一次性处理，处理完成后禁用掉该任务
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        // taskId is inherited from AbstractTask. Disabling both the job and the schedule stops
        // further triggers.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());

    }

    /**
     * Loads job relations for all of the bills' employees in one call and groups them by employee
     * id, so each bill scans only its own employee's records. Bills with no match keep their
     * values but are still returned and saved.
     */
    private DynamicObject[] upgradeBjobField(DynamicObject[] dyArr) {
        List<Long> empIds = Arrays.stream(dyArr).map(dy -> dy.getLong("bb_em_tid.id")).collect(
                Collectors.toList());
        DynamicObject[] empJobRelArr = EmpJobRelRepository.getInstance().getEmpJobRelAllByEmpIds(empIds,null);
        Map<Long,List<DynamicObject>> empJobRelMap = Arrays.stream(empJobRelArr).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        for (DynamicObject dy : dyArr) {
            DynamicObject empJobRelDy = getEmpJobRel(dy,empJobRelMap);
            if (!HRObjectUtils.isEmpty(empJobRelDy)) {
                dy.set("bjobscm",empJobRelDy.get("jobscm"));
                dy.set("bjobfamily",empJobRelDy.get("jobfamily"));
                dy.set("bjobseq",empJobRelDy.get("jobseq"));
            }
        }
        return dyArr;
    }

    public void saveBatchBill(DynamicObject[] billDyArr) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(getBillEntity());
        hrBaseServiceHelper.save(billDyArr);
    }

    /**
     * Returns the first relation whose startdate to enddate range, inclusive at both ends,
     * contains the query date trimmed to year-month-day. It returns null when the employee has no
     * relations or none covers the date. Example: for a bill effective on the 10th that takes the
     * status branch, the 9th is checked.
     */
    public DynamicObject getEmpJobRel(DynamicObject transferBill, Map<Long,List<DynamicObject>> empJobRelMap) {
        long empId =  transferBill.getLong("bb_em_tid.id");
        List<DynamicObject> empJobRelList =  empJobRelMap.get(empId);
        if (CollectionUtils.isEmpty(empJobRelList)) {
            return null;
        }
        Date queryDate = HRDateTimeUtils.curDate();
        // 未生效按照当前时间出，已生效按照生效日期前一天出
        if (HRStringUtils.equals(transferBill.getString("transferstatus"), "2") &&
                HRStringUtils.equals(transferBill.getString("transfereffectstatus"), "2")) {
            Date effectDate = transferBill.getDate("b_effectivedate");
            queryDate = HRDateTimeUtils.addDay(effectDate, -1L);
        }
        for (DynamicObject empJobReldy : empJobRelList) {
            Date startDate = empJobReldy.getDate("startdate");
            Date endDate = empJobReldy.getDate("enddate");
            // The trim repeats on every pass but yields the same value. Relations missing either
            // bound are skipped.
            queryDate = HRDateTimeUtils.splitYYYY_MM_DD(queryDate);
            if (startDate != null && endDate != null && queryDate != null && queryDate.getTime() <= endDate.getTime() && queryDate.getTime() >= startDate.getTime()) {
                return empJobReldy;
            }
        }
        return null;
    }


}
