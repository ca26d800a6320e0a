/*
 * Handles the registration side effects of an employee quitting and of a quit being revoked, and
 * answers callers with a map of success and msg keys. A quit with an in-process registration bill
 * runs the donothing_rpc operation on that bill, passing the labor status and contract end date as
 * operation variables. A quit without a bill is handled by updateRegStatusWhenNoBill, which moves
 * the registration process to terminated and logs a 1080 trace inside a new transaction. A revoke
 * finds each employee's latest bill and reopens rejected bills that are not yet approved. For
 * those employees, and for employees with no bill, it resets the process to waiting, deletes 1080
 * traces and resets trial-period records.
 */
package kd.hr.hdm.business.application.reg.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hdm.business.application.reg.service.IRegBillServiceForQuit;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegTraceServiceHelper;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.business.domain.reg.repository.RegProcessRepository;
import kd.hr.hdm.business.domain.reg.repository.RegTraceRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.common.reg.constants.RegTraceEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * 离职及离职撤销时处理登记单据与登记进程的服务
 */
public class RegBillServiceForQuitImpl implements IRegBillServiceForQuit {

    private static final Log LOGGER = LogFactory.getLog(RegBillServiceForQuitImpl.class);

    private static final String EMPLOYEE_ID = "employee_id";
    private static final String EMPLOYEE_IDS = "employee_ids";
    private static final String ALABORRELSTATUS_ID = "alaborrelstatus_id";
    private static final String SUCCESS = "success";
    private static final String MSG = "msg";
    private static final String CONTRACT_ENDDATE = "contractenddate";
    /**
     * These are the fields loaded for the revoke query. It needs bb_em_tid to key bills by
     * employee and modifytime for the sort order.
     */
    private static final String selectProperties = "id,billno,bb_em_tid,regbilltype,regstatus,billstatus,ba_e_laborrelstatus,affaction,b_effectivedate,preactualdate,"
           + "termuser,termdate,termreason,affrecord,bb_em_chgtype,ba_em_chgtype,bb_e_chgtype,ba_e_chgtype,"
           + "bb_a_chgtype,ba_a_chgtype,bb_a_tid.id,ba_a_tid.id,bb_po_chgtype,ba_po_chgtype,bb_po_chgtype,"
           + "ba_po_tid.id,bb_po_tid.id,bb_po_assignnum,ba_po_assignnum,modifytime";

    /**
     * 执行个人离职申请
     *
     * @param personQuitMessage 个人离职申请接口参数
     * @return 调用离职接口响应信息
     */
    @Override
    public Map<String, Object> executePersonQuit(Map<String, Object> personQuitMessage) {
        LOGGER.info("quit application invoke the service param:{}", personQuitMessage);
        Map<String, Object> responseMap = new HashMap<>();
        Object employeeId = personQuitMessage.get(EMPLOYEE_ID);
        Object labStatusId = personQuitMessage.get(ALABORRELSTATUS_ID);
        Object contractEndDate = personQuitMessage.get(CONTRACT_ENDDATE);
        // All three inputs are required, and a missing one returns success=false without touching
        // any bill. The values are later cast to Long, Long and Date, so callers must pass those
        // types.
        if (ObjectUtils.isEmpty(employeeId) || ObjectUtils.isEmpty(labStatusId) || ObjectUtils.isEmpty(contractEndDate)) {
            responseMap.put(SUCCESS, Boolean.FALSE);
            responseMap.put(MSG, "Key information missed,please check the input params of employee_id,alaborrelstatus_id,contractenddate");
            return responseMap;
        }

        // Only the first in-process bill is used. When there is none, the map stays empty and is
        // returned with no success key.
        DynamicObject regBill = queryEndBillObjByEmpId(((Long) employeeId));
        try {
            if (!ObjectUtils.isEmpty(regBill)) {
                responseMap = updateRegStatusWhenHaveBill(regBill, ((Long) labStatusId), (Date) contractEndDate);
            }
        } catch (Exception e) {
            responseMap.put(SUCCESS, Boolean.FALSE);
            responseMap.put(MSG, "execute occur error when update reg status for the person ... ");
            LOGGER.error("execute occur error when update reg status:", e);
            throw new KDException(e, BosErrorCode.systemError);
        }
        return responseMap;
    }

