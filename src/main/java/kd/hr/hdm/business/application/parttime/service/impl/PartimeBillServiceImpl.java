/*
 * Handles part-time application bills through their life cycle: reacting to an employee quit
 * notice, switching the bill's position, job and company references between plain ids and history
 * versions valid on the effective date, picking approved bills whose effective date has arrived,
 * guarding the withdraw operation with a confirm dialog, and discarding linked change records.
 * dealQuitMessage loads the employee's bills in the listed statuses, changes each in memory
 * through dealQuit, saves them, and then adjusts the related batch bills. The three history
 * lookups replace a null or future date with the current time and return an empty map when nothing
 * is found, and changeBoIdToVId treats an empty map as a signal to stop. The list form of
 * changeBoIdToVId reloads bills with only the fields the single-bill form reads before converting
 * them.
 */
package kd.hr.hdm.business.application.parttime.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.application.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.application.parttime.service.helper.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.business.infrastructure.client.hrpi.PersonExternalService;
import kd.hr.hdm.common.parttime.service.ParttimeStatusHandler;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.util.HRServiceUtil;
import kd.sdk.hr.hdm.common.enums.parttime.PartTimeStatusEnum;

public class PartimeBillServiceImpl implements IParttimeBillService {
    private static final Log LOGGER = LogFactory.getLog(PartimeBillServiceImpl.class);
    private static final String PARAM_EMPLOYEEID = "employee_id";
    private static final String PARAM_LABORRELSTATUSID = "alaborrelstatus_id";
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_MESSAGE = "msg";
    /**
     * Bill statuses loaded for quit processing. dealQuit acts on each of these codes and leaves
     * any other code untouched.
     */
    private static final List<String> EFFECTIVESTATUS_COLLECTIONS = Arrays.asList("A", "B",
            "C", "G", "D");

    @Override
    public Map<String, Object> dealQuitMessage(Map<String, Object> quitInfo) {
        LOGGER.info("quitInfo param is :[{}]", quitInfo);
        // Both employee_id and alaborrelstatus_id must be non-empty. Otherwise the call returns
        // success=false and no bill is read or changed.
        if (!validateRequestParam(quitInfo)) {
            return buildResult(Boolean.FALSE, "request param error");
        }

        // Bills are matched on bb_em_tid against the incoming employee_id value.
        QFilter employeeFilter = new QFilter("bb_em_tid", "=", quitInfo.get(PARAM_EMPLOYEEID));
        QFilter billStatusFilter = new QFilter("billstatus", "in", EFFECTIVESTATUS_COLLECTIONS);

        DynamicObject[] bills = ParttimeApplyRepository.getInstance().load(new QFilter[]{employeeFilter, billStatusFilter});

        // With no matching bill the call still reports success with an empty message.
        if (!ObjectUtils.isEmpty(bills)) {
            // Bills in status B, D or G have their workflow terminated remotely before the
            // in-memory change. An exception thrown there leaves the loop, so the update and the
            // batch adjustment below are skipped for every bill.
            Arrays.asList(bills).forEach(bill -> dealQuit(bill,quitInfo.get(PARAM_LABORRELSTATUSID)));
            ParttimeApplyRepository.getInstance().update(bills);

            // Runs only after the changed bills are saved, so the batch bills of
            // "hdm_batchparttime" are handled with their final statuses.
            PersonnelChangeServiceHelper.abandonBatchBillStatus(bills, "hdm_batchparttime");
        }
        return buildResult(Boolean.TRUE, "");
    }

    @Override
    public  Map<String, Long> getJobHisOfPosition(Long boId ,Date effectDate){
        Date now = new Date();
        // 默认取当前时间的岗位信息历史
        if(effectDate==null || effectDate.after(now)){
            effectDate = now;
        }
        HrApiResponse<Map<String, Object>> positionHis = IParttimeAdminOrgExternalService.getInstance().invokeQueryPositionHis(Collections.singletonList(boId),effectDate);
        Map<String, Long> map = new HashMap<>(16);
        // A failed or null response and a successful response with no history both give an empty
        // map. Callers check for the empty map.
        if(null != positionHis && positionHis.isSuccess()){
            List<DynamicObject> hisDataList = (List)positionHis.getData().get("hisdata");
            if(hisDataList!=null && hisDataList.size()>0){
                // Only the first history row is read. It gives the row id as vid, the job's boid
                // and id as job and jobVid, and the adminorg value.
                DynamicObject hisData = hisDataList.get(0);
                map.put("vid",hisData.getLong("id"));
                map.put("job" ,hisData.getLong("job.boid"));
                map.put("jobVid" ,hisData.getLong("job.id"));
                map.put("adminorg",hisData.getLong("adminorg"));
            }
            return map ;
        }
        return map;
    }

