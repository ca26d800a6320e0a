/*
 * Validates, queries, updates and moves probation-confirmation bills through their life cycle,
 * keyed to employees through the "bb_em_tid" reference. The in-process check finds an employee's
 * open bills through the primary assignment and blocks a new bill while another one exists. A
 * per-employee distributed lock guards bill creation and must be released by the caller through
 * releaseDLock. The submit, audit, terminate and take-effect paths set "billstatus" and
 * "regstatus" on the bills. They then push process and trace status codes to the helper services,
 * and the submit and take-effect paths finish by handing the bills to IRegEffectService.
 */
package kd.hr.hdm.business.domain.reg.service.impl.bill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegTraceServiceHelper;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IBatchRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegEffectService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.reg.constants.RegTraceEnum;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIAssignmentRepository;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;
import kd.sdk.hr.hpfs.utils.ChgRecordOpHelper;

public class RegBillServiceImpl implements IRegBillService {
    private static final Log LOG = LogFactory.getLog(RegBillServiceImpl.class);

    /**
     * Returns true and appends one error message when dynamicObjects holds another bill that is
     * still open for the same person. Any bill sharing this bill's number or id is ignored, so a
     * bill never conflicts with itself. Rejected bills are ignored, and so are bills that are both
     * approved and back in WAIT_REG. Only the first conflicting bill is named in the message.
     * retMap must already hold a list under the ERROR key, because the message is added to that
     * list.
     */
    private boolean executeErrorMsg(final DynamicObject bill, Map<String, List<String>> retMap, final DynamicObject[] dynamicObjects, Boolean tipsWithBillNo) {
        String thisBillNo = getBillno(bill);
        long billId = bill.getLong("id");
        List<DynamicObject> objectFilteredList = Arrays.stream(dynamicObjects).filter(dynamicObject -> {
            if (thisBillNo.equals(getBillno(dynamicObject))) {
                return false;
            }
            if (billId == dynamicObject.getLong("id")) {
                return false;
            }
            if (RegBillStatusEnum.APPROVEREJECTED.getCode().equals(dynamicObject.getString("billstatus"))) {
                return false;
            }
            return !RegBusinessStatusEnum.WAIT_REG.getCode().equals(dynamicObject.getString("regstatus")) ||
                    !RegBillStatusEnum.APPROVEPASSED.getCode().equals(dynamicObject.getString("billstatus"));
        }).collect(Collectors.toList());

        if (HRCollUtil.isNotEmpty(objectFilteredList)) {
            List<String> errorMsgList = retMap.get(RegBillServiceEnum.ERROR.getCode());
            String personName = bill.getDynamicObject("bb_em_tid").getString("name");
            String retErrorMsg;
            // If the conflicting bill belongs to a batch (non-zero "mid"), the message shows the
            // batch bill's number rather than the entry's own number.
            DynamicObject processRegBill = objectFilteredList.get(0);
            String processBillNo = getProcessBillNo(processRegBill);
            if (Boolean.TRUE.equals(tipsWithBillNo)) {
                String errorMsg = ResManager.loadKDString("{0}：检测到{1}存在其他的转正事务，单据编号为“{2}”，不可重复发起；", "RegBillServiceImpl_13", "hr-hdm-business");
                retErrorMsg = MessageFormat.format(errorMsg, getBillno(bill), personName, processBillNo);
            } else {
                String errorMsg = ResManager.loadKDString("检测到“{0}”存在其他的转正事务，单据编号为“{1}”，不可重复发起；", "RegBillServiceImpl_14", "hr-hdm-business");
                retErrorMsg = MessageFormat.format(errorMsg, personName, processBillNo);
            }
            errorMsgList.add(retErrorMsg);
            retMap.put(RegBillServiceEnum.ERROR.getCode(), errorMsgList);
            return true;
        }
        return false;
    }

    /**
     * A "mid" of 0 means a standalone bill, so its own "billno" is returned. Any other value is
     * looked up as a batch bill id, and that batch's "billno" is returned instead.
     */
    private String getProcessBillNo(final DynamicObject regBill) {
        long fMid = regBill.getLong("mid");
        if (fMid != 0L) {
            DynamicObject dy = IBatchRegBillService.getInstance().queryOne("billno", fMid);
            return dy.getString("billno");
        } else {
            return regBill.getString("billno");
        }
    }

    @Override
    public boolean doValidateBillInProcess(DynamicObject bill, Map<String, List<String>> errorMap) {
        return doValidateBillInProcess(bill, errorMap, true);
    }

    @Override
    public boolean doValidateBillInProcess(DynamicObject bill, Map<String, List<String>> errorMap, Boolean tipsWithBillNo) {
        // Only this one employee's open bills are loaded, and they are then compared against the
        // bill itself.
        long employeeId = bill.getLong("bb_em_tid.id");
        DynamicObject[] dynamicObjects = queryBillInProcess(Collections.singletonList(employeeId));

        return executeErrorMsg(bill, errorMap, dynamicObjects, tipsWithBillNo);
    }