    /**
     * 执行离职撤销  接口
     *
     * 入参:员工id(集合)
     *
     * @param personQuitRevokeMessage 离职撤销回传参数
     * @return 结果
     */
    @Override
    public Map<String, Object> executePersonQuitRevoke(Map<String, Object> personQuitRevokeMessage) {
        LOGGER.info("quit revoke operate invoke the service param:{}", personQuitRevokeMessage);
        Map<String, Object> responseMap = new HashMap<>();

        Object employeeIds = personQuitRevokeMessage.get(EMPLOYEE_IDS);
        if (ObjectUtils.isEmpty(employeeIds)) {
            responseMap.put(SUCCESS, Boolean.FALSE);
            responseMap.put(MSG, "Key information missed,please check the input params of employee_ids");
            return responseMap;
        }
        // This is an unchecked cast, so employee_ids must hold Long values. The same list feeds
        // the IN filter below.
        List<Long> employeeIdList = ((List<Long>) employeeIds);
        // Bills are sorted newest-modified first, so that the map built below keeps the latest
        // bill for each employee.
        DynamicObject[] dys = RegBaseBillRepository.getInstance().query(selectProperties, new QFilter[]{new QFilter("bb_em_tid", "in", employeeIdList)}, "modifytime desc");

        try {
            if (dys == null || dys.length < 1) {
                quitRevokeWhenNoBill(employeeIdList);
            } else {
                // The merge keeps the first value seen, which under the descending sort is the
                // most recently modified bill. Example: if employee 7 has bills modified at times
                // 30 and 10, employee 7 maps to the time-30 bill.
                Map<Long, DynamicObject> regBillMap = Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("bb_em_tid.id"), dy -> dy, (o2, n) -> o2));
                List<Long> noBillEmployeeIds = new ArrayList<>();
                List<DynamicObject> updateBills = new ArrayList<>();
                // Walking the input list rather than the map puts each requested id into at most
                // one list: the no-bill list, the update list, or neither.
                for (Long employeeId : employeeIdList) {
                    DynamicObject regBill = regBillMap.get(employeeId);
                    if (regBill == null) {
                        noBillEmployeeIds.add(employeeId);
                    } else {
                        String billStatus = regBill.getString("billstatus");
                        String regStatus = regBill.getString("regstatus");

                        //审批通过且已登记
                        if ((RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus) && RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus))
                                //审批通过且登记不成功
                                || (RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus) && RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus))) {
                            // Approved bills that are registered or rejected are left alone, and
                            // their registration process is not reset either.
                            continue;
                        }
                        //登记不成功且单据未审批通过,变更登记状态为待登记
                        if (RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
                            regBill.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode());
                            updateBills.add(regBill);
                        }
                    }
                }

                // Employees without a bill are handled before the bill updates. Both paths end in
                // the same process reset.
                if (noBillEmployeeIds.size() > 0) {
                    quitRevokeWhenNoBill(noBillEmployeeIds);
                }

                if (updateBills.size() > 0) {
                    quitRevokeWhenHaveBill(updateBills);
                }
            }
        } catch (Exception e) {
            LOGGER.error("executePersonQuitRevoke error:", e);
            responseMap.put(SUCCESS, Boolean.FALSE);
            responseMap.put(MSG, "executePersonQuitRevoke error");
            throw new KDException(e, BosErrorCode.systemError);
        }

        // success=true is set even when no employee needed any change.
        responseMap.put(SUCCESS, Boolean.TRUE);
        return responseMap;
    }

    /**
     * 处理有单据时关联业务数据处理
     *
     * @param updateBills 单据数据
     */
    private void quitRevokeWhenHaveBill(List<DynamicObject> updateBills) {
        // Bills are saved first. The employee ids are then read from bb_em_tid.id on those same
        // bills to drive the process reset.
        IRegBillService.getInstance().update(updateBills.toArray(new DynamicObject[0]));
        List<Long> employeeIds = updateBills.stream().map(bill -> bill.getLong("bb_em_tid.id")).collect(Collectors.toList());
        updateRegProcessByQuitRevoke(employeeIds);
    }


    /**
     * 处理无单据时关联业务数据处理
     *
     * @param employeeIds 员工id
     */
    private void quitRevokeWhenNoBill(List<Long> employeeIds) {
        updateRegProcessByQuitRevoke(employeeIds);
    }

    /*
     * 离职撤销时将登记进程恢复为待登记,并删除终止登记的跟踪记录
     */
    private void updateRegProcessByQuitRevoke(List<Long> employeeIds) {
        // Only the processes of the given employees are loaded. If none exist, the trace cleanup
        // and trial-period sync are skipped as well.
        DynamicObject[] regProcessArr = RegProcessRepository.getInstance().query("employee,regstatus", new QFilter[]{new QFilter("employee", "in", employeeIds)});
        if (regProcessArr == null || regProcessArr.length < 1) {
            return;
        }
        // Every matched process goes to waiting, whatever its current status.
        Arrays.stream(regProcessArr).forEach(regProcess -> regProcess.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode()));
        RegProcessRepository.getInstance().update(regProcessArr);

        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        // Only trace records of type 1080 are deleted, which is the type updateRegStatusWhenNoBill
        // logs when it terminates registration.
        employeeFilter.and(new QFilter("type", "=", RegTraceEnum.TERMINATE.getCode()));
        RegTraceRepository.getInstance().deleteByFilter(new QFilter[]{employeeFilter});
        
        syncPersonGenericData(employeeIds);
    }

    /*
     * 同步个人业务数据
     */
    private void syncPersonGenericData(List<Long> employeeIds) {
        //试用期
        DynamicObject[] trialPeriods = IPersonAboutService.getInstance().queryTrialPeriodByEmployeeId(employeeIds, true);
        if (trialPeriods != null && trialPeriods.length > 0) {
            // Each trial-period record gets regstatus set to waiting and its number cleared. All
            // of them are then saved together as new versions.
            Arrays.stream(trialPeriods).forEach(trialPeriod -> {
                trialPeriod.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode());
                trialPeriod.set("number", null);
            });
            IPersonAboutService.getInstance().reviseVersionBatch(Lists.newArrayList(trialPeriods));
        }
    }

    /**
     * 无单据时将员工的登记进程更新为终止登记
     *
     * @param employeeId 员工 id
     * @return 接口响应信息
     */
    @Override
    public Map<String, Object> updateRegStatusWhenNoBill(long employeeId) {
        // 查询员工档案的卡片字段
        Map<String, Object> ermanFileIdMap = IPersonAboutService.getInstance().getCardFields(employeeId);
        // Card fields are only checked for presence. An empty result aborts with a business
        // exception before any transaction opens.
        if (ermanFileIdMap == null || ermanFileIdMap.size() < 1) {
            throw new KDBizException("query empty result through invoke 'getErmanFileIdByEmployeeId' by employeeId " + employeeId);
        }
        Map<String, Object> responseMap = new HashMap<>();
        //事务开启
        TXHandle txHandle = TX.requiresNew();
        try {
            // 构建员工的登记信息
            List<Map<String, Object>> regInfos = IPersonAboutService.getInstance().batchBuildRegInfo(Collections.singletonList(employeeId));
            // With no registration info built, the method reports success without changing any
            // status.
            if (regInfos.size() <= 0) {
                responseMap.put(SUCCESS, Boolean.TRUE);
                responseMap.put(MSG, "There is no data need to be execute ... ");
                return responseMap;
            }
            // Only the first info is read, because a single employee id was passed in.
            String regStatus = String.valueOf(regInfos.get(0).get("regstatus"));

            //若是已经登记或登记失败的员工，不做处理
            if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus) || RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
                // Employees who are registered or rejected get the map back with no keys set and
                // no process or trace change.
                return responseMap;
            }
            //更新登记进程状态为终止登记
            RegProcessServiceHelper.updateWhenRegBatch(Collections.singletonList(employeeId), false, RegBusinessStatusEnum.TERMINATE_REG.getCode());
            //记录登记跟踪
            RegTraceServiceHelper.logBatchRegular(Lists.newArrayList(employeeId), 1L, RegTraceEnum.TERMINATE.getCode());
            responseMap.put(SUCCESS, Boolean.TRUE);
            responseMap.put(MSG, "There is no data need to be execute ... ");

        } catch (Exception e) {
            LOGGER.error("updateRegStatusWhenNoBill error:", e);
            //事务回滚
            txHandle.markRollback();
            responseMap.put(SUCCESS, Boolean.FALSE);
            responseMap.put(MSG, "update reg status fail");
            throw new KDException(e, BosErrorCode.systemError);
        } finally {
            // Closing in finally ends the transaction on every path, including the early returns
            // inside the try.
            txHandle.close();
        }
        return responseMap;
    }

    /**
     * 通过单据操作更新有单据员工的登记状态
     *
     * @param regBill        登记单据
     * @param labStatusId    劳动关系状态id
     * @param contractEndDate 劳动合同结束时间
     * @return 接口响应信息
     */
    private Map<String, Object> updateRegStatusWhenHaveBill(DynamicObject regBill, long labStatusId, Date contractEndDate) {
        // The contract end date is sent to the operation as a yyyy-MM-dd string variable.
        String dateString = DateUtils.formatDate(contractEndDate, "yyyy-MM-dd");
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ba_e_laborrelstatus", String.valueOf(labStatusId));
        operateOption.setVariableValue("contractEndDate", dateString);
        // The labor status, the date and skipSetStatus are handed to the operation only as option
        // variables. The bill object itself is passed without changes.
        operateOption.setVariableValue("skipSetStatus", "true");
        // The operation runs on the hdm_regbasebill entity for this single bill, and its result
        // alone decides the success flag.
        OperationResult operationResult = OperationServiceHelper.executeOperate("donothing_rpc", "hdm_regbasebill", new DynamicObject[]{regBill}, operateOption);
        LOGGER.info("updateRegStatusWhenHaveBill.invoke.donothing_rpc={}", operationResult);
        Map<String, Object> responseMap = new HashMap<>();
        if (operationResult.isSuccess()) {
            responseMap.put(SUCCESS, Boolean.TRUE);
            responseMap.put(MSG, " ");
        } else {
            // Only OperateErrorInfo entries contribute messages, joined one per line. Other info
            // entries are dropped, so msg can be empty even on failure.
            String errorMsg = operationResult.getAllErrorOrValidateInfo().stream().filter(info -> info instanceof OperateErrorInfo).map(info -> ((OperateErrorInfo) info).getMessage()).collect(Collectors.joining("\n"));
            responseMap.put(SUCCESS, Boolean.FALSE);
            responseMap.put(MSG, errorMsg);
        }

        return responseMap;
    }

    /**
     * 查询员工进行中的单据
     *
     * @param empId 员工id
     * @return 单据
     */
    private DynamicObject queryEndBillObjByEmpId(Long empId) {
        // A single-element id list is queried with null as the second argument. Only the first
        // returned bill is used when several are in process.
        DynamicObject[] regBillDy = IRegBillService.getInstance().queryBillInProcess(Collections.singletonList(empId), null);
        if (regBillDy == null || regBillDy.length == 0) {
            return null;
        }
        return regBillDy[0];
    }
}