    @Override
    public  Map<String, Long> getJobHisOfStdPosition(Long boId ,Date effectDate){
        Date now = new Date();
        // 默认取当前时间的岗位信息历史
        if(effectDate==null || effectDate.after(now)){
            effectDate = now;
        }
        Map<String, Object> positionHis = IParttimeAdminOrgExternalService.getInstance().invokeQueryStdPosition(Collections.singletonList(boId),effectDate);
        Map<String, Long> map = new HashMap<>(16);
        // Reads the first element of the "data" list. vid is its id and jobVid is its job.id, both
        // cast straight to Long.
        Object data = positionHis.get("data");
        if(data != null){
            List<Map<String, Object>> list = (List)data;
            Map<String, Object> hisStdPositionMap = list.get(0);
            map.put("vid",(Long)hisStdPositionMap.get("id"));
            map.put("jobVid" ,(Long)hisStdPositionMap.get("job.id"));
        }
        return map;
    }

    @Override
    public void changeBoIdToVId(DynamicObject effectBill) {
        Date effectDate = effectBill.getDate("b_effectivedate");
        DynamicObject job = effectBill.getDynamicObject("ba_po_job");
        DynamicObject position = effectBill.getDynamicObject("ba_po_position");
        DynamicObject adminOrg = effectBill.getDynamicObject("ba_po_adminorg");

        // A null position gives "", so a bill without a position takes the job branch below.
        String isStandardPos = Optional.ofNullable(position).map((pos)-> pos.getString("isstandardpos")).orElse("");

        try {
            // A position with isstandardpos "0" takes its job version from the position history.
            // Any other value, including no position, uses the job's own history if a job is set.
            if ("0".equals(isStandardPos)) {
                long boId = position.getLong("boid");
                Map<String, Long> posAndJob = getJobHisOfPosition(boId, effectDate);
                // An empty lookup returns at once, so the company step below is skipped as well
                // and the bill keeps its current references.
                if (null == posAndJob || posAndJob.size() <= 0) {return;}
                Long newHisJobId = posAndJob.get("jobVid");
                effectBill.set("ba_po_position", posAndJob.get("vid"));
                effectBill.set("ba_po_job", newHisJobId);
            } else {
                if (!HRObjectUtils.isEmpty(job)) {
                    Map<String, Long> hisJobMap = getNewHisJob(job.getLong("boid"), effectDate);
                    if (null == hisJobMap || hisJobMap.size() <= 0) {return;}
                    effectBill.set("ba_po_job", hisJobMap.get("jobVid"));
                }
            }

            // 选了行政组织 默认给对应版本的公司
            Long adminObjBoid = adminOrg.getLong("boid");
            // adminOrgInfoQuery returns results keyed by boid, so the entry is fetched with the
            // same admin-org boid that was queried.
            Map<Long, DynamicObject> result = HRServiceUtil.adminOrgInfoQuery(Collections.singletonList(adminOrg.getLong("boid")), effectDate);
            DynamicObject hisAdminObject = result.get(adminObjBoid);
            if (HRObjectUtils.isEmpty(hisAdminObject) || HRObjectUtils.isEmpty(hisAdminObject.getDynamicObject("belongcompany"))) {return;}

            // The id of belongcompany is used as the key for a second query at the same date.
            // acompany is set only when that query finds a historical record, and otherwise keeps
            // its value.
            DynamicObject companyDyBo = hisAdminObject.getDynamicObject("belongcompany");
            long companyBoId = companyDyBo.getLong("id");
            result = HRServiceUtil.adminOrgInfoQuery(Collections.singletonList(companyBoId), effectDate);
            DynamicObject companyHis = result.get(companyBoId);
            if (!HRObjectUtils.isEmpty(companyHis)) {effectBill.set("acompany", companyHis);}

        } catch (Exception e) {
            // The bill number is logged before the exception is wrapped as a system-error
            // KDException, so the caller's operation fails.
            LOGGER.error("changeBoIdToVId error - parttimeBillNo : " + effectBill.get("billno"));
            LOGGER.error("changeBoIdToVId exception :" + e.getMessage());
            throw new KDException(e, BosErrorCode.systemError, new Object[]{});
        }
    }

