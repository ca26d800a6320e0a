/*
 * Validates HR transfer bills before actions such as save, submit, confirm and delete. Each bill
 * is wrapped with validate() in a DataDiv that carries its own ValidateContext. Most checks return
 * a Predicate over the whole list that always answers true and records each failure as a keyed
 * message in the bill's context, so callers read outcomes from the contexts and can chain checks
 * with and(). The checks read bill fields, then query ORM entities, the assignment repository, the
 * in-progress transfer bill service and the position, job and admin-org services. The
 * effective-date checks skip bills that already hold a result, so the order in which checks are
 * chained decides which message a bill ends up with.
 */
package kd.hr.hdm.business.application.transfer.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.application.transfer.helper.TransferJobscmHelper;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.application.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferDeleteValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferUnSubmitValidatorService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferDeleteValidatorServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferUnSubmitValidatorServiceImpl;
import kd.hr.hdm.business.infrastructure.client.haos.AdminOrgExternalService;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;
import kd.hr.hdm.common.transfer.enums.TransferPermItermIdEnum;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;

/**
 * Holds no instance state; each returned predicate captures only the arguments of the method that
 * built it, plus the static logger and the subsystem constant.
 */
public class TransferValidatorServiceImpl implements ITransferValidatorService {

    private static final Log LOGGER = LogFactory.getLog(TransferValidatorServiceImpl.class);

    /**
     * Resource project passed to every ResManager.loadKDString call below, so all the
     * TransferValidatorServiceImpl_n message keys are looked up under this one subsystem.
     */
    private static final String SUBSYSTEM = "hr-hdm-business";

    public TransferValidatorServiceImpl() {
    }

    /**
     * Builds the per-bill wrappers that every other check writes into: one DataDiv per bill, each
     * with a fresh ValidateContext. The output keeps the input order and length. An empty input
     * gives an empty list, and no bill shares a context with another.
     */
    public List<DataDiv> validate(List<DynamicObject> dynamicObjects) {
        return dynamicObjects.stream().map(temp ->
                new DataDiv(temp, new ValidateContext())
        ).collect(Collectors.toList());
    }

    @Override
    @Deprecated
    public Function<String, List<DataDiv>> batchValidate(List<DynamicObject> dynamicObjects) {
        // Every call of the returned function yields a new empty list, whatever string is passed,
        // so no bill comes back wrapped or checked.
        return string -> new ArrayList<>();
    }

    /**
     * 提交并生效校验。
     */
    @Override
    @Deprecated
    public Function<String, List<DataDiv>> batchSubmitEffectValidate(List<DynamicObject> dynamicObjects) {
        // Like batchValidate, the returned function always yields a new empty list and records
        // nothing.
        return string -> new ArrayList<>();
    }

    /**
     * 确认到岗校验。
     */
    @Override
    @Deprecated
    public List<DataDiv> batchConfirmValidate(List<DynamicObject> dynamicObjects) {
        // Returns an empty list with capacity zero, so even a non-empty input produces no DataDiv.
        return new ArrayList<>(0);
    }

    /**
     * 信息变更校验。
     */
    @Override
    @Deprecated
    public List<DataDiv> batchInfoChangeaValidate(List<DynamicObject> dynamicObjects) {
        // Same as batchConfirmValidate: an empty list whatever the input.
        return new ArrayList<>(0);
    }

