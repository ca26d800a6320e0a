/*
 * Checks used by the self-service transfer page. getPrimaryAssignment maps the logged-in user to
 * an HR person, then to that employee's primary assignment. Only assignments that are not deleted
 * and have status "1" count, and every failure reaches the caller as one uniform business
 * exception. inProcessByHrValidate returns a predicate that blocks a new application while a
 * transfer bill started by another originator is still open for the employee.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.hr.hdm.business.infrastructure.client.hrpi.PersonExternalService;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

/**
 * @description: “我要调动”页面校验工具类
 */
public class MyTransferNewValidatorServiceImpl implements IMyTransferNewValidatorService {

    private static final Log LOGGER = LogFactory.getLog(MyTransferNewValidatorServiceImpl.class);

    @Override
    public DynamicObject getPrimaryAssignment() {
        // Every KDBizException raised inside, including the "not an HR person" one, is logged and
        // replaced by the "no valid employee" message. Other exception types, such as a parse
        // failure on the employee id, pass through unchanged.
        try {
            // 获取当前用户
            long currUserId = RequestContext.get().getCurrUserId();
            // 获取个人信息
            Map<String, Object> empInfo = PersonExternalService.getInstance().queryHRPersonMap(currUserId);
            // A null or empty person map means the current user has no HR person record.
            if (CollectionUtils.isEmpty(empInfo)) {
                //抛异常提示：“当前用户不是HR人员，无法正常使用“我要调动”功能。”
                throw new KDBizException(ResManager.loadKDString("当前用户不是HR人员，无法正常使用“我要调动”功能。", "MyTransferNewValidatorServiceImpl_0", "hr-hdm-business", new Object[]{}));
            }
            // 获取员工id
            Long empId = Long.parseLong(String.valueOf(empInfo.get("employee")));
            // Looks up primary assignments for exactly one employee id.
            DynamicObject[] primaryAssignments = AssignmentRepository.getInstance().getPrimaryAssignments(Collections.singletonList(empId));
            // 获取人员当前ID对应的主任职记录
            // 有效员工：未删除且业务状态为当前
            List<DynamicObject> primaryAssignmentList = Arrays.stream(primaryAssignments).filter(temp -> !temp.getBoolean("isdeleted") && HRStringUtils.equals(temp.getString("assignmentstatus"), "1")).collect(Collectors.toList());
            // Throws when nothing survives the filter, including when the repository returns no
            // rows.
            if (CollectionUtils.isEmpty(primaryAssignmentList)) {
                //抛异常提示：“不存在有效员工，请联系管理员。”
                throw new KDBizException(ResManager.loadKDString("不存在有效员工，请联系管理员。", "MyTransferNewValidatorServiceImpl_1", "hr-hdm-business", new Object[]{}));
            }
            // If several valid assignments remain, the first in repository order is used.
            return primaryAssignmentList.get(0);
        } catch (KDBizException e) {
            LOGGER.error("MyTransferNewValidatorServiceImpl###getPrimaryAssignment#error: ", e);
            //抛异常提示：“不存在有效员工，请联系管理员。”
            throw new KDBizException(ResManager.loadKDString("不存在有效员工，请联系管理员。", "MyTransferNewValidatorServiceImpl_1", "hr-hdm-business", new Object[]{}));
        }
    }

    @Override
    public Predicate<Long> inProcessByHrValidate() {
        // The predicate never returns false: it either returns true or throws with the blocking
        // bill number.
        return employeeId -> {
            QFilter originatorFilter = new QFilter("originator", "!=", TransferOriginatorEnum.MY.getOriginator());
            QFilter employeeFilter = new QFilter("bb_em_tid", "=", employeeId);
            QFilter billStatusFilter = new QFilter("billstatus", "in", new String[]{"B", "D"});
            QFilter businessStatusFilter = new QFilter("transferstatus", "=", "4");
            // Matches bills for this employee whose originator is not MY, and whose bill status is
            // B or D or whose transfer status is "4".
            DynamicObject[] dys = TransferBillRepository.getInstance().query("id,billno,mid", new QFilter[]{originatorFilter.and(employeeFilter).and(billStatusFilter.or(businessStatusFilter))});
            if (HRArrayUtils.isNotEmpty(dys)) {
                // Reports the bill number of the parent bill referenced by mid when there is one,
                // otherwise the bill's own number; only the first match is used.
                String billNo = dys[0].getDynamicObject("mid") == null ? dys[0].getString("billno") : dys[0].getDynamicObject("mid").getString("billno");
                //员工已处于调动流程“%1$s”中，无法新增调动申请，请联系管理员处理。
                throw new KDBizException(String.format(ResManager.loadKDString("员工已处于调动流程“%1$s”中，无法新增调动申请，请联系管理员处理。", "MyTransferNewValidatorServiceImpl_2", "hr-hdm-business", new Object[]{}),billNo));
            }
            return true;
        };
    }



}