    @Override
    public void changeToBoId(DynamicObject partBill) {
        try {
            DynamicObject position = partBill.getDynamicObject("ba_po_position");
            DynamicObject job = partBill.getDynamicObject("ba_po_job");
            // A position takes priority: the bill gets the position's id and that position's
            // job_id, and any job already on the bill is replaced. With neither a position nor a
            // job the bill is left unchanged.
            if (!HRObjectUtils.isEmpty(position)) {
                partBill.set("ba_po_position", position.getLong("id"));
                partBill.set("ba_po_job", position.getLong("job_id"));
            } else if (!HRObjectUtils.isEmpty(job)) {
                partBill.set("ba_po_job", job.getLong("id"));
            }
        } catch (Exception e) {
            LOGGER.error("changeToBoId error billid:", partBill.getLong("id"));
            LOGGER.error("changeToBoId error:", e);
            throw new KDException(e, BosErrorCode.systemError, new Object[]{});
        }
    }

    @Override
    public void changeToBoId(DynamicObject[] partBills) {
        // Bills are handled in order. An exception in one stops the rest, and bills already
        // changed stay changed in memory.
        Arrays.stream(partBills).forEach(this::changeToBoId);
    }

    @Override
    public void update(DynamicObject partBill) {
        ParttimeApplyRepository.getInstance().update(partBill);
    }

    /**
     * 审批通过事件处理申请数据
     * @param bills 生效单据
     * @return 已到生效日期且未被废弃的单据
     */
    @Override
    public DynamicObject[] auditPassEvent(DynamicObject[] bills) {
        //过滤出生效日期早于或等于今天的兼职申请 -> 转为boId -> 更新
        List<DynamicObject> effectBills = new ArrayList<>(16);
        // Keeps bills whose effective date is today or earlier. For example, with today 10 and
        // effective dates 9, 10 and 11, the bills dated 9 and 10 are kept and 11 waits.
        for (DynamicObject bill : bills) {
            Date effectDate = bill.getDate("b_effectivedate");
            if (HRDateTimeUtils.dayAfter(new Date(), effectDate) || HRDateTimeUtils.dayEquals(new Date(), effectDate)) {
                effectBills.add(bill);
            }
        }
        List<DynamicObject> discardBills = ParttimeServiceHelper.getDiscardBills(effectBills);
        // Removes any due bill that also appears in the discard list. Only the remaining bills are
        // converted and returned.
        DynamicObject[] effectiveBillArr = effectBills.stream().filter(bill -> !discardBills.contains(bill)).toArray(DynamicObject[]::new);
        changeToBoId(effectiveBillArr);
        // All input bills are saved, including those that are not yet due or that were discarded.
        ParttimeApplyRepository.getInstance().update(bills);
        return effectiveBillArr;
    }

    @Override
    public  Map<String, Long> getNewHisJob(Long boId, Date effectDate){
        Date now = new Date();
        // 默认取当前时间的岗位信息历史
        if(effectDate==null || effectDate.after(now)){
            effectDate = now;
        }
        List<Map<String, Object>> data = JobExternalService.getInstance().queryJobHisInfoByBoIdToMap(Collections.singletonList(boId),effectDate);
        Map<String, Long> map = new HashMap<>(16);
        if(data != null && data.size()>0){
            // The history id arrives as a String and is parsed into the Long stored under jobVid.
            // An empty or null result gives an empty map.
            Long vJobId = Long.valueOf((String) data.get(0).get("id"));
            map.put("jobVid",vJobId);
        }
        return map;
    }