    /**
     * [item1:单据编码, item2:异常信息]
     *
     * @param dataValidateList
     * @return
     */
    @Override
    public Map<String, Map<String, List<String>>> doBatchValidateBillInProcess(List<DataValidate<DynamicObject>> dataValidateList) {
        // Returns a map from bill number to an error/warning map, holding only the bills that have
        // a conflicting open bill. Each error is also written into that item's validator context.
        // Returns an empty map when none of the employees has an open bill.
        Map<String, Map<String, List<String>>> resultMap = new HashMap<>(dataValidateList.size());
        List<Long> employeeIds = dataValidateList.stream()
                .map(item -> {
                    DynamicObject data = item.getData();
                    return data.getLong("bb_em_tid.id");
                }).collect(Collectors.toList());
        // 在途单据
        DynamicObject[] dynamicObjects = queryBillInProcess(employeeIds);
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyMap();
        }
        // Groups the open bills by employee id, so each item is compared only with its own
        // employee's bills.
        Map<Long, List<DynamicObject>> regAppBillMap = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(item -> item.getLong("bb_em_tid.id")));
        for (DataValidate<DynamicObject> dataValidate : dataValidateList) {
            DynamicObject data = dataValidate.getData();
            List<DynamicObject> dys = regAppBillMap.get(data.getLong("bb_em_tid.id"));
            if (HRCollUtil.isEmpty(dys)) {
                continue;
            }
            // A fresh map with empty ERROR and WARNING lists is built per item, which meets
            // executeErrorMsg's need for an existing ERROR list.
            Map<String, List<String>> errorMap = new HashMap<>(16);
            errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>(1));
            errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>(1));
            // Batch messages leave out the bill-number prefix, because the result map is already
            // keyed by bill number.
            executeErrorMsg(data, errorMap, dys.toArray(new DynamicObject[0]), false);
            List<String> errorMsgList = errorMap.get(RegBillServiceEnum.ERROR.getCode());
            for (String errorMsg : errorMsgList) {
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "errorMsg", errorMsg);
            }
            // Entry rows have no "billno" property, so they are keyed by "ebillno" instead.
            if (data.containsProperty("billno")) {
                resultMap.put(data.getString("billno"), errorMap);
            } else {
                resultMap.put(data.getString("ebillno"), errorMap);
            }
        }
        return resultMap;
    }

    @Override
    public void update(DynamicObject billObj) {
        RegBaseBillRepository.getInstance().updateDataOne(billObj);
    }

    @Override
    public void update(DynamicObject[] billObjs) {
        RegBaseBillRepository.getInstance().update(billObjs);
    }

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return RegBaseBillRepository.getInstance().query(selectProperties, qFilters);
    }

    @Override
    public DynamicObject[] queryBillInProcess(Collection<Long> employeeIds) {
        // Default field list for the in-process query. It carries the fields that executeErrorMsg
        // and getProcessBillNo read.
        String selectProperties = "bb_em_tid,regstatus,org,billstatus,billno,id,mid,regbilltype,regcategory,isviewflow,regcomment.id";
        return queryBillInProcess(employeeIds, selectProperties);
    }

    @Override
    public DynamicObject[] queryBillInProcess(Collection<Long> employeeIdList, String selectProperties) {

        // Resolves employee ids to their "assignment" ids first, because bills are matched through
        // "bb_a_tid", not through the employee.
        DynamicObject[] dys = new HRBaseServiceHelper("hrpi_employee").queryOriginalArray("assignment", new QFilter[]{new QFilter("id", "in", employeeIdList)});
        // 任职经历id
        Set<Long> assignmentIds = Arrays.stream(dys).map(dy -> dy.getLong("assignment")).collect(Collectors.toSet());
        QFilter assignmentFilter = new QFilter("bb_a_tid", "in", assignmentIds);

        // Open means submitted, waiting for resubmission, temporarily stored, approving or
        // approved, and only on the primary assignment.
        QFilter processQFilter = new QFilter("billstatus", "in", new String[]{RegBillStatusEnum.ALREADYSUBMIT.getCode(),
                RegBillStatusEnum.WAITRESUBMIT.getCode(), RegBillStatusEnum.TEMPSTORAGE.getCode(),
                RegBillStatusEnum.APPROVING.getCode(), RegBillStatusEnum.APPROVEPASSED.getCode()})
                .and(new QFilter("bb_a_tid.isprimary", "=", "1"));

        DynamicObject[] billDys;

        // An empty field list loads full bill objects; otherwise only the listed properties are
        // loaded.
        if (HRStringUtils.isEmpty(selectProperties)) {
            billDys = RegBaseBillRepository.getInstance().loadDynamicObjectArray(new QFilter[]{processQFilter, assignmentFilter});
        } else {
            billDys = RegBaseBillRepository.getInstance().load(selectProperties, new QFilter[]{processQFilter, assignmentFilter});
        }


        // 数据过滤 该转正已生效且转正结果为同意，允许数据发起。
        return Arrays.stream(billDys).filter(dy -> HRStringUtils.equals(dy.getString("regstatus"), RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode())
                        || !RegBillStatusEnum.APPROVEPASSED.getCode().equals(dy.getString("billstatus")))
                .toArray(DynamicObject[]::new);
    }

    @Override
    public void syncRegProcess(DynamicObject billObj, String processStatus) {
        syncRegProcess(new DynamicObject[]{billObj}, processStatus);
    }

    @Override
    public void syncRegProcess(DynamicObject[] billObjs, String processStatus) {
        // The "regbilltype" of the first bill decides the quick-single flag for the whole batch,
        // so callers should pass bills of one type. A null or empty processStatus skips the update
        // entirely. An empty array would fail when the first element is read.
        List<Long> empIds = Arrays.stream(billObjs).map(temp -> temp.getLong("bb_em_tid.id")).collect(Collectors.toList());
        if (HRStringUtils.isNotEmpty(processStatus)) {
            String regBillType = billObjs[0].getString("regbilltype");
            RegProcessServiceHelper.updateWhenRegBatch(empIds, RegBillTypeEnum.QUICKSINGLE.getStatus().equals(regBillType) ? Boolean.TRUE : Boolean.FALSE, processStatus);
        }
    }

    @Override
    public void syncRegTrace(DynamicObject[] billObjs, String traceType) {
        // 识别后台任务
        long userId = RequestContext.get().getCurrUserId() == 0 ? 1L : RequestContext.get().getCurrUserId();
        syncRegTrace(new ArrayList(Arrays.asList(billObjs)), traceType, userId);
    }

    @Override
    public void syncRegTrace(List<DynamicObject> bills, String traceType, long userId) {
        // Only employee ids are passed on, so the trace is recorded per employee, not per bill.
        List<Long> empIds = bills.stream().map(bill -> bill.getLong("bb_em_tid.id")).collect(Collectors.toList());
        RegTraceServiceHelper.logBatchRegular(empIds, userId, traceType);
    }

    @Override
    public void fillTerminateInfo(DynamicObject regBillObj, String dateString) {
        // Modify time and termination date both get the current time. dateString is only inserted
        // into the termination reason text.
        regBillObj.set("modifytime", new Date());
        regBillObj.set("termdate", new Date());
        regBillObj.set("termreason", ResManager.loadKDString("该员工已成功离职（日期：%s），转正流程自动终止。", "RegBillServiceImpl_20", "hr-hdm-business", dateString));
    }

    @Override
    public boolean terminateWorkFlow(Object billId) {
        // The workflow instance is found by the bill id used as the business key. A null or 0
        // result means no active instance, and the method only logs.
        Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(String.valueOf(billId));
        if (!Objects.isNull(instanceId) && !instanceId.equals(0L)) {
            // The abandon call runs inside a not-supported transaction scope, which is always
            // closed in finally. On failure the scope is marked for rollback and a business
            // exception is thrown. Otherwise the method always returns true, whether or not an
            // instance existed.
            TXHandle txHandle = TX.notSupported();
            try {
                LOG.info("RegBaseBill terminate work flow , instanceId : [{}]", instanceId);
                WorkflowServiceHelper.abandon(instanceId);
            } catch (Exception exception) {
                LOG.error("RegBaseBill terminate work flow exception: ", exception);
                txHandle.markRollback();
                throw new KDBizException(ResManager.loadKDString("流程实例终止异常，请联系技术人员查看日志。", "TransferBillDomainServiceImpl_0", "hr-hdm-opplugin"));
            } finally {
                txHandle.close();
            }
        } else {
            LOG.info("RegBaseBill terminate work flow , but not found active instance ");
        }
        return true;
    }

    @Override
    public boolean terminateWorkFlow(DynamicObject regBill) {
        return terminateWorkFlow(regBill.getPkValue());
    }

    @Override
    public DynamicObject[] queryRegBill(Map<String, Object> param, String selectProperties) {
        // A null or empty map returns an empty array instead of querying without any filter.
        if (param == null || param.size() < 1) {
            return new DynamicObject[0];
        }
        List<QFilter> qFilters = new ArrayList<>(param.size());
        // Each entry becomes a field-"in"-values filter, and all filters are combined. Each value
        // must therefore be something the "in" operator accepts, such as a collection or an array.
        param.forEach((k, v) -> {
            QFilter filter = new QFilter(k, "in", v);
            qFilters.add(filter);
        });
        return RegBaseBillRepository.getInstance().query(selectProperties, qFilters.toArray(new QFilter[0]));
    }

    @Override
    public void beforeValidateUnSubmit(AbstractFormPlugin formPlugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Withdrawal is allowed only from submitted or approving status. Any other status shows
        // the status name in an error and cancels the operation.
        if (!RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus) && !RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
            formPlugin.getView().showErrorNotification(ResManager.loadKDString("只能撤销单据状态为“已提交”“审批中”的单据，当前单据为“%s”，不能撤销。", "RegBillServiceImpl_24", "hr-hdm-business",
                    RegBillStatusEnum.getName(billStatus)));
            args.setCancel(true);
        } else {
            FormOperate operate = (FormOperate)args.getSource();
            // 二次确认结果
            RefObject<String> afterConfirm = new RefObject();
            // On the first pass the operation option has no "afterconfirm" variable, so a confirm
            // box is shown and the operation is cancelled. The listener is keyed by the operate
            // key, so the confirmed run is one that carries the variable and gets past this check.
            if (!operate.getOption().tryGetVariableValue("afterconfirm", afterConfirm)) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operate.getOperateKey(), formPlugin);
                String confirmTip = ResManager.loadKDString("选中的数据撤销后流程将回到“暂存”状态，是否继续？", "RegBillServiceImpl_25", "hr-hdm-business");
                formPlugin.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                args.setCancel(true);
            }
        }
    }

    @Override
    public boolean addDLock(DynamicObject regBill) {
        // The lock key is the entity name plus the employee id. Two bills of the same entity type
        // for one employee therefore compete for the same lock, while different entity types do
        // not.
        String entityName = regBill.getDynamicObjectType().getName();
        DLock dLock = DLock.create(entityName + regBill.getLong("bb_em_tid.id"));
        try {
            // Returns false without waiting when another holder owns the key. Only an exception
            // from the lock itself is turned into a system error. The lock is not released here.
            if (dLock.tryLock()) {
                return true;
            }
            LOG.info("存在在途单据：{},{}", regBill.getString("billno"), regBill.getLong("bb_em_tid.id"));
            return false;
        } catch (Exception e) {
            LOG.error("tryLock error:", e);
            throw new KDException(e, BosErrorCode.systemError);
        }
    }

    @Override
    public void releaseDLock(DynamicObject regBill) {
        String entityName = regBill.getDynamicObjectType().getName();
        // Force-unlocks the same entity-name-plus-employee-id key that addDLock builds, whoever
        // holds it.
        DLock.forceUnlock(entityName + regBill.getLong("bb_em_tid.id"));
    }

    @Override
    public void beforeBeginTransactionValidateProcessIn(DynamicObject regBill) {
        // Must run before the transaction begins. A failed lock becomes a "please retry" business
        // error rather than a false return.
        boolean success = addDLock(regBill);
        if (!success) {
            throw new KDBizException(ResManager.loadKDString("其他用户正在为该员工发起转正申请，请稍后重试。", "RegBillServiceImpl_29", "hr-hdm-business"));
        }
    }

    @Override
    public void setLabStatusAndTypeByRegComment(DynamicObject regBill) {
        // Only agreed bills are filled. Bills with any other comment, or with no "affaction", are
        // left untouched.
        if (RegCommentEnum.AGREE.getId().equals(regBill.getLong("regcomment.id"))) {
            DynamicObject affAction = regBill.getDynamicObject("affaction");
            if (HRObjectUtils.isEmpty(affAction)) {
                return;
            }
            // Looks up the labour-relation statuses (item1) and types (item2) mapped to this
            // bill's personnel action.
            Tuple<Map<Long, List<DynamicObject>>, Map<Long, List<DynamicObject>>> statusAndTypeMapping =
                    PersonnelChangeServiceHelper.getLabTypeAndStatusByAffActionIds(
                            Lists.newArrayList(affAction.getLong("id")));
            Long actionId = regBill.getLong("affaction.id");
            Map<Long, List<DynamicObject>> labStatusMap = statusAndTypeMapping.item1;
            List<DynamicObject> labStatusList = labStatusMap.get(actionId);
            // An existing after-change labour status is never overwritten. When it is empty, the
            // first mapped status is used.
            if (regBill.get("ba_e_laborrelstatus") == null && CollectionUtils.isNotEmpty(labStatusList)) {
                regBill.set("ba_e_laborrelstatus", labStatusList.get(0));
            }
            Map<Long, List<DynamicObject>> labTypeMap = statusAndTypeMapping.item2;
            List<DynamicObject> labTypeList = labTypeMap.get(actionId);
            // The type is taken from the action only when exactly one type is mapped. With zero or
            // several, the before-change type is copied. For example, two mapped types mean
            // "ba_e_laborreltype" takes the value of "bb_e_laborreltype".
            if (regBill.get("ba_e_laborreltype") == null) {
                if (labTypeList != null && labTypeList.size() == 1) {
                    regBill.set("ba_e_laborreltype", labTypeList.get(0));
                } else {
                    regBill.set("ba_e_laborreltype", regBill.get("bb_e_laborreltype"));
                }
            }
            if (regBill.get("ba_e_enterprise") == null) {
                regBill.set("ba_e_enterprise", regBill.get("bb_e_enterprise"));
            }
        }

    }

    @Override
    public Map<Long, DynamicObject> getAffrecordDy() {
        // Returns the change records from ChgRecordOpHelper unchanged. Only their keys, or "null"
        // for an empty map, are logged.
        Map<Long, DynamicObject> chgRecordMap = ChgRecordOpHelper.getChgRecords();
        LOG.info("chgRecordMap={}", HRMapUtils.isEmpty(chgRecordMap) ? "null" : chgRecordMap.keySet().toString());
        return chgRecordMap;
    }

    @Override
    public void processLaborRelStatus(DynamicObject[] regBills) {
        // Every bill must have a non-null "affaction" and "regcomment", because both are
        // dereferenced without a check.
        List<Long> affActionIds = Arrays.stream(regBills)
                .map(data -> data.getDynamicObject("affaction").getLong("id"))
                .collect(Collectors.toList());
        Map<Long, List<DynamicObject>> laborrelstatusMap = PersonnelChangeServiceHelper.getLaborrelstatusByAffactions(new ArrayList<>(affActionIds));
        for (DynamicObject dy : regBills) {
            if (dy.get("ba_e_laborrelstatus") == null) {
                long affActionId = dy.getDynamicObject("affaction").getLong("id");
                List<DynamicObject> affActionDy = laborrelstatusMap.get(affActionId);
                long regcommentId = dy.getDynamicObject("regcomment").getLong("id");
                // 单据同意并且能查询到人事异动中对应的员工劳动关系，填到转后劳动关系字段上
                if (RegCommentEnum.AGREE.getId().longValue() == regcommentId && affActionDy != null && affActionDy.size() == 1) {
                    dy.set("ba_e_laborrelstatus", affActionDy.get(0));
                }
            }

            // The change type gets the field's default value when the after-change labour status
            // is set and any of status, enterprise or type differs from the before-change value.
            // For example, status ids 5/5 with enterprise ids 7/8 gives the default. An empty
            // after-change status always clears the change type.
            if (dy.get("ba_e_laborrelstatus") != null
                    && (dy.getLong("ba_e_laborrelstatus.id") != dy.getLong("bb_e_laborrelstatus.id")
                    || dy.getLong("ba_e_enterprise.id") != dy.getLong("bb_e_enterprise.id")
                    || dy.getLong("ba_e_laborreltype.id") != dy.getLong("bb_e_laborreltype.id"))) {
                // 劳动合同关系和转前劳动合同关系不一致的情况 默认值 是否人员信息变更。都要处理默认值
                IDataEntityProperty prop = (IDataEntityProperty) dy.getDataEntityType().getProperties().get("ba_e_chgtype");
                dy.set("ba_e_chgtype", ((FieldProp) prop).getDefValue());
            } else {
                dy.set("ba_e_chgtype", null);
            }
        }
    }

    @Override
    public void processLaborRelType(DynamicObject[] regBills) {
        // Employees are matched by "boid" here, not by the "id" used in the other methods.
        List<Long> employeeIds = Arrays.stream(regBills).map(billDy -> billDy.getLong("bb_em_tid.boid")).collect(Collectors.toList());
        DynamicObject[] assignments = HRPIAssignmentRepository.queryPriAssignmentByEmpId("id,employee", employeeIds);

        List<Long> assignmentIds = Lists.newArrayListWithExpectedSize(assignments.length);
        Map<Long, Long> employeeBoIdToAssignmentMap = Maps.newHashMapWithExpectedSize(assignments.length);

        for (DynamicObject assignment : assignments) {
            long assignmentId = assignment.getLong("id");
            // Assignments with id 0 are skipped, so their employees get no card fields. If one
            // employee has several rows, the later row wins in the map.
            if (assignmentId != 0) {
                assignmentIds.add(assignmentId);
                employeeBoIdToAssignmentMap.put(assignment.getLong("employee.id"), assignmentId);
            }
        }
        IPersonAboutService personAboutService = IPersonAboutService.getInstance();
        // Reads card fields keyed by assignment id. "dependencytype_id" and "laborreltype_id" are
        // copied from them onto the bill below.
        Map<Long, Map<String, Object>> cardFieldsByAssignment = personAboutService.getCardFieldsByAssignment(assignmentIds);

        for (DynamicObject billDy : regBills) {
            long employeeBoId = billDy.getLong("bb_em_tid.boid");
            // Bills without a primary assignment or without card data keep their current values.
            Long assignmentId = employeeBoIdToAssignmentMap.get(employeeBoId);
            if (assignmentId != null) {
                Map<String, Object> cardFieldMap = cardFieldsByAssignment.get(assignmentId);
                if (cardFieldMap != null) {
                    billDy.set("bdependencytype", cardFieldMap.get("dependencytype_id"));
                    billDy.set("ba_e_laborreltype", cardFieldMap.get("laborreltype_id"));
                    billDy.set("ba_e_laborreltype_id", cardFieldMap.get("laborreltype_id"));
                }
            }
        }

    }

    @Override
    public void executeSubmit(final DynamicObject[] regBillObjs) {
        // Only the in-memory objects are changed. Saving them is left to the caller, because this
        // method never calls update.
        Arrays.stream(regBillObjs).forEach(temp ->
        {
            temp.set("submittime", new Date());
            temp.set("regstatus", RegBusinessStatusEnum.REGING.getCode());
        });

        // Process status "1020" and trace type "1030" are pushed before the bills are handed to
        // the effect service.
        syncRegProcess(regBillObjs, RegBusinessStatusEnum.REGING.getCode());
        syncRegTrace(regBillObjs, RegTraceEnum.SUBMIT.getCode());
        IRegEffectService.getInstance().assembleHpfsParam(regBillObjs);
    }

    @Override
    public void executeAuditNotPassed(final DynamicObject[] regBillObjs) {
        // A rejected bill with the agreed comment (1010) becomes REJECT_REG. Any other comment
        // returns the employee to WAIT_REG. Process status is synced one bill at a time, because
        // the value can differ per bill.
        Arrays.stream(regBillObjs).forEach(temp -> {
            temp.set("billstatus", RegBillStatusEnum.APPROVEREJECTED.getCode());
            long commentId = temp.getLong("regcomment.id");
            String processStatus;
            if (RegCommentEnum.AGREE.getId().longValue() == commentId) {
                processStatus = RegBusinessStatusEnum.REJECT_REG.getCode();
            } else {
                processStatus = RegBusinessStatusEnum.WAIT_REG.getCode();
            }
            temp.set("regstatus", processStatus);
            syncRegProcess(temp, processStatus);
        });

        // Bills are saved after all per-bill changes, and the "1080" trace is written after the
        // save.
        update(regBillObjs);

        syncRegTrace(regBillObjs, RegTraceEnum.TERMINATE.getCode());
    }

    @Override
    public void executeAuditToSubmit(final DynamicObject[] regBillObjs) {
        // A bill returned for resubmission goes back to WAIT_REG, so the in-process filter still
        // treats it as open through WAITRESUBMIT.
        Arrays.stream(regBillObjs).forEach(temp -> {
            temp.set("billstatus", RegBillStatusEnum.WAITRESUBMIT.getCode());
            temp.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode());
        });

        update(regBillObjs);

        // Process status "1010" is synced after the save.
        syncRegProcess(regBillObjs, RegBusinessStatusEnum.WAIT_REG.getCode());
    }

    @Override
    public void executeAuditToEdit(final DynamicObject[] regBillObjs) {
        // Only "billstatus" changes. "regstatus" and the process status are left as they are.
        Arrays.stream(regBillObjs).forEach(temp -> temp.set("billstatus", RegBillStatusEnum.ALREADYSUBMIT.getCode()));
        update(regBillObjs);
    }

    @Override
    public boolean doValidateIfSelfApply(final DynamicObject billObj, Map<String, List<String>> errorMap, Boolean tipsWithBillNo) {
        // Bills of the EMP type cannot be submitted on an employee's behalf, and the method
        // returns true after adding the error. errorMap must already hold an ERROR list, and
        // tipsWithBillNo must not be null, because it is unboxed.
        if (RegBillTypeEnum.EMP.getStatus().equals(billObj.getString("regbilltype"))) {
            List<String> errorMsgList = errorMap.get(RegBillServiceEnum.ERROR.getCode());
            String errorMsg;
            if (tipsWithBillNo) {
                errorMsg = ResManager.loadKDString("%s：员工申请的转正单暂不支持PC端代提交。", "RegBillServiceImpl_17", "hr-hdm-business", billObj.getString("billno"));
            } else {
                errorMsg = ResManager.loadKDString("员工申请的转正单暂不支持PC端代提交。", "RegBillServiceImpl_18", "hr-hdm-business");
            }
            errorMsgList.add(errorMsg);
            errorMap.put(RegBillServiceEnum.ERROR.getCode(), errorMsgList);
            return true;
        }

        return false;
    }

    /**
     * Batch entry rows, whose type name is "entryentity", keep their number in "ebillno". All
     * other bills use "billno".
     */
    private String getBillno(final DynamicObject regbill) {
        String thisBillNo;
        if ("entryentity".equals(regbill.getDynamicObjectType().toString())) {
            thisBillNo = regbill.getString("ebillno");
        } else {
            thisBillNo = regbill.getString("billno");
        }
        return thisBillNo;
    }

    /**
     * Same type test as getBillno, used to pick which status field to read or write on entry rows.
     */
    private String getStatusField(final DynamicObject regbill) {
        String billStatusfield;
        if ("entryentity".equals(regbill.getDynamicObjectType().toString())) {
            billStatusfield = "entrybillstatus";
        } else {
            billStatusfield = "billstatus";
        }
        return billStatusfield;
    }

    @Override
    public void doBatchTerminateProcess(final DynamicObject[] billObjs) {
        for (DynamicObject billObj : billObjs) {
            String billStatus = billObj.getString("billstatus");
            // Only in-flight bills are marked abandoned. Approved bills keep APPROVEPASSED while
            // their "regstatus" is still set to TERMINATE_REG.
            if (RegBillStatusEnum.APPROVING.getCode().equals(billStatus)
                    || RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)
                    || RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)) {
                billObj.set("billstatus", RegBillStatusEnum.ABANDONED.getCode());
            }
            billObj.set("regstatus", RegBusinessStatusEnum.TERMINATE_REG.getCode());
        }
        // The bills are saved before the "1080" trace and the process sync, so both run against
        // the stored state.
        RegBaseBillRepository.getInstance().updateDatas(billObjs);
        syncRegTrace(billObjs, RegTraceEnum.TERMINATE.getCode());
        syncRegProcess(billObjs, RegBusinessStatusEnum.TERMINATE_REG.getCode());
    }

    @Override
    public void executeRegEffect(final DynamicObject[] regBillObjs) {
        List<Long> employeeIds = Arrays.stream(regBillObjs)
                .map(dy -> dy.getLong("bb_em_tid.id"))
                .collect(Collectors.toList());
        LOG.info("executeRegEffect employeeIds:{}", employeeIds);

        IPersonAboutService personService = IPersonAboutService.getInstance();
        // 如果员工不是已任职，剔除
        Map<Long, DynamicObject> labStatusByEmpId = IPersonAboutService.getInstance().getEmpEntRelByEmpId(employeeIds);

        // 过滤出要生效的转正单：排除已离职员工和已废弃的单据
        List<DynamicObject> regBillObjList = Arrays.stream(regBillObjs)
                .filter(regBillObj ->
                        !personService.isQuit(labStatusByEmpId.get(regBillObj.getLong("bb_em_tid.id")))
                                && !RegBillStatusEnum.ABANDONED.getCode().equals(regBillObj.getString(getStatusField(regBillObj)))
                )
                .collect(Collectors.toList());

        if (regBillObjList.isEmpty()) {
            LOG.warn("executeRegEffect-regBillObjList-isEmpty    ");
            return;
        }
        Map<String, List<DynamicObject>> map = new HashMap<>();
        Date date = new Date();
        // Every kept bill is set to approved in its own status field, then grouped by the process
        // status code worked out from its comment.
        regBillObjList.forEach(regBillObj -> {
            // 所有能提交到这里的单据：就是单据还没有终止，并且还在职的员工
            if ("entryentity".equals(regBillObj.getDynamicObjectType().toString())) {
                regBillObj.set("entrybillstatus", RegBillStatusEnum.APPROVEPASSED.getCode());
            } else {
                regBillObj.set("billstatus", RegBillStatusEnum.APPROVEPASSED.getCode());
            }
            long commentId = regBillObj.getLong("regcomment.id");
            String processStatus = "";
            // Comment 1020 marks the bill REJECT_REG and groups it under "1050".
            if (1020L == commentId) {
                regBillObj.set("regstatus", RegBusinessStatusEnum.REJECT_REG.getCode());
                processStatus = RegBusinessStatusEnum.REJECT_REG.getCode();
            } else if (RegCommentEnum.AGREE.getId().longValue() == commentId) {
                // 已同意的单据，如果【实际转正日期】还没到，则转正待生效
                Date effectDate = regBillObj.getDate("b_effectivedate");
                // An agreed bill without an effective date stops the whole batch with a business
                // error.
                if (ObjectUtils.isEmpty(effectDate)) {
                    throw new KDBizException(ResManager.loadKDString("“实际转正日期”为空。", "RegBillServiceImpl_15", "hr-hdm-business"));
                } else if (effectDate.before(date) || DateUtils.isSameDay(effectDate, date)) {
                    processStatus = RegBusinessStatusEnum.ALREADY_REGED.getCode();
                    regBillObj.set("syncstatus", "-1");
                } else {
                    regBillObj.set("syncstatus", "-2");
                    regBillObj.set("regstatus", RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode());
                    processStatus = RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode();
                }
            } else {
                // A comment other than 1010 or 1020 leaves processStatus empty, so the bill joins
                // no group and no process sync.
                LOG.error(getClass().getName() + "the regcomment put with error code , please check table t_hdm_regcomment that if only contains 1020_S and 1010_S");
            }

            if (!processStatus.isEmpty()) {
                List<DynamicObject> billList = map.getOrDefault(processStatus, new ArrayList<>());
                billList.add(regBillObj);
                map.put(processStatus, billList);
            }
        });

        // 将可以生效的，和推迟生效的，或者剔除的转正单据设置单据状态区分分开
        map.forEach((traceType, list) -> {
            DynamicObject[] billObjs = list.toArray(new DynamicObject[0]);
            // Each group key is used both as a possible trace trigger and as the process status
            // passed to syncRegProcess.
            if ("1010".equals(traceType)) {
                syncRegTrace(billObjs, RegTraceEnum.EFFECT.getCode());
            }
            if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(traceType)) {
                // Removes employees who have quit from this group's list in place and terminates
                // their bills.
                deleteQuitPersons(list);

                List<Long> actionIds = new ArrayList<>();
                // Selects bills missing an after-change labour status or type. peek collects their
                // action ids for a single lookup.
                List<DynamicObject> needSetLaborrelstatus = list.stream()
                        .filter(dy -> dy.getDynamicObject("ba_e_laborrelstatus") == null
                                || dy.getDynamicObject("ba_e_laborreltype") == null)
                        .peek(dy -> actionIds.add(dy.getLong("affaction.id")))
                        .collect(Collectors.toList());
                if (!needSetLaborrelstatus.isEmpty()) {
                    Tuple<Map<Long, List<DynamicObject>>, Map<Long, List<DynamicObject>>> statusAndTypeMapping =
                            PersonnelChangeServiceHelper.getLabTypeAndStatusByAffActionIds(actionIds);
                    needSetLaborrelstatus.forEach(regBillObj -> {
                        Long actionId = regBillObj.getLong("affaction.id");
                        Map<Long, List<DynamicObject>> labStatusMap = statusAndTypeMapping.item1;
                        List<DynamicObject> labStatusList = labStatusMap.get(actionId);
                        // Uses the same fill rules as setLabStatusAndTypeByRegComment: first
                        // mapped status, a type only when exactly one is mapped, and otherwise the
                        // before-change type and enterprise.
                        if (regBillObj.get("ba_e_laborrelstatus") == null && CollectionUtils.isNotEmpty(labStatusList)) {
                            regBillObj.set("ba_e_laborrelstatus", labStatusList.get(0));
                        }
                        Map<Long, List<DynamicObject>> labTypeMap = statusAndTypeMapping.item2;
                        List<DynamicObject> labTypeList = labTypeMap.get(actionId);
                        if (regBillObj.get("ba_e_laborreltype") == null) {
                            if (labTypeList != null && labTypeList.size() == 1) {
                                regBillObj.set("ba_e_laborreltype", labTypeList.get(0));
                            } else {
                                regBillObj.set("ba_e_laborreltype", regBillObj.get("bb_e_laborreltype"));
                            }
                        }
                        if (regBillObj.get("ba_e_enterprise") == null) {
                            regBillObj.set("ba_e_enterprise", regBillObj.get("bb_e_enterprise"));
                        }
                    });
                }

            }
            if (!list.isEmpty()) {
                syncRegProcess(list.toArray(new DynamicObject[0]), traceType);
            }
        });

        // 调用hpfs接口进行生效
        IRegEffectService.getInstance().assembleHpfsParam(regBillObjs);
    }

    /**
     * Rechecks each bill's employee and terminates the bills of those who have quit. The input
     * list is mutated so that only continuing bills remain. It returns early when nobody has quit.
     */
    private void deleteQuitPersons(List<DynamicObject> list) {
        List<DynamicObject> discardList = new ArrayList<>();
        List<Long> employeeIds = new ArrayList<>();
        List<Long> empIds = list.stream().map(regBillObj -> regBillObj.getLong("bb_em_tid.id"))
                .collect(Collectors.toList());
        Map<Long, DynamicObject> labStatusByEmpMap = IPersonAboutService.getInstance().getEmpEntRelByEmpId(empIds);

        list.forEach(regBillObj -> {
            long empId = regBillObj.getLong("bb_em_tid.id");
            DynamicObject labStatus = labStatusByEmpMap.get(empId);

            if (IPersonAboutService.getInstance().isQuit(labStatus)) {
                employeeIds.add(regBillObj.getLong("bb_em_tid.id"));
                discardList.add(regBillObj);
            }
        });
        if (discardList.isEmpty()) {
            return;
        }

        list.removeAll(discardList);

        LOG.info("validate the labStatusClsId equals quit(1040L) during we are on auditPassed process ... ", employeeIds);

        // Collects each employee's "enddate" as yyyy-MM-dd for the reason text. A repeated
        // employee id keeps the last date read.
        Collection<Map<String, Object>> quitEffectTimeList = IPersonAboutService.getInstance().getCardFields(employeeIds);
        Map<Long, String> empIdWithEndDate = new HashMap<>();
        Date date = new Date();
        quitEffectTimeList.forEach(temp -> {
            empIdWithEndDate.put((Long) temp.get("employee_id"), DateUtils.formatDate(temp.get("enddate"), "yyyy-MM-dd"));
        });
        // Terminated bills get the employee's current labour relation and termination user 1. The
        // same current time is used for modify time and termination date.
        discardList.forEach(discardReg -> {
            long empId = discardReg.getLong("bb_em_tid.id");
            discardReg.set("regstatus", RegBusinessStatusEnum.TERMINATE_REG.getCode());
            discardReg.set("ba_e_laborrelstatus", labStatusByEmpMap.get(empId));
            discardReg.set("termuser", 1L);
            discardReg.set("modifytime", date);
            discardReg.set("termdate", date);
            discardReg.set("termreason", ResManager.loadKDString("该员工已成功离职（日期：%s），转正流程自动终止。", "RegBillServiceImpl_20",
                    "hr-hdm-business", empIdWithEndDate.get(empId)));
        });
        // Process status "1050" and trace "1080" are written with user 1 for the bills that were
        // terminated.
        syncRegProcess(discardList.toArray(new DynamicObject[0]), RegBusinessStatusEnum.REJECT_REG.getCode());
        syncRegTrace(discardList, RegTraceEnum.TERMINATE.getCode(), 1L);

    }

    @Override
    public String terminateBatchValidate(DynamicObject regBill) {
        String billStatus = regBill.getString("billstatus");
        String regStatus = regBill.getString("regstatus");
        String syncstatus = regBill.getString("syncstatus");

        // Returns null when termination is allowed and an error text otherwise. Submitted,
        // resubmit and approving bills always pass.
        if (!RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)
                && !RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)
                && !RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
            // Any other bill passes only when it is approved and pending effect, and its
            // syncstatus is not "-1". For example, approved plus pending plus "-2" passes, while
            // the same bill with "-1" fails.
            if (!RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)
                    || !RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(regStatus)
                    || "-1".equals(syncstatus)) {
                return ResManager.loadKDString("仅可对转正状态为“转正流程中/转正待生效”且转正同步结果不为“同步中”的单据操作“终止流程”。", "RegBillServiceImpl_30", "hr-hdm-business");
            }
        }
        return null;
    }

    @Override
    public void beforeRegEffectSetDefaultValue(DynamicObject[] regBills) {
        // An empty array returns at once. Passing null would fail here.
        if (regBills.length == 0) {
            return;
        }

        Arrays.stream(regBills).forEach(dataEntity -> {
            // After-change values are copied from before-change values only when both properties
            // exist on the object and the after-change value is empty. Existing values are never
            // overwritten.
            if (dataEntity.containsProperty("ba_e_enterprise")
                    && dataEntity.containsProperty("bb_e_enterprise")
                    && HRObjectUtils.isEmpty(dataEntity.get("ba_e_enterprise"))) {
                dataEntity.set("ba_e_enterprise", dataEntity.get("bb_e_enterprise"));
            }
            if (dataEntity.containsProperty("ba_e_entrydate")
                    && dataEntity.containsProperty("bb_e_entrydate")
                    && HRObjectUtils.isEmpty(dataEntity.get("ba_e_entrydate"))) {
                dataEntity.set("ba_e_entrydate", dataEntity.get("bb_e_entrydate"));
            }
        });
    }


}