    /**
     * 撤销校验
     *
     * @param dynamicObjects -被选中的单据
     * @return -校验后的单据
     */
    @Override
    @Deprecated
    public List<DataDiv> batchUnSubmitValidate(List<DynamicObject> dynamicObjects, String origin, String appId) {
        // Starts as null so the catch block can tell whether wrapping finished before the failure
        // happened.
        List<DataDiv> dataDivs = null;
        try {
            dataDivs = validate(dynamicObjects);
            // Maps the origin to the page id: "in" and "out" select the transfer-in and
            // transfer-out pages, and any other value selects the apply page.
            String pageId = getPageId(origin);
            final TransferUnSubmitValidatorServiceImpl transferValidatorService =
                    (TransferUnSubmitValidatorServiceImpl) ITransferUnSubmitValidatorService.getInstance();
            // The wrappers are returned with empty contexts; no check writes into them on this
            // path.
            return dataDivs;
        } catch (Exception e) {
            LOGGER.error("TransferValidatorServiceImpl batchUnsubmitValidate error exception:", e);
            // Only when wrapping succeeded is each wrapper tagged with an "exception" entry
            // carrying the error message before the error is rethrown.
            if (dataDivs != null) {
                dataDivs.forEach(temp -> {
                    temp.getValidatorContext().setResult("exception", e.getMessage());
                });
            }
            // Any failure is rethrown as a KDException with the system error code, with the
            // original exception as the cause.
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    @Override
    @Deprecated
    public Function<String, List<DataDiv>> batchSecondSubmitValidate(List<DynamicObject> dynamicObjects) {
        // The returned function ignores the flag it receives and, on each call, wraps the bills
        // anew with empty contexts.
        return menuFlag -> {
            return validate(dynamicObjects);
        };
    }

    /**
     * 删除校验
     *
     * @param dynamicObjects -被选中的单据
     * @return -校验后的单据
     */
    @Override
    public List<DataDiv> batchDeleteValidate(List<DynamicObject> dynamicObjects, String origin,
                                             String appId) {
        // Kept null until wrapping succeeds, so the catch block tags wrappers only if they exist.
        List<DataDiv> dataDivs = null;
        try {
            dataDivs = validate(dynamicObjects);
            // The origin both selects the page id for the permission check and picks the delete
            // message and the business delete rule below.
            String pageId = getPageId(origin);
            // Takes the shared delete validator and casts it to its implementation class to reach
            // checkDeleteDataRule and validateDelete.
            final TransferDeleteValidatorServiceImpl transferValidatorService =
                    (TransferDeleteValidatorServiceImpl) ITransferDeleteValidatorService.getInstance();
            // The data-rule permission check for the DELETE permission item runs first, using the
            // app id, the page id from getPageId and the origin-specific message. Its boolean
            // result is discarded; outcomes land in each DataDiv's context.
            transferValidatorService.checkDeleteDataRule(TransferPermItermIdEnum.DELETE.itermId, appId, pageId,
                    TransferPermItermIdEnum.getDeleteMsg(origin)).test(dataDivs);
            // The origin-specific delete rules then run over the same wrappers, so a bill can
            // carry both a permission result and a business result.
            transferValidatorService.validateDelete(origin).test(dataDivs);
            // Callers decide pass or fail per bill by reading each DataDiv's validator context,
            // not by checking the list size.
            return dataDivs;
        } catch (Exception e) {
            LOGGER.error("TransferValidatorServiceImpl batchUnsubmitValidate error exception:", e);
            if (dataDivs != null) {
                // On failure every wrapper gets an "exception" entry holding the message, and the
                // error is then rethrown as a system-error KDException.
                dataDivs.forEach(temp -> {
                    temp.getValidatorContext().setResult("exception", e.getMessage());
                });
            }
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    @Override
    public Predicate<List<DataDiv>> validatePosOrJobWithEffectDate(String condition, String menuFlag) {
        // Only bills with an empty result map are examined, so when this runs after the company
        // and org checks, a bill those checks already flagged gets no further message. The
        // predicate always returns true.
        return dataDivs -> {
            //有岗位时校验岗位，否则校验职位
            dataDivs.stream().filter(dataDiv -> dataDiv.getValidatorContext().getValidateResult().size() < 1).forEach(
                    temp -> {
                        DynamicObject dynamicObject = temp.getDynamicObject();
                        Date transferEffectDate = dynamicObject.getDate("b_effectivedate");
                        // A bill without an effective date is skipped; nothing is compared and no
                        // message is set.
                        if (Objects.isNull(transferEffectDate)) {
                            return;
                        }
                        // The effective date is printed as yyyy-MM-dd and the operation name comes
                        // from condition. An unknown condition yields an empty operation name, and
                        // a null condition fails in the switch.
                        String format = HRDateTimeUtils.format(transferEffectDate, "yyyy-MM-dd");
                        String operation = mapToOperationName(condition);
                        DynamicObject positionDy = dynamicObject.getDynamicObject("aposition");
                        DynamicObject jobDy = dynamicObject.getDynamicObject("ajob");
                        // The position takes precedence: when aposition is filled the job is never
                        // checked, even if ajob is also filled.
                        if (Objects.nonNull(positionDy)) {
                            long boid = positionDy.getLong("boid");
                            String selectFieldWithPosition = "id,boid,firstbsed,adminorg.boid,isstandardpos";
                            // Looks up the position record whose id equals the selected position's
                            // boid and reads its firstbsed date. If no record is found, the bill
                            // passes silently.
                            DynamicObject positionHisDy = ORM.create().queryOne("hbpm_positionhrf7", selectFieldWithPosition,
                                    new QFilter("id", "=", boid).toArray());
                            if (HRObjectUtils.isEmpty(positionHisDy)) {
                                return;
                            }
                            Date businessDate = positionHisDy.getDate("firstbsed");
                            if (Objects.nonNull(businessDate)) {
                                // before() is strict, so an effective date equal to firstbsed
                                // passes. If the bill takes effect one day before the position's
                                // firstbsed, the bill gets the position message under the key
                                // validatePosOrJobWithEffectDate.
                                boolean before = transferEffectDate.before(businessDate);
                                if (before) {
                                    String errorMsg = String.format(ResManager.loadKDString("%1$s失败：当前所选的“岗位”的生效日期晚于“%2$s”。",
                                            "TransferValidatorServiceImpl_26", SUBSYSTEM, new Object[0]), operation, format);
                                    temp.getValidatorContext().setResult("validatePosOrJobWithEffectDate", errorMsg);
                                }
                            }
                        } else if (Objects.nonNull(jobDy)) {
                            long boid = jobDy.getLong("boid");
                            String selectFieldWithJob = "id,boid,firstbsed";
                            // For the job branch, the job record is found by id equal to the job's
                            // boid, with the same strict before() rule. An effective date one day
                            // earlier than the job's firstbsed records the job message under the
                            // same key.
                            DynamicObject jobHisDy = ORM.create().queryOne("hbjm_jobhr", selectFieldWithJob,
                                    new QFilter("id", "=", boid).toArray());
                            if (HRObjectUtils.isEmpty(jobHisDy)) {
                                return;
                            }
                            Date businessDate = jobHisDy.getDate("firstbsed");
                            if (Objects.nonNull(businessDate)) {
                                boolean before = transferEffectDate.before(businessDate);
                                if (before) {
                                    String errorMsg = String.format(
                                            ResManager.loadKDString("%1$s失败：当前所选的“职位”的生效日期晚于“%2$s”。", "TransferValidatorServiceImpl_27", SUBSYSTEM, new Object[0]),
                                            operation, format);
                                    temp.getValidatorContext().setResult("validatePosOrJobWithEffectDate", errorMsg);
                                }
                            }
                        }
                    }
            );
            // Always true, so chaining with and() never stops later checks; failures live only in
            // the contexts.
            return true;
        };
    }

    /**
     * 同一员工同一岗位重复任职
     */
    @Override
    public Predicate<List<DataDiv>> validateSamePosition() {
        // Checks every bill in the list, with no filter on results recorded earlier. It runs the
        // in-progress bill check first and the existing-assignment check second.
        return dataDivs -> {
            LOGGER.info("start validateSamePosition");
            // 调动单任职岗位重复校验

            // 员工信息
            List<Object> empIds = dataDivs.stream().map(temp -> temp.getDynamicObject().getLong("bb_em_tid.id")).collect(Collectors.toList());
            // Keys the bills by employee id; with a duplicate key the first bill wins. For
            // example, if two bills in the list are for the same employee, only the first one can
            // receive messages from either check.
            Map<Long, DataDiv> dataDivMap = dataDivs.stream().collect(Collectors.toMap(temp -> temp.getDynamicObject().getLong("bb_em_tid.id"), k1 -> k1, (k1, k2) -> k1));
            // 同一岗位或者职位是否存在进行中的任职校验
            samePosAndJobTransferValidator(dataDivMap,empIds);
            // 同一岗位或者职位是否存在已存在的任职信息校验
            sameJobAndPosEmppoValidator(dataDivMap,empIds);
            return true;
        };
    }

    /**
     * 校验职位体系是否为空
     */
    @Override
    public Predicate<List<DataDiv>> validateJobScm() {
        // Asks the jobscm helper about each bill. When the helper returns true, the bill gets the
        // jobscmEmptyWithJob message asking for the job system scheme. Every bill is examined,
        // including bills that already hold results.
        return dataDivs -> {
            LOGGER.info("start validateJobScm");
            dataDivs.forEach(dataDiv -> {
                DynamicObject bill = dataDiv.getDynamicObject();
                //判断职位体系方案是否缺失
                if ( TransferJobscmHelper.getInstance().getJobscmIdsByJob(bill) ) {
                    dataDiv.getValidatorContext().setResult("jobscmEmptyWithJob",
                            ResManager.loadKDString("请填写职位体系方案。", "TransferValidatorServiceImpl_58", SUBSYSTEM, new Object[0]));
                }
            });
            return true;
        };
    }

    // 同一岗位或者职位是否存在已存在的任职信息校验
    private void sameJobAndPosEmppoValidator(Map<Long, DataDiv> dataDivMap,  List<Object> empIds) {
        List<Long> empIdList = empIds.stream().map(empId->Long.valueOf(empId.toString())).collect(Collectors.toList());
        // Loads the employees' existing position-org assignment records in one call. When nothing
        // comes back, no bill is marked by this check.
        DynamicObject[] expInfo = AssignmentRepository.getInstance().getEmpposorgrelsByEmpID(empIdList);
        if ( HRArrayUtils.isNotEmpty(expInfo)) {
            // Gathers the non-zero bb_po_tid ids of the bills in this batch, that is, the
            // assignment records these bills themselves change.
            List<Long> empPoOrgIds = dataDivMap.values().stream().filter(dataDiv -> {
                DynamicObject dynamicObject = dataDiv.getDynamicObject().getDynamicObject("bb_po_tid");
                if (Objects.nonNull(dynamicObject)) {
                    return dynamicObject.getLong("id") != 0;
                }
                return false;
            }).map(dataDiv -> dataDiv.getDynamicObject().getLong("bb_po_tid.id")).collect(Collectors.toList());
            // Removes those assignment records from the fetched list so that a bill never
            // conflicts with the record it is editing, then groups what remains by employee.
            Map<Long, List<DynamicObject>> groupEmpId = Arrays.stream(expInfo)
                    .filter(expDy -> !empPoOrgIds.contains(expDy.getLong("id"))).
                    collect(Collectors.groupingBy(expDy -> expDy.getLong("employee.id")));
            if (!CollectionUtils.isEmpty(groupEmpId)) {
                LOGGER.info("TransferValidatorServiceImpl#sameJobAndPosEmppoValidator:empPoOrgIds:{},groupEmpId:{}",
                        empPoOrgIds,groupEmpId.keySet());
                // Only employees that have at least one remaining record and a bill in dataDivMap
                // are checked.
                groupEmpId.forEach((empId, expDys) -> {
                    DataDiv dataDiv = dataDivMap.get(empId);
                    if (Objects.nonNull(dataDiv)) {
                        DynamicObject bill = dataDiv.getDynamicObject();
                        DynamicObject currOrgDy = bill.getDynamicObject("aorg");
                        String employeeName = bill.getString("bb_em_tid.name");
                        long currPositionId = bill.getLong("aposition.boid");
                        long bbPoTid = bill.getLong("bb_po_tid.id");
                        long currJobId = bill.getLong("ajob.boid");
                        Date effectDate = bill.getDate("b_effectivedate");
                        String effectDateStr = HRDateTimeUtils.format(effectDate, "yyyy-MM-dd");
                        // Position branch: there is a conflict when a record belongs to another
                        // assignment, sits under the same admin org boid as the bill's aorg, has
                        // the same position boid, and has an end date on or after the effective
                        // date.
                        if (currPositionId != 0) {
                            boolean anyMatch = expDys.stream().anyMatch(expDy ->
                                    expDy.getLong("id") != bbPoTid && currOrgDy.getLong("boid") == expDy.getLong("adminorg.boid")
                                            && currPositionId == expDy.getLong("position.boid") && effectDate.compareTo(expDy.getDate("enddate")) <=0);
                            if (anyMatch) {
                                LOGGER.info("TransferValidatorServiceImpl#sameJobAndPosEmppoValidator:bbPoTid:{},currPositionId:{}",
                                        bbPoTid, currPositionId);
                                dataDiv.getValidatorContext().setResult("sameJobAndPosEmppoValidator",
                                        ResManager.loadKDString("{0}在{1}已存在相同岗位的任职，请重新调整。", "TransferValidatorServiceImpl_60", SUBSYSTEM
                                                , new Object[]{employeeName, effectDateStr}));
                            }
                        } else if (currJobId != 0) {
                            // Job branch: a bill without aorg is skipped, because the org boid is
                            // needed to match records.
                            if (HRObjectUtils.isEmpty(currOrgDy)) {
                                return;
                            }
                            // A job conflict only counts records that have no position, so a
                            // positioned assignment with the same job does not block a job-only
                            // transfer. The org, the job boid and the end-date rule must also
                            // match.
                            boolean anyMatch = expDys.stream().anyMatch(expDy ->
                                    expDy.getLong("id") != bbPoTid && HRObjectUtils.isEmpty(expDy.get("position"))
                                            && currOrgDy.getLong("boid") == expDy.getLong("adminorg.boid")
                                            && currJobId == expDy.getLong("job.boid") && effectDate.compareTo(expDy.getDate("enddate")) <=0);
                            if (anyMatch) {
                                LOGGER.info("TransferValidatorServiceImpl#sameJobAndPosEmppoValidator:bbPoTid:{},currJobId:{},currOrgId:{}",
                                        bbPoTid, currJobId, currOrgDy.getLong("boid"));
                                dataDiv.getValidatorContext().setResult("sameJobAndPosEmppoValidator",
                                        ResManager.loadKDString("{0}在{1}已存在相同职位的任职，请重新调整。", "TransferValidatorServiceImpl_61", SUBSYSTEM
                                                , new Object[]{employeeName, effectDateStr}));
                            }
                        } else {
                            LOGGER.info("start validatePartTimeAndDisPatchProfile node5 return");
                            dataDiv.getValidatorContext().setResult("positionAndJobAllEmpty",
                                    ResManager.loadKDString("“岗位”和“职位”不能同时为空，请至少填写一个。"
                                            , "TransferValidatorServiceImpl_56", SUBSYSTEM, new Object[0]));
                        }
                    }
                });
            }
        }
    }

    // 同一岗位或者职位是否存在进行中的任职校验
    private void samePosAndJobTransferValidator(Map<Long, DataDiv> dataDivMap, List<Object> empIds) {
        // 当前员工进行中的调动单
        DynamicObject[] onTheWayBills = ITransferBillApplicationService.getInstance().listOnTheWayBillsByEmpId(empIds);
        if (HRArrayUtils.isNotEmpty(onTheWayBills)) {
            // Groups the in-progress bills by employee so each batch bill is compared only with
            // the same employee's other bills.
            Map<Long, List<DynamicObject>> groupByEmpId = Arrays.stream(onTheWayBills).collect(Collectors.groupingBy(bill -> bill.getLong("bb_em_tid.id")));
            groupByEmpId.forEach((empId, bills) -> {
                DataDiv dataDiv = dataDivMap.get(empId);
                if (Objects.nonNull(dataDiv)) {
                    // 当前单据
                    DynamicObject bill = dataDiv.getDynamicObject();
                    long pkId = bill.getLong("id");
                    // 目的岗位
                    long currPositionId = bill.getLong("aposition.boid");
                    // 职位
                    long currJobId = bill.getLong("ajob.boid");
                    // Position match: any other in-progress bill whose target position boid
                    // (ba_po_position) equals this bill's aposition boid gives the shared
                    // position/job message.
                    if (currPositionId != 0) {
                        boolean anyMatch = bills.stream().anyMatch(onTheWayBill -> onTheWayBill.getLong("id") != pkId &&
                                currPositionId == onTheWayBill.getLong("ba_po_position.boid"));
                        if (anyMatch) {
                            // 有进行中同一岗位单据
                            dataDiv.getValidatorContext().setResult("samePosAndJobTransferValidator",
                                    ResManager.loadKDString("已存在相同岗位/职位的调动单据，请重新调整。"
                                            , "TransferValidatorServiceImpl_51", SUBSYSTEM, new Object[0]));
                        }
                    } else if (currJobId != 0) {
                        // A job-only bill is compared only when its aorg boid is non-zero. The
                        // other bill must also have no target position, the same target admin org
                        // boid and the same target job boid.
                        long currOrg = bill.getLong("aorg.boid");
                        if (currOrg != 0) {
                            boolean anyMatch = bills.stream().anyMatch(onTheWayBill -> onTheWayBill.getLong("id") != pkId &&
                                    HRObjectUtils.isEmpty(onTheWayBill.get("ba_po_position"))
                                    && currOrg == onTheWayBill.getLong("ba_po_adminorg.boid")
                                    && currJobId == onTheWayBill.getLong("ba_po_job.boid"));
                            if (anyMatch) {
                                // 有进行中同一职位单据
                                dataDiv.getValidatorContext().setResult("samePosAndJobTransferValidator",
                                        ResManager.loadKDString("已存在相同岗位/职位的调动单据，请重新调整。"
                                                , "TransferValidatorServiceImpl_51", SUBSYSTEM, new Object[0]));
                            }
                        }

                    } else {
                        LOGGER.info("start validatePartTimeAndDisPatchProfile node5 return");
                        dataDiv.getValidatorContext().setResult("positionAndJobAllEmpty",
                                ResManager.loadKDString("“岗位”和“职位”不能同时为空，请至少填写一个。"
                                        , "TransferValidatorServiceImpl_56", SUBSYSTEM, new Object[0]));
                    }
                }
            });
        }
    }


    /**
     * 调动日期、调出部门最后工作日大于等于入职日期校验
     */
    @Override
    public Predicate<List<DataDiv>> validateDateCompareEntryDate() {
        // The three messages are loaded once per call and shared by all bills. Each bill ends up
        // with at most one of them under the key validateDateCompareEntryDate.
        return dataDivs -> {
            String planDateErr = ResManager.loadKDString("调动日期需大于等于入职日期。",
                    "TransferValidatorServiceImpl_53", SUBSYSTEM, new Object[0]);
            String transferOutLastDateErr = ResManager.loadKDString("调出部门最后工作日需大于等于入职日期。",
                    "TransferValidatorServiceImpl_54", SUBSYSTEM, new Object[0]);
            String  allErr= ResManager.loadKDString("调动日期、调出部门最后工作日需大于等于入职日期。",
                    "TransferValidatorServiceImpl_55", SUBSYSTEM, new Object[0]);
            dataDivs.forEach(
                    dataDiv -> {
                        DynamicObject bill = dataDiv.getDynamicObject();
                        Date entryDate = bill.getDate("bb_e_entrydate");
                        // A bill without an entry date is skipped entirely, whatever its other
                        // dates are.
                        if (Objects.isNull(entryDate)) {
                            return;
                        }
                        //调动日期
                        Date transferdate = bill.getDate("transferdate");
                        // A missing transfer date counts as valid. before() is strict, so a
                        // transfer date equal to the entry date passes; only a date at least one
                        // day earlier fails.
                        boolean planDateCompare=(Objects.nonNull(transferdate))&&transferdate.before(entryDate);
                        Date  date= bill.getDate("transferoutlastdate");
                        boolean transferOutLastDateCompare=(Objects.nonNull(date))&&date.before(entryDate);
                        // When both dates fall before the entry date, the combined message is used
                        // instead of two separate ones. For example, a transfer date one day
                        // before entry together with a valid last working day yields only
                        // planDateErr.
                        if(planDateCompare&&transferOutLastDateCompare){
                            //调动日期、调出部门最后工作日需大于等于入职日期。
                            dataDiv.getValidatorContext().setResult("validateDateCompareEntryDate", allErr);
                        }else if(planDateCompare){
                            //调动日期需大于等于入职日期。
                            dataDiv.getValidatorContext().setResult("validateDateCompareEntryDate", planDateErr);
                        } else if(transferOutLastDateCompare){
                            //调出部门最后工作日需大于等于入职日期。
                            dataDiv.getValidatorContext().setResult("validateDateCompareEntryDate", transferOutLastDateErr);
                        }
                    }
            );
            return true;
        };
    }

    /**
     * 业务字段生效校验(调动生效日期是否早于公司、部门、岗位/职位、评定职位的最早生效日期)
     */
    @Override
    public Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String condition, String menuFlag) {
        return dataDivs -> {
            // Runs the company, department, position-or-job and evaluation-job date checks in that
            // order. Each later check skips bills already flagged, so a bill gets at most the
            // first date failure, assuming it had no results before.
            validateCompanyEffectDate(condition)
                    .and(validateOrgEffectDate(condition))
                    .and(validatePosOrJobWithEffectDate(condition, menuFlag))
                    .and(validateEvaluationJobEffectDate(condition, menuFlag))
                    .test(dataDivs);
            // Returns true whatever the individual checks found; callers must inspect the
            // contexts.
            return true;
        };
    }

    /**
     * 业务字段生效校验-校验单据 [调动生效日期] 与 [公司的设立日期]
     */
    @Override
    public Predicate<List<DataDiv>> validateCompanyEffectDate(String condition) {
        return dataDivs -> {
            // Only bills with no recorded result are checked, so a bill already flagged by another
            // validator is not examined here.
            dataDivs.stream().filter(dataDiv -> dataDiv.getValidatorContext().getValidateResult().size() < 1).forEach(
                    temp -> {
                        DynamicObject transferBill = temp.getDynamicObject();
                        DynamicObject companyDy = transferBill.getDynamicObject("arealitycompany");
                        if (companyDy == null) {
                            return;
                        }
                        long boid = companyDy.getLong("boid");
                        String selectField = "id,boid,firstbsed";
                        // Looks up the admin org record whose id equals the company's boid and
                        // compares its firstbsed with the bill's effective date.
                        DynamicObject hisDy = ORM.create().queryOne("haos_adminorghrf7", selectField,
                                new QFilter("id", "=", boid).toArray());
                        Date transferEffectDate = transferBill.getDate("b_effectivedate");
                        if (HRObjectUtils.isEmpty(hisDy)) {
                            return;
                        }
                        Date businessDate = hisDy.getDate("firstbsed");
                        // A missing org record, firstbsed or effective date skips the bill without
                        // a message.
                        if (businessDate == null || transferEffectDate == null) {
                            return;
                        }
                        String format = HRDateTimeUtils.format(transferEffectDate, "yyyy-MM-dd");
                        // Fails only when the effective date is strictly earlier than the
                        // company's firstbsed; the same day passes.
                        boolean before = transferEffectDate.before(businessDate);
                        if (before) {
                            String errorMsg = String.format(
                                    ResManager.loadKDString("%1$s失败：当前所选公司的设立日期晚于“%2$s”。", "TransferValidatorServiceImpl_48", SUBSYSTEM, new Object[0]),
                                    mapToOperationName(condition), format);
                            temp.getValidatorContext().setResult("validateCompanyEffectDate", errorMsg);
                        }
                    }
            );
            return true;
        };
    }

    /**
     * 业务字段生效校验-校验单据 [调动生效日期] 与 [调入部门的设立日期]
     */
    @Override
    public Predicate<List<DataDiv>> validateOrgEffectDate(String condition) {
        return dataDivs -> {
            // Same filter as the company check: bills that already hold a result are left out.
            dataDivs.stream().filter(dataDiv -> dataDiv.getValidatorContext().getValidateResult().size() < 1).forEach(

                    temp -> {
                        DynamicObject transferBill = temp.getDynamicObject();
                        // Uses the bill's target department (ba_po_adminorg) and looks up its
                        // admin org record by boid as id, the same way as the company check.
                        DynamicObject orgDy = transferBill.getDynamicObject("ba_po_adminorg");
                        if (orgDy == null) {
                            return;
                        }
                        long boid = orgDy.getLong("boid");
                        String selectField = "id,boid,firstbsed";
                        DynamicObject hisDy = ORM.create().queryOne("haos_adminorghrf7", selectField,
                                new QFilter("id", "=", boid).toArray());
                        Date transferEffectDate = transferBill.getDate("b_effectivedate");
                        if (HRObjectUtils.isEmpty(hisDy)) {
                            return;
                        }
                        Date businessDate = hisDy.getDate("firstbsed");
                        if (businessDate == null || transferEffectDate == null) {
                            return;
                        }
                        String format = HRDateTimeUtils.format(transferEffectDate, "yyyy-MM-dd");
                        // The department message is recorded when the effective date is strictly
                        // before the department's firstbsed.
                        boolean before = transferEffectDate.before(businessDate);
                        if (before) {
                            String errorMsg = String.format(
                                    ResManager.loadKDString("%1$s失败：当前所选部门的设立日期晚于“%2$s”。", "TransferValidatorServiceImpl_49", SUBSYSTEM, new Object[0]),
                                    mapToOperationName(condition), format);
                            temp.getValidatorContext().setResult("validateOrgEffectDate", errorMsg);
                        }
                    }
            );
            return true;
        };
    }

    /**
     * 业务字段生效校验-校验单据 [调动生效日期] 与 [评定职位的生效日期]
     */
    @Override
    public Predicate<List<DataDiv>> validateEvaluationJobEffectDate(String condition, String menuFlag) {
        return dataDivs -> {
            // Only bills without prior results are checked. Unlike the other date checks, no query
            // is made here.
            dataDivs.stream().filter(dataDiv -> dataDiv.getValidatorContext().getValidateResult().size() < 1).forEach(
                    temp -> {
                        DynamicObject transferBill = temp.getDynamicObject();
                        DynamicObject evaluationJob = transferBill.getDynamicObject("aevaluationjob");
                        if (evaluationJob == null) {
                            return;
                        }
                        Date transferEffectDate = transferBill.getDate("b_effectivedate");
                        // firstbsed is read straight from the aevaluationjob object already loaded
                        // on the bill, not from a separate record.
                        Date businessDate = evaluationJob.getDate("firstbsed");
                        if (businessDate == null || transferEffectDate == null) {
                            return;
                        }
                        String format = HRDateTimeUtils.format(transferEffectDate, "yyyy-MM-dd");
                        // A strictly earlier effective date records the evaluation-job message; a
                        // missing date on either side skips the bill.
                        boolean before = transferEffectDate.before(businessDate);
                        if (before) {
                            String errorMsg = String.format(
                                    ResManager.loadKDString("%1$s失败：当前所选评定职位的生效日期晚于“%2$s”。", "TransferValidatorServiceImpl_50", SUBSYSTEM, new Object[0]),
                                    mapToOperationName(condition), format);
                            temp.getValidatorContext().setResult("validateEvaluationJobEffectDate", errorMsg);
                        }
                    }
            );
            return true;
        };
    }

    /**
     * Turns the numeric condition code into the localized operation name used in the date-check
     * messages: "0" save, "1" submit, "2" info change, "3" confirm arrival, "4" submit and take
     * effect. Other codes give an empty string, and a null code throws a NullPointerException in
     * the switch.
     */
    private String mapToOperationName(String condition) {
        switch (condition) {
            case "0":
                return ResManager.loadKDString("保存", "TransferValidatorServiceImpl_28", SUBSYSTEM, new Object[0]);
            case "1":
                return ResManager.loadKDString("提交", "TransferValidatorServiceImpl_29", SUBSYSTEM, new Object[0]);
            case "2":
                return ResManager.loadKDString("信息变更", "TransferValidatorServiceImpl_30", SUBSYSTEM, new Object[0]);
            case "3":
                return ResManager.loadKDString("确认到岗", "TransferValidatorServiceImpl_31", SUBSYSTEM, new Object[0]);
            case "4":
                return ResManager.loadKDString("提交并生效", "TransferValidatorServiceImpl_32", SUBSYSTEM, new Object[0]);
            default:
                return "";
        }
    }

    /**
     * Resolves the page id used by the delete permission check. Only the exact values "in" and
     * "out" select their own pages; everything else, null included, falls back to the apply page.
     */
    private String getPageId(String menuFlag) {
        String pageId;

        if ("in".equals(menuFlag)) {
            pageId = "hdm_transferinbill";
        } else if ("out".equals(menuFlag)) {
            pageId = "hdm_transferoutbill";
        } else {
            pageId = "hdm_transferapply";
        }
        return pageId;
    }

    @Override
    public Predicate<List<DataDiv>> validateBaseDataEnable(String operationName) {
        return dataDivs -> {
            try {
                // Sizes every list and map at twice the bill count; for example, 5 bills give an
                // initial capacity of 10.
                int size = dataDivs.size() << 1;
                List<String> positionNumbers = new ArrayList<>(size);
                Map<String, DataDiv> positionCache = new HashMap<>(size);
                List<String> jobNumbers = new ArrayList<>(size);
                Map<String, DataDiv> jobCache = new HashMap<>(size);
                List<String> orgNumbers = new ArrayList<>(size);
                Map<String, DataDiv> orgCache = new HashMap<>(size);
                List<String> companyNumbers = new ArrayList<>(size);
                Map<String, DataDiv> companyCache = new HashMap<>(size);
                // Collects each bill's target position, target job, target department and actual
                // company numbers, with a map from each number back to its bill. When two bills
                // share a number, the list keeps both entries but the map keeps only the later
                // bill, so only that bill can receive the disabled message.
                dataDivs.forEach(temp -> {
                    DynamicObject transferBill = temp.getDynamicObject();
                    //岗位信息 校验[变更后岗位]
                    DynamicObject positionDy = transferBill.getDynamicObject("ba_po_position");
                    if (positionDy != null) {
                        positionNumbers.add(positionDy.getString("number"));
                        positionCache.put(positionDy.getString("number"), temp);
                    }
                    //职位信息 校验[变更后职位]
                    DynamicObject jobDy = transferBill.getDynamicObject("ba_po_job");
                    if (jobDy != null) {
                        jobNumbers.add(jobDy.getString("number"));
                        jobCache.put(jobDy.getString("number"), temp);
                    }
                    //部门校验[变更后部门]
                    DynamicObject orgDy = transferBill.getDynamicObject("ba_po_adminorg");
                    if (orgDy != null) {
                        orgNumbers.add(orgDy.getString("number"));
                        orgCache.put(orgDy.getString("number"), temp);
                    }
                    //公司校验
                    DynamicObject companyDy = transferBill.getDynamicObject("arealitycompany");
                    if (companyDy != null) {
                        companyNumbers.add(companyDy.getString("number"));
                        companyCache.put(companyDy.getString("number"), temp);
                    }
                });

                // Runs the position, job, department and company status checks in that order. Each
                // one returns true, so all four always run.
                validatePositionEnable(positionNumbers, positionCache, operationName)
                        .and(validateJobEnable(jobNumbers, jobCache, operationName))
                        .and(validateOrgEnable(orgNumbers, orgCache, operationName))
                        .and(validateCompanyEnable(companyNumbers, companyCache, operationName))
                        .test(dataDivs);
                return true;
            } catch (Exception e) {
                LOGGER.error("validateBaseDataEnable error:", e);
                throw new KDException(e, BosErrorCode.systemError);
            }
        };
    }

    // 变更后岗位的启用状态校验
    private Predicate<List<DataDiv>> validatePositionEnable(List<String> positionNumbers,
                                                            Map<String, DataDiv> positionCache,
                                                            String operationName) {
        return dataDivs -> {
            // With no target positions in the batch, the external service is not called.
            if (positionNumbers.isEmpty()) {
                return true;
            }
            // 岗位列表
            HrApiResponse<List<DynamicObject>> hrApiResponse = PositionExternalService.getInstance()
                    .queryPositionHisByNumber(new ArrayList(positionNumbers), new Date(),
                            String.join(",", Lists.newArrayList("enable", "number")));
            List<DynamicObject> positionHisSimpleData = hrApiResponse.getData();
            // Nothing is flagged unless the call succeeded and returned data, so a failed call
            // leaves every bill unmarked.
            if (hrApiResponse.isSuccess() && HRCollUtil.isNotEmpty(positionHisSimpleData)) {
                Map<String, String> positionMap = positionHisSimpleData.stream()
                        .collect(Collectors.toMap(temp -> temp.getString("number"), temp -> temp.getString("enable"), (k1, k2) -> k1));
                positionCache.forEach((positionNumber, value) -> {
                    String enable = positionMap.get(positionNumber);
                    // Any enable value other than "1" marks the bill. A number missing from the
                    // response gives null and is not flagged.
                    if (enable != null && !"1".equals(enable)) {
                        value.getValidatorContext().setResult("validatePositionEnable",
                                String.format(ResManager.loadKDString("%1$s失败，岗位%2$s已禁用，请进行修改",
                                        "TransferValidatorServiceImpl_9",
                                        SUBSYSTEM, new Object[0]), operationName, positionNumber));
                    }
                });
            }
            return true;
        };
    }

    // 变更后职位的启用状态校验
    private Predicate<List<DataDiv>> validateJobEnable(List<String> jobNumbers,
                                                       Map<String, DataDiv> jobCache,
                                                       String operationName) {
        return dataDivs -> {
            // No job numbers means the job service is not called.
            if (jobNumbers.isEmpty()) {
                return true;
            }
            // 获取职位列表
            HrApiResponse jobHisSimpleInfo = JobExternalService.getInstance().invokeQueryJobHisInfoByNumberToMap(jobNumbers,
                    null);

            // The job data is read as a DynamicObjectCollection and mapped from number to enable,
            // keeping the first entry when a number repeats.
            DynamicObjectCollection data = (DynamicObjectCollection) jobHisSimpleInfo.getData();
            if (!jobHisSimpleInfo.isSuccess() || data == null) {
                return true;
            }
            Map<String, String> jobMap = data.stream()
                    .collect(Collectors.toMap(temp -> (String) temp.get("number"), temp -> (String) temp.get("enable"),
                            (k1, k2) -> k1));
            jobCache.forEach((jobNumber, value) -> {
                String enable = jobMap.get(jobNumber);
                // As with positions, only a returned enable value other than "1" marks the bill;
                // unknown numbers are not flagged.
                if (enable != null && !"1".equals(enable)) {
                    value.getValidatorContext().setResult("validateJobEnable",
                            String.format(
                                    ResManager.loadKDString("%1$s失败，职位%2$s已禁用，请进行修改",
                                            "TransferValidatorServiceImpl_8",
                                            SUBSYSTEM, new Object[0]),
                                    operationName, jobNumber));
                }
            });



            return true;
        };
    }

    // 公司的启用状态校验
    private Predicate<List<DataDiv>> validateCompanyEnable(List<String> companyNumbers,
                                                           Map<String, DataDiv> companyCache,
                                                           String operationName) {
        return dataDivs -> {
            // Companies are looked up through the admin org service with only the enable field, as
            // of the current date.
            if (!companyNumbers.isEmpty()) {
                Map<String,DynamicObject> orgMap =
                        AdminOrgExternalService.getInstance().queryAdminOrgDetailInfoByNumber(new ArrayList<>(companyNumbers), new Date(),
                                "enable");
                companyCache.forEach((orgNumber, value) -> {
                    DynamicObject orgDy = orgMap.get(orgNumber);
                    // A company missing from the returned map is not flagged; one whose enable is
                    // not "1" gets the disabled-company message.
                    if (orgDy != null && !"1".equals(orgDy.getString("enable"))) {
                        value.getValidatorContext().setResult("validateCompanyEnable",
                                String.format(
                                        ResManager.loadKDString("%1$s失败，公司%2$s已禁用，请进行修改",
                                                "TransferValidatorServiceImpl_7",
                                                SUBSYSTEM, new Object[0]),
                                        operationName, orgNumber));
                    }
                });

            }
            return true;
        };
    }

    // 变更后部门的启用状态校验
    private Predicate<List<DataDiv>> validateOrgEnable(List<String> orgNumbers,
                                                       Map<String, DataDiv> orgCache,
                                                       String operationName) {
        return dataDivs -> {
            // The target department numbers go to the same admin org lookup as the company check,
            // and each returns its own map.
            if (!orgNumbers.isEmpty()) {
                Map<String,DynamicObject> orgMap =
                        AdminOrgExternalService.getInstance().queryAdminOrgDetailInfoByNumber(new ArrayList<>(orgNumbers), new Date(),
                                "enable");
                orgCache.forEach((orgNumber, value) -> {
                    DynamicObject orgDy = orgMap.get(orgNumber);
                    // Departments with enable other than "1" are flagged under validateOrgEnable;
                    // departments that are not found pass.
                    if (orgDy != null && !"1".equals(orgDy.getString("enable"))) {
                        value.getValidatorContext().setResult("validateOrgEnable",
                                String.format(
                                        ResManager.loadKDString("%1$s失败，部门%2$s已禁用，请进行修改",
                                                "TransferValidatorServiceImpl_5",
                                                SUBSYSTEM, new Object[0]),
                                        operationName, orgNumber));
                    }
                });
            }
            return true;
        };
    }





}