    private void dealQuit(DynamicObject parttimeApplyBill,Object alaborrelstatusId) {
        String billStatus = parttimeApplyBill.getString("billstatus");

        LOGGER.info("dealQuit begin: the billId is : [{}], the billStatus is : [{}]", parttimeApplyBill.getString("id"), billStatus);
        // B, D and G: the workflow is terminated and billstatus becomes F. C: parttimestatus "0"
        // becomes "-1", other values and billstatus are kept. A: the incoming labour relation
        // status id goes into blaborrelstatus, billstatus becomes F and parttimestatus becomes
        // "-1".
        switch (billStatus) {
            case "B":
            case "D":
            case "G":
                // The remote terminate runs before billstatus is set, so a thrown failure leaves
                // this bill's status unchanged.
                invokeDiscard(parttimeApplyBill.get("id"));
                parttimeApplyBill.set("billstatus", "F");
                break;
            case "C":
                if ("0".equals(parttimeApplyBill.getString("parttimestatus"))) {
                    parttimeApplyBill.set("parttimestatus", PartTimeStatusEnum.TERMINATE.getCode());
                }
                break;
            case "A":
                parttimeApplyBill.set("blaborrelstatus",alaborrelstatusId);
                parttimeApplyBill.set("billstatus", "F");
                parttimeApplyBill.set("parttimestatus", PartTimeStatusEnum.TERMINATE.getCode());
                break;
            default:
                break;
        }
    }

    /**
     * 调用工作流废弃接口
     */
    private void invokeDiscard(Object billId) {
        // Runs "terminate" on hdm_parttimeapplybill for this one id through the hdm app's
        // OperationService. The options skip validation, mark the call as not a list-view
        // operation and set the app id to hdm.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("isListViewOp4Mutex", String.valueOf(false));
        operateOption.setVariableValue("bos_support_bigdata_aysn", String.valueOf(true));
        operateOption.setVariableValue("SpecialDataPerm_CurrentAppId", "hdm");
        operateOption.setVariableValue("ignoreValidation", String.valueOf(true));
        try {
            Object result = DispatchServiceHelper.invokeBOSService("hdm", OperationService.class.getSimpleName(), "invokeOperation", new Object[]{"terminate", "hdm_parttimeapplybill",
                    new Object[]{billId}, operateOption});
            // The returned result is only logged. Only a thrown exception stops the quit
            // processing.
            LOGGER.info("abandonWorkFlow end , the billId is :[{}], invoker result is : [{}]", billId, result);
        } catch (Exception e) {
            LOGGER.info("abandonWorkFlow error, the exception msg is :[{}]", e);
            throw new KDException(e, BosErrorCode.systemError, new Object[]{});
        }
    }

    /**
     * 校验请求参数
     */
    private boolean validateRequestParam(Map<String, Object> noticeInfo){
        // The map itself and both required values must be non-empty according to
        // ObjectUtils.isEmpty.
        return !ObjectUtils.isEmpty(noticeInfo) && !ObjectUtils.isEmpty(noticeInfo.get(PARAM_EMPLOYEEID)) && !ObjectUtils.isEmpty(noticeInfo.get(PARAM_LABORRELSTATUSID));
    }


    private Map<String, Object> buildResult(Boolean isSuccess,String msg){
        Map<String, Object> result = new HashMap<>(16);
        // The result always has exactly two keys, "success" and "msg".
        result.put(RESULT_SUCCESS,isSuccess);
        result.put(RESULT_MESSAGE,msg);
        return result;
    }

    @Override
    public void beforeValidateUnSubmit(AbstractFormPlugin formPlugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Only statuses B and D may be withdrawn. Any other status cancels the operation with an
        // error that names the status, using its localized name from ParttimeStatusHandler or the
        // raw code when the handler has no entry.
        if (!"B".equals(billStatus) && !"D".equals(billStatus)) {
            ParttimeStatusHandler statusHandler = ParttimeStatusHandler.getInstance(billStatus);
            if (statusHandler != null) {
                billStatus = statusHandler.localString();
            }
            formPlugin.getView().showErrorNotification(ResManager.loadKDString("只能撤销单据状态为“已提交”“审批中”的单据，当前单据为“%s”，不能撤销。",
                    "PartimeBillServiceImpl_1", "hr-hdm-business", new Object[]{billStatus}));
            args.setCancel(true);
        } else {
            FormOperate operate = (FormOperate)args.getSource();
            RefObject<String> afterConfirm = new RefObject();
            // On the first pass the operation option has no "afterconfirm" value, so an OK/Cancel
            // confirm is shown and the operation is cancelled. The listener is registered under
            // the operation key. When the option already carries "afterconfirm", nothing is
            // cancelled and the withdraw goes ahead.
            if (!operate.getOption().tryGetVariableValue("afterconfirm", afterConfirm)) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operate.getOperateKey(), formPlugin);
                String confirmTip = ResManager.loadKDString("选中的数据撤销后流程将回到“暂存”状态，是否继续？",
                        "PartimeBillServiceImpl_2", "hr-hdm-business", new Object[0]);
                formPlugin.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                args.setCancel(true);
            }

        }
    }

    /**
     * 根据组织获取主管信息
     *
     * @param orgIds  组织
     * @return 主管职位关系信息
     */
    @Override
    public List<Long> getOrgChargers(List<Long> orgIds) {
        LOGGER.info("start PartimeBillServiceImpl invokeGetMainChargeInfoByOrg param: {}", orgIds);
        List<Map<String, Object>> maps = PersonExternalService.getInstance().invokeGetMainChargeInfoByOrg(orgIds);
        if (null != maps && maps.size() != 0){
            LOGGER.info("end PartimeBillServiceImpl invokeGetMainChargeInfoByOrg result : {}", maps);
            // Returns the empposrel value of each main-charge entry, cast to Long, and skips
            // entries where it is null. A null or empty response gives an immutable empty list.
            return maps.stream().filter(temp -> null != temp.get("empposrel")).map(temp -> (Long) temp.get("empposrel")).collect(Collectors.toList());
        }else {
            LOGGER.error("PartimeBillServiceImpl invokeGetMainChargeInfoByOrg result is null");
            return Collections.emptyList();
        }
    }

    /**
     * 废弃任职记录
     *
     * @param partBillIds 兼职单id
     */
    @Override
    public OperationResult discardAffRecord(List<Long> partBillIds) {
        // Returns null in three cases: empty input, no bill found, or no bill with a non-zero
        // affrecord. Callers must handle a null result.
        if (CollectionUtils.isEmpty(partBillIds)) {
            LOGGER.warn("partBillIds is empty");
            return null;
        }
        LOGGER.info("discardAffRecord###partBillIds:", partBillIds);
        ParttimeApplyRepository repository = ParttimeApplyRepository.getInstance();
        DynamicObject[] partBills = repository.query("affrecord", new QFilter[]{new QFilter("id", "in", partBillIds)}, null);
        if (partBills.length > 0) {
            // Bills whose affrecord is 0 are dropped, so only bills linked to a change record are
            // discarded.
            List<Long> affRecordIds = Arrays.stream(partBills).map(bill -> bill.getLong("affrecord")).filter(affRecordId -> affRecordId != 0).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(affRecordIds)) {
                LOGGER.error("affRecordId is empty");
                return null;
            }

            // Runs the "discard" operation on hpfs_chgrecord for the collected record ids, using
            // the local operation helper with its last flag set to false.
            return OperationServiceUtil.localInvokeOperation(affRecordIds.toArray(new Long[0]), "hpfs_chgrecord", "discard", false);
        }
        return null;
    }

    /**
     * 岗位/职务 boId转vId
     *
     * @param dynamicObjects 兼职单据
     */
    @Override
    public void changeBoIdToVId(List<DynamicObject> dynamicObjects) {
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            LOGGER.warn("dynamicObjects is empty");
            return;
        }

        List<Long> billIds = dynamicObjects.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());

        // Bills are reloaded by id with only the fields the single-bill conversion reads, plus
        // acompany and billno for setting the company and for logging. The objects passed in are
        // not changed.
        DynamicObject[] parttimeObjArr = ParttimeApplyRepository.getInstance().queryByIds("id ,b_effectivedate , ba_po_job.id ,ba_po_job.boid  , ba_po_position.id, ba_po_position.boid ,ba_po_position.isstandardpos, ba_po_adminorg.id ,ba_po_adminorg.boid , acompany , billno ", billIds);

        for (DynamicObject parttimeBill : parttimeObjArr) {
            // An exception while converting one bill leaves the loop, so the update below does not
            // run and none of the bills are saved.
            changeBoIdToVId(parttimeBill);
        }

        ParttimeApplyRepository.getInstance().update(parttimeObjArr);
    }
}
